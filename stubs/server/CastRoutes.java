// Part of the stand-in for the app's server: desktop pairing and the cast session the phone drives.
// The desktop is another program: its state lives in the store, and Store.openPairing stands for its code screen.
package server;

import static server.Http.bad;

import java.util.*;
import org.json.*;
import server.Http.*;

final class CastRoutes {
  private CastRoutes() {
  }

  static void register(ApiServer s) {
    s.on("POST", "/cast/api/mobile/pair/", CastRoutes::pair);
    s.on("GET", "/cast/api/mobile/sessions/([\\w-]+)/", req -> Reply.ok(req.store().liveSession(req.arg(1), req.user()).json()));
    s.on("POST", "/cast/api/mobile/sessions/([\\w-]+)/command/", CastRoutes::command);
  }

  private static Reply pair(Req req) {
    Store s = req.store();
    Store.Cast cast = s.sessions.get(s.pairingCodes.remove(Store.normalCode(req.json().optString("code"))));
    if (cast == null || !cast.status.equals("pending")) {
      throw bad("invalid_code", "That code is not valid. Check the code shown on the desktop.");
    }
    cast.owner = req.user() == null ? null : req.user().key();
    cast.status = "active";
    cast.version = 1;
    cast.touched = System.currentTimeMillis();
    return Reply.ok(Http.o("session_id", cast.id));
  }

  /** Applies one command (client_command_id is accepted and not needed); every change bumps the version. */
  private static Reply command(Req req) {
    JSONObject body = req.json();
    Store.Cast cast = req.store().liveSession(req.arg(1), req.user());
    String command = body.optString("command");
    boolean emailSent = false;
    switch (command) {
      case "load_game" -> {
        JSONObject game = body.optJSONObject("game");
        if (game == null) {
          throw bad("invalid_game", "load_game needs a game object.");
        }
        cast.game = Http.copy(game);
        cast.ply = game.optInt("current_ply", 0);
        cast.path = indices(game.optJSONArray("current_path"));
        cast.flipped = game.optBoolean("flipped", cast.flipped);
      }
      case "jump" -> jump(cast, body);
      case "flip" -> cast.flipped = body.optBoolean("flipped", !cast.flipped);
      case "mark_studied" -> {
        JSONObject urls = game(cast).optJSONObject("urls");
        if (urls == null || urls.optString("html").isBlank()) {
          throw bad("invalid_game", "The game on the desktop has no page to mark as studied.");
        }
        cast.studied.add(urls.optString("html"));
      }
      case "end" -> emailSent = end(req.store(), cast, body);
      default -> throw bad("invalid_command", "Unknown command \"" + command + "\".");
    }
    cast.version++;
    return Reply.ok(command.equals("end") ? Http.put(cast.json(), "email_sent", emailSent) : cast.json());
  }

  private static JSONObject game(Store.Cast cast) {
    if (cast.game == null) {
      throw bad("no_game", "Send a game to the desktop first.");
    }
    return cast.game;
  }

  /** Child indices; one missing or negative index voids the path, as in the app. */
  private static List<Integer> indices(JSONArray array) {
    List<Integer> list = new ArrayList<>();
    for (int i = 0; array != null && i < array.length(); i++) {
      list.add(array.optInt(i, -1));
    }
    return list.contains(-1) ? new ArrayList<>() : list;
  }

  /** To a ply of the mainline; a path of child indices must stay on the mainline (all zeros). */
  private static void jump(Store.Cast cast, JSONObject body) {
    JSONObject mainline = game(cast).optJSONObject("mainline");
    int length = mainline == null || mainline.optJSONArray("moves") == null ? 0 : mainline.optJSONArray("moves").length();
    List<Integer> path = indices(body.optJSONArray("path"));
    int ply = path.isEmpty() ? body.optInt("ply", -1) : path.size();
    if (path.stream().anyMatch(x -> x != 0)) {
      throw bad("invalid_path", "Only mainline paths can be shown on the desktop.");
    } else if (ply < 0 || ply > length) {
      throw bad("invalid_ply", "Ply " + body.opt("ply") + " is not in the game.");
    }
    cast.ply = ply;
    cast.path = path;
  }

  /** Closes the session; with send_email and confirm_send a summary goes to the coach (only recorded in the store). */
  private static boolean end(Store store, Store.Cast cast, JSONObject body) {
    boolean send = body.optBoolean("send_email");
    Store.User owner = cast.owner == null ? null : store.users.get(cast.owner);
    String email = body.optString("coach_email").trim().toLowerCase(Locale.ROOT);
    email = email.isEmpty() && owner != null ? owner.settings.optString("cast_coach_email") : email;
    if (send && !Http.isEmail(email)) {
      throw bad("invalid_email", "Enter a valid coach email address.");
    }
    boolean sent = send && body.optBoolean("confirm_send");
    if (sent) {
      JSONObject g = cast.game == null ? new JSONObject() : cast.game;
      String title = g.optString("display_white", "White") + " vs " + g.optString("display_black", "Black");
      store.sentEmails.add(new Store.SentEmail(email, cast.id, "Study session: " + title,
          "Game: " + title + "\nStudied:\n" + String.join("\n", cast.studied)));
      if (owner != null && body.optBoolean("remember_coach_email")) {
        Http.put(owner.settings, "cast_coach_email", email);
      }
    }
    cast.status = "closed";
    return sent;
  }
}
