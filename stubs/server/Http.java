// Part of the stand-in for the app's server: request, reply, error and JSON helpers shared by the endpoints.
package server;

import com.sun.net.httpserver.Headers;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import org.json.*;

final class Http {
  private Http() {
  }

  /** An error reply {"code", "message"} with its HTTP status. */
  static final class ApiError extends RuntimeException {
    final int status;
    final String code;

    ApiError(int status, String code, String message) {
      super(message);
      this.status = status;
      this.code = code;
    }
  }

  interface Handler {
    Reply handle(Req req) throws Exception;
  }

  record Reply(int status, byte[] body, String type) {
    static Reply json(int status, Object json) {
      return new Reply(status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Reply ok(Object json) {
      return json(200, json);
    }
  }

  static final Reply NO_CONTENT = new Reply(204, new byte[0], null);

  record Req(Store store, Matcher args, Map<String, String> query, Headers headers, byte[] body) {
    String arg(int group) {
      return args.group(group);
    }

    int id(int group) {
      return Integer.parseInt(args.group(group));
    }

    String q(String name) {
      return query.getOrDefault(name, "").trim();
    }

    JSONObject json() {
      String text = new String(body, StandardCharsets.UTF_8).trim();
      try {
        return new JSONObject(text.isEmpty() ? "{}" : text);
      } catch (JSONException e) {
        throw new ApiError(400, "invalid_json", "The request body is not a JSON object.");
      }
    }

    /** The bearer token, or null when none (or a blank or "null" one) was sent. */
    String token() {
      String header = headers.getFirst("Authorization");
      String token = header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : "";
      return token.isEmpty() || token.equals("null") ? null : token;
    }

    /** The signed-in user or null; an unknown or revoked token is refused. */
    Store.User user() {
      String token = token();
      Store.User user = token == null ? null : store.userForToken(token);
      if (token != null && user == null) {
        throw new ApiError(401, "invalid_token", "Your session has ended. Sign in again.");
      }
      return user;
    }

    Store.User need() {
      Store.User user = user();
      if (user == null) {
        throw new ApiError(401, "authentication_required", "Sign in to use this.");
      }
      return user;
    }
  }

  static ApiError notFound(String message) {
    return new ApiError(404, "not_found", message);
  }

  static ApiError bad(String code, String message) {
    return new ApiError(400, code, message);
  }

  /** A JSON object from key, value pairs; null becomes JSON null and a collection an array. */
  static JSONObject o(Object... pairs) {
    JSONObject json = new JSONObject();
    for (int i = 0; i < pairs.length; i += 2) {
      put(json, (String) pairs[i], pairs[i + 1] instanceof Collection<?> c ? new JSONArray(c) : pairs[i + 1]);
    }
    return json;
  }

  static JSONObject put(JSONObject json, String key, Object value) {
    try {
      return json.put(key, value == null ? JSONObject.NULL : value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  static JSONObject copy(JSONObject json) {
    try {
      return new JSONObject(json.toString());
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** True when every word of the query occurs in the fields, ignoring case. */
  static boolean matches(String query, String... fields) {
    String text = String.join(" ", fields).toLowerCase(Locale.ROOT);
    for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
      if (!text.contains(word)) {
        return false;
      }
    }
    return true;
  }

  /** One page (10 a page) in the contract's paged shape. */
  static <T> JSONObject page(Req req, List<T> items, Function<T, JSONObject> toJson) {
    int page = req.q("page").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(req.q("page"))) : 1;
    int pages = Math.max(1, (items.size() + 9) / 10);
    if (page > pages) {
      throw notFound("Page " + page + " does not exist.");
    }
    JSONArray results = new JSONArray();
    items.subList((page - 1) * 10, Math.min(items.size(), page * 10)).forEach(item -> results.put(toJson.apply(item)));
    return o("count", items.size(), "page", page, "num_pages", pages, "page_size", 10,
        "has_next", page < pages, "has_previous", page > 1, "results", results);
  }

  static String sha256(byte[] bytes) {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static String sha256(String text) {
    return sha256(text.getBytes(StandardCharsets.UTF_8));
  }

  static boolean isEmail(String text) {
    return text.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
  }
}
