// Part of the stand-in for the app's server: the position-scan endpoint of the scan host.
// NOTE: reading a position from a photo is a vision service that no package here can do. This handler only checks
// that a JPEG arrived in the multipart part "image", then answers a FIXED position: it does NOT read the picture.
package server;

import static server.Http.bad;

import java.nio.charset.StandardCharsets;
import server.Http.*;

final class PositionScan {
  static final String FIXED_FEN = "r1bqkb1r/pppp1ppp/2n2n2/4p3/2B1P3/5N2/PPPP1PPP/RNBQK2R w KQkq - 4 4";

  private PositionScan() {
  }

  static void register(ApiServer s) {
    s.open("POST", "/api/v1/mobile/position-scan/", PositionScan::scan);
  }

  private static Reply scan(Req req) {
    String type = String.valueOf(req.headers().getFirst("Content-Type"));
    int at = type.indexOf("boundary=");
    if (!type.toLowerCase().startsWith("multipart/form-data") || at < 0) {
      throw bad("invalid_request", "Send the picture as multipart/form-data.");
    }
    byte[] image = part(req.body(), type.substring(at + 9).split(";")[0].replace("\"", "").trim(), "image");
    if (image == null || image.length == 0) {
      throw bad("image_required", "No picture arrived: the form needs a part named \"image\".");
    } else if (image.length < 2 || (image[0] & 0xFF) != 0xFF || (image[1] & 0xFF) != 0xD8) {
      throw bad("invalid_image", "The picture is not a JPEG image.");
    }
    return Reply.ok(Http.o("fen", FIXED_FEN, "native", Http.o("target", "analysis", "fen", FIXED_FEN)));
  }

  /** The bytes of the named part, or null. Text is read as ISO-8859-1, so byte offsets equal char offsets. */
  private static byte[] part(byte[] body, String boundary, String name) {
    String text = new String(body, StandardCharsets.ISO_8859_1);
    String delimiter = "--" + boundary;
    for (int start = text.indexOf(delimiter); start >= 0; ) {
      int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
      int content = text.indexOf("\r\n\r\n", start);
      if (next < 0 || content < 0 || content > next) {
        return null;
      }
      if (text.substring(start, content).matches("(?is).*content-disposition:[^\r\n]*\\bname=\"" + name + "\".*")) {
        byte[] bytes = new byte[next - content - 4];
        System.arraycopy(body, content + 4, bytes, 0, bytes.length);
        return bytes;
      }
      start = next + 2;
    }
    return null;
  }
}
