// Part of the stand-in for the app's server: one stored game (parsed from PGN) and its JSON shapes.
package server;

import app.ui.ChessPosition;
import app.ui.Move;
import java.util.*;
import org.json.*;

final class Game {
  static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

  int id;
  int bookId;
  String kind = "master"; // "master", "annotated" or "imported"
  String owner;
  String visibility = "public";
  String pgn = "";
  String initialFen = START_FEN;
  String intro = "";
  final Map<String, String> tags = new LinkedHashMap<>();
  final List<String[]> moves = new ArrayList<>(); // {san, uci, fen after the move}
  final List<String> keys = new ArrayList<>(); // explorer key before each move, then after the last
  final List<JSONObject> notes = new ArrayList<>();

  String tag(String name) {
    String value = tags.getOrDefault(name, "");
    return value.equals("?") ? "" : value;
  }

  String result() {
    return tag("Result").isEmpty() ? "*" : tag("Result");
  }

  String year() {
    return tag("Date").matches("\\d{4}.*") ? tag("Date").substring(0, 4) : "";
  }

  /** "Morphy, Paul" reads "Paul Morphy"; an unknown name reads as the side. */
  static String display(String name, String side) {
    int comma = name.indexOf(", ");
    return name.isBlank() ? side
        : comma > 0 && name.indexOf(',', comma + 1) < 0 ? name.substring(comma + 2) + " " + name.substring(0, comma) : name;
  }

  String players() {
    return tag("White") + " " + tag("Black") + " " + display(tag("White"), "") + " " + display(tag("Black"), "");
  }

  private Object elo(String name) {
    return tag(name).matches("\\d{1,4}") ? Integer.parseInt(tag(name)) : null;
  }

  String apiDetail() {
    return kind.equals("imported") ? "/api/v1/account/imported-games/" + id + "/" : "/api/v1/games/" + id + "/";
  }

  /** The list-row shape (the contract's "game item"). */
  JSONObject item(String base) {
    return Http.o("id", id, "white", tag("White"), "black", tag("Black"),
        "display_white", display(tag("White"), "White"), "display_black", display(tag("Black"), "Black"),
        "white_elo", elo("WhiteElo"), "black_elo", elo("BlackElo"), "result", result(), "date", tag("Date"),
        "event", tag("Event"), "site", tag("Site"), "round", tag("Round"), "eco", tag("ECO"), "opening", tag("Opening"),
        "ply_count", moves.size(), "visibility", visibility,
        "urls", Http.o("api_detail", apiDetail(), "html", base + "/games/" + id + "/"));
  }

  /** The game-detail shape: the item plus PGN, mainline and annotation (null when the PGN has no comments). */
  JSONObject detail(String base) {
    JSONArray list = new JSONArray();
    for (int i = 0; i < moves.size(); i++) {
      list.put(Http.o("ply", i + 1, "san", moves.get(i)[0], "uci", moves.get(i)[1], "fen", moves.get(i)[2]));
    }
    JSONObject json = Http.put(item(base), "pgn", pgn);
    Http.put(json, "mainline", Http.o("initial_fen", initialFen, "moves", list));
    return Http.put(json, "annotation", intro.isEmpty() && notes.isEmpty() ? null : Http.o("intro", intro, "notes", notes));
  }

  /** Board, side, castling and en passant (kept only when such a capture is legal). */
  static String key(ChessPosition position) {
    String[] f = position.toFen().split(" ");
    String enPassant = "-";
    for (Object o : position.enPassantSquare < 0 ? List.of() : position.legalMoves()) {
      Move move = (Move) o;
      if (move.to == position.enPassantSquare && Character.toUpperCase(position.squares[move.from]) == 'P') {
        enPassant = f[3];
      }
    }
    return f[0] + " " + f[1] + " " + f[2] + " " + enPassant;
  }
}
