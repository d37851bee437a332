// Part of the stand-in for the app's server: reads PGN into a Game, checking every move with the app's own rules.
package server;

import app.ui.ChessPosition;
import app.ui.Move;
import app.ui.ScreenViews;
import java.util.*;
import java.util.regex.*;
import org.json.JSONObject;

final class Pgn {
  private static final Pattern TAG = Pattern.compile("\\[(\\w+)\\s+\"((?:[^\"\\\\]|\\\\.)*)\"\\s*]");

  private Pgn() {
  }

  /** Splits a file of several games: a tag line after movetext starts the next game. */
  static List<String> split(String text) {
    List<String> games = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean inMoves = false;
    for (String line : text.split("\r?\n")) {
      String t = line.trim();
      if (t.startsWith("[") && inMoves) {
        games.add(current.toString());
        current.setLength(0);
        inMoves = false;
      }
      inMoves |= !t.isEmpty() && !t.startsWith("[") && !t.startsWith("%");
      current.append(line).append('\n');
    }
    if (!current.toString().isBlank()) {
      games.add(current.toString());
    }
    return games;
  }

  static Http.ApiError invalid(String message) {
    return Http.bad("invalid_pgn", message);
  }

  /** One game: tags, then the mainline (variations, NAGs and move numbers skipped), intro and notes. */
  static Game parse(String text) {
    Game game = new Game();
    StringBuilder kept = new StringBuilder();
    StringBuilder movetext = new StringBuilder();
    for (String line : text.split("\r?\n")) {
      if (line.trim().startsWith("%")) {
        continue; // PGN's escape: a line ignored by readers
      }
      kept.append(line).append('\n');
      String rest = line.trim();
      Matcher tag = TAG.matcher(rest);
      // Tags come before the moves, one to a line or several on one line.
      while (movetext.toString().isBlank() && tag.lookingAt()) {
        game.tags.put(tag.group(1), tag.group(2).replaceAll("\\\\(.)", "$1"));
        rest = rest.substring(tag.end()).trim();
        tag = TAG.matcher(rest);
      }
      movetext.append(rest).append('\n');
    }
    game.pgn = kept.toString().trim();
    game.initialFen = game.tag("FEN").isEmpty() ? Game.START_FEN : game.tag("FEN");
    ChessPosition position = ScreenViews.parseFen(game.initialFen);
    if (position == null) {
      throw invalid("The FEN tag is not a valid position.");
    }
    readMoves(game, position, movetext.toString());
    if (game.moves.isEmpty()) {
      throw invalid("No moves were found in the PGN.");
    }
    return game;
  }

  private static void readMoves(Game game, ChessPosition position, String s) {
    int depth = 0;
    for (int i = 0; i < s.length(); ) {
      char c = s.charAt(i);
      if (c == '{' || c == ';') {
        int end = s.indexOf(c == '{' ? '}' : '\n', i);
        if (end < 0 && c == '{') {
          throw invalid("A comment is not closed.");
        }
        end = end < 0 ? s.length() : end;
        if (depth == 0) {
          comment(game, s.substring(i + 1, end));
        }
        i = end + 1;
      } else if (c == '(' || c == ')') {
        depth += c == '(' ? 1 : -1;
        if (depth < 0) {
          throw invalid("A variation closes that was never opened.");
        }
        i++;
      } else if (Character.isWhitespace(c)) {
        i++;
      } else {
        int end = i;
        while (end < s.length() && !Character.isWhitespace(s.charAt(end)) && "{}();".indexOf(s.charAt(end)) < 0) {
          end++;
        }
        String token = s.substring(i, end).replaceFirst("^\\d+\\.+", "");
        i = end;
        if (depth > 0 || token.isEmpty() || token.startsWith("$") || token.matches("[!?]+")) {
          continue;
        }
        if (token.matches("1-0|0-1|1/2-1/2|\\*")) {
          game.tags.putIfAbsent("Result", token);
          continue;
        }
        Move move = match(position, token);
        if (move == null) {
          int n = game.moves.size();
          throw invalid("Move " + (n / 2 + 1) + (n % 2 == 0 ? ". " : "... ") + token + " is not legal in that position.");
        }
        game.keys.add(Game.key(position));
        String san = position.toSan(move);
        position = position.applyMove(move);
        game.moves.add(new String[]{san, move.toUci(), position.toFen()});
      }
    }
    if (depth != 0) {
      throw invalid("A variation is not closed.");
    }
    game.keys.add(Game.key(position));
  }

  /** A comment before the first move joins the intro; a later one becomes a note on the move it follows. */
  private static void comment(Game game, String raw) {
    String text = raw.replaceAll("\\[%[^\\]]*]", "").replaceAll("\\s+", " ").trim();
    int ply = game.moves.size();
    JSONObject last = game.notes.isEmpty() ? null : game.notes.get(game.notes.size() - 1);
    if (text.isEmpty()) {
      return;
    } else if (ply == 0) {
      game.intro = (game.intro + " " + text).trim();
    } else if (last != null && last.optInt("ply") == ply) {
      Http.put(last, "text", last.optString("text") + " " + text);
    } else {
      // move_no and side as the app matches them: (ply + 1) / 2 from the first move, "w" or "b" to move before it.
      boolean white = ScreenViews.parseFen(ply == 1 ? game.initialFen : game.moves.get(ply - 2)[2]).whiteToMove;
      game.notes.add(Http.o("text", text, "move_no", (ply + 1) / 2, "side", white ? "w" : "b",
          "san", game.moves.get(ply - 1)[0], "ply", ply));
    }
  }

  /** The legal move whose SAN matches the token, ignoring "+#!?=" and reading 0-0 as O-O. */
  static Move match(ChessPosition position, String token) {
    String want = clean(token);
    Matcher square = Pattern.compile("([a-h][1-8])[^1-8]*$").matcher(want);
    int to = square.find() ? (square.group(1).charAt(1) - '1') * 8 + square.group(1).charAt(0) - 'a' : -1;
    for (Object o : position.legalMoves()) {
      Move move = (Move) o;
      if ((to < 0 || move.to == to) && clean(position.toSan(move)).equals(want)) {
        return move;
      }
    }
    return null;
  }

  private static String clean(String san) {
    return ScreenViews.normalizeSan(san.replace("e.p.", "")).replace('0', 'O').replace("=", "");
  }
}
