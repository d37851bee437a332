// Part of the stand-in for the app's server: per-user settings, their defaults, checks and catalogues.
package server;

import java.util.*;
import org.json.*;

final class Settings {
  static final String[][] THEMES = {{"BROWN", "Brown", "#f0d9b5", "#b58863"}, {"GREEN", "Green", "#eeeed2", "#769656"},
      {"BLUE", "Blue", "#dee3e6", "#8ca2ad"}, {"SLATE", "Slate", "#c8cdd2", "#5a6673"}};
  static final String[][] PIECE_SETS = {{"jdoe", "J. Doe"}, {"classic", "Classic"}};
  static final String[][] SOUND_SETS = {{"standard", "Standard"}, {"soft", "Soft"}, {"silent", "Silent"}};

  private Settings() {
  }

  static JSONObject defaults() {
    return Http.o("engine_enabled", true, "engine_eval_bar", true, "engine_depth", 18, "engine_lines", 3,
        "board_theme", "BROWN", "piece_set", "jdoe", "sound_set", "standard", "sound_volume", 80,
        "speech_enabled", false, "cast_coach_email", "");
  }

  /** The contract's settings object: the values plus the catalogues the app picks from. */
  static JSONObject json(JSONObject values) {
    JSONArray themes = new JSONArray();
    for (String[] t : THEMES) {
      themes.put(Http.o("key", t[0], "label", t[1], "light", t[2], "dark", t[3]));
    }
    JSONObject json = Http.put(Http.copy(values), "board", Http.o("themes", themes, "piece_sets", list(PIECE_SETS)));
    return Http.put(json, "sound", Http.o("sets", list(SOUND_SETS)));
  }

  private static JSONArray list(String[][] rows) {
    JSONArray list = new JSONArray();
    for (String[] row : rows) {
      list.put(Http.o("key", row[0], "label", row[1]));
    }
    return list;
  }

  /** Applies the known keys of a partial settings object, all or nothing; other keys are ignored. */
  static void apply(JSONObject values, JSONObject patch) {
    Map<String, Object> checked = new HashMap<>();
    for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
      String key = keys.next();
      if (patch.has(key)) {
        checked.put(key, check(key, patch.opt(key)));
      }
    }
    // Speech and the sound sets are one choice on the phone: picking a set turns speech off.
    if (checked.containsKey("sound_set") && !checked.containsKey("speech_enabled")) {
        checked.put("speech_enabled", false);
    }
    checked.forEach((key, value) -> Http.put(values, key, value));
  }

  private static Object check(String key, Object value) {
    return switch (key) {
      case "engine_enabled", "engine_eval_bar", "speech_enabled" -> {
        if (value instanceof Boolean) {
          yield value;
        }
        throw bad(key + " must be true or false.");
      }
      case "engine_depth" -> number(key, value, 8, 40);
      case "engine_lines" -> number(key, value, 1, 5);
      case "sound_volume" -> number(key, value, 0, 100);
      case "board_theme" -> choice(key, value, THEMES);
      case "piece_set" -> choice(key, value, PIECE_SETS);
      case "sound_set" -> choice(key, value, SOUND_SETS);
      default -> {
        String email = value instanceof String s ? s.trim().toLowerCase(Locale.ROOT) : "?";
        if (email.isEmpty() || Http.isEmail(email)) {
          yield email;
        }
        throw bad("cast_coach_email must be an email address or empty.");
      }
    };
  }

  private static int number(String key, Object value, int low, int high) {
    if (value instanceof Number n && n.doubleValue() == n.intValue() && n.intValue() >= low && n.intValue() <= high) {
      return n.intValue();
    }
    throw bad(key + " must be a whole number from " + low + " to " + high + ".");
  }

  private static String choice(String key, Object value, String[][] rows) {
    for (String[] row : rows) {
      if (row[0].equals(value)) {
        return row[0];
      }
    }
    throw bad("Unknown " + key + " \"" + value + "\".");
  }

  private static Http.ApiError bad(String message) {
    return Http.bad("invalid_setting", message);
  }
}
