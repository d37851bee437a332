// Part of the stand-in for the app's server: home, update, masters archive and search, game detail, explorer,
// annotated books, imported games and collections.
package server;

import static server.Http.bad;

import app.ui.ChessPosition;
import app.ui.ScreenViews;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;
import org.json.*;
import server.Http.*;

final class LibraryRoutes {
  private static final String IMPORTS = "/api/v1/account/imported-games/";
  private static final String COLLECTIONS = "/api/v1/account/collections/";
  private static final String ID = "(\\d{1,9})/";

  private LibraryRoutes() {
  }

  static void register(ApiServer s) {
    s.on("GET", "/api/v1/mobile/home/", LibraryRoutes::home);
    s.on("GET", "/api/v1/mobile/app-update/", req -> Reply.ok(Http.o("version_code", 38, "version_name", "1.36",
        "size_bytes", req.store().updateBytes.length, "apk_url", req.store().baseUrl + "/downloads/" + Store.UPDATE_FILE,
        "sha256", Http.sha256(req.store().updateBytes))));
    s.open("GET", "/downloads/" + Store.UPDATE_FILE,
        req -> new Reply(200, req.store().updateBytes, "application/vnd.android.package-archive"));
    s.open("GET", "/games/" + ID, LibraryRoutes::page);
    s.on("GET", "/api/v1/masters/players/", LibraryRoutes::players);
    s.on("GET", "/api/v1/masters/players/" + ID + "games/", LibraryRoutes::playerGames);
    s.on("GET", "/api/v1/masters/games/", LibraryRoutes::search);
    s.on("GET", "/api/v1/games/" + ID, req -> Reply.ok(visibleGame(req, req.id(1)).detail(req.store().baseUrl)));
    s.on("GET", "/api/v1/explorer/", LibraryRoutes::explorer);
    s.on("GET", "/api/v1/annotated/books/", LibraryRoutes::books);
    s.on("GET", "/api/v1/annotated/books/" + ID + "games/",
        req -> Reply.ok(gamePage(req, filter(req.store().ofKind("annotated"), g -> g.bookId == req.id(1)))));
    s.on("GET", IMPORTS, LibraryRoutes::imports);
    s.on("POST", IMPORTS, LibraryRoutes::importGame);
    s.on("GET", IMPORTS + ID, LibraryRoutes::importDetail);
    s.on("GET", COLLECTIONS, LibraryRoutes::collections);
    s.on("POST", COLLECTIONS, req -> {
      int id = req.store().createCollection(req.need().username, name(req));
      return Reply.json(201, collectionJson(req.store().collections.get(id)));
    });
    s.on("GET", COLLECTIONS + ID, LibraryRoutes::collection);
    s.on("PATCH", COLLECTIONS + ID, req -> {
      Store.Coll c = req.store().collection(req.id(1), req.need());
      c.name = name(req);
      return Reply.ok(collectionJson(c));
    });
    s.on("DELETE", COLLECTIONS + ID, req -> {
      req.store().collections.remove(req.store().collection(req.id(1), req.need()).id);
      return Http.NO_CONTENT;
    });
    s.on("DELETE", COLLECTIONS + ID + "games/" + ID, req -> {
      if (!req.store().collection(req.id(1), req.need()).games.remove(Integer.valueOf(req.id(2)))) {
        throw Http.notFound("That game is not in the collection.");
      }
      return Http.NO_CONTENT;
    });
  }

  private static Reply home(Req req) {
    Store s = req.store();
    List<Game> masters = s.ofKind("master");
    Game daily = masters.isEmpty() ? null : masters.get((int) (LocalDate.now().toEpochDay() % masters.size()));
    return Reply.ok(Http.o("summary", Http.o("archive_count", s.buckets.size(), "player_count", s.players.size(),
        "game_count", masters.size(), "book_count", s.books.size()), "daily", daily == null ? null : daily.item(s.baseUrl)));
  }

  /** The game's public web page (its "html" URL), kept minimal. */
  private static Reply page(Req req) {
    Game g = visibleGame(req, req.id(1));
    String title = Game.display(g.tag("White"), "White") + " vs " + Game.display(g.tag("Black"), "Black");
    title = title.replace("&", "&amp;").replace("<", "&lt;");
    String html = "<!doctype html><meta charset=utf-8><title>" + title + "</title><h1>" + title + "</h1><pre>"
        + g.pgn.replace("&", "&amp;").replace("<", "&lt;") + "</pre>";
    return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
  }

  private static Game visibleGame(Req req, int id) {
    Game game = req.store().games.get(id);
    if (game == null || !req.store().visible(game, req.user())) {
      throw Http.notFound("No such game.");
    }
    return game;
  }

  private static List<Game> filter(Collection<Game> games, Predicate<Game> keep) {
    return new ArrayList<>(games.stream().filter(keep).toList());
  }

  private static JSONObject gamePage(Req req, List<Game> games) {
    return Http.page(req, games, game -> game.item(req.store().baseUrl));
  }

  // ---- masters ----

  private static JSONObject player(Store s, Store.Player p) {
    String label = s.buckets.stream().filter(b -> b[0].equals(p.bucket())).map(b -> b[1]).findFirst().orElse(p.bucket());
    return Http.o("id", p.id(), "name", p.name(), "title", p.title(), "country", p.country(), "born", p.born(), "bio", p.bio(),
        "game_count", gamesOf(s, p).size(), "archive_bucket", Http.o("key", p.bucket(), "label", label),
        "urls", Http.o("api_games", "/api/v1/masters/players/" + p.id() + "/games/"));
  }

  private static List<Game> gamesOf(Store s, Store.Player p) {
    return filter(s.ofKind("master"), g -> g.tag("White").equals(p.pgnName()) || g.tag("Black").equals(p.pgnName()));
  }

  /** All players (or one bucket's), grouped in bucket order; bucket counts follow the q filter. */
  private static Reply players(Req req) {
    Store s = req.store();
    JSONArray buckets = new JSONArray();
    JSONArray results = new JSONArray();
    for (String[] b : s.buckets) {
      int count = 0;
      for (Store.Player p : s.players) {
        if (p.bucket().equals(b[0]) && Http.matches(req.q("q"), p.name(), p.pgnName(), p.country(), p.title())) {
          count++;
          if (req.q("bucket").isEmpty() || req.q("bucket").equals(b[0])) {
            results.put(player(s, p));
          }
        }
      }
      buckets.put(Http.o("key", b[0], "label", b[1], "count", count));
    }
    return Reply.ok(Http.o("archive_buckets", buckets, "count", results.length(), "results", results));
  }

  private static Reply playerGames(Req req) {
    Store s = req.store();
    Store.Player p = s.players.stream().filter(x -> x.id() == req.id(1)).findFirst()
        .orElseThrow(() -> Http.notFound("No such player."));
    List<Game> games = filter(gamesOf(s, p), g -> Http.matches(req.q("q"),
        g.tag(g.tag("White").equals(p.pgnName()) ? "Black" : "White"), g.tag("Event"), g.tag("Site"), g.tag("Opening"), g.year()));
    return Reply.ok(Http.put(gamePage(req, games), "player", player(s, p)));
  }

  private static Reply search(Req req) {
    String q = req.q("q");
    List<Game> games = filter(req.store().ofKind("master"), g -> Http.matches(q, g.players(), g.tag("Event"), g.tag("Opening")));
    JSONObject json = gamePage(req, games);
    return Reply.ok(games.isEmpty() && !q.isEmpty() ? Http.put(json, "message", "No games matched \"" + q + "\".") : json);
  }

  // ---- explorer ----

  /** Counts every finished stored game (master, annotated, public import) that passes through the position. */
  private static Reply explorer(Req req) {
    String fen = req.q("fen").isEmpty() ? Game.START_FEN : req.q("fen");
    ChessPosition position = ScreenViews.parseFen(fen);
    if (position == null) {
      throw bad("invalid_fen", "That FEN is not a valid position.");
    }
    String key = Game.key(position);
    int[] total = new int[3];
    Map<String, int[]> counts = new LinkedHashMap<>();
    Map<String, String> sans = new HashMap<>();
    JSONArray sample = new JSONArray();
    for (Game g : req.store().games.values()) {
      int at = g.keys.indexOf(key);
      int outcome = List.of("1-0", "1/2-1/2", "0-1").indexOf(g.result());
      if (at < 0 || outcome < 0 || g.visibility.equals("private")) {
        continue;
      }
      total[outcome]++;
      if (at < g.moves.size()) {
        counts.computeIfAbsent(g.moves.get(at)[1], u -> new int[3])[outcome]++;
        sans.put(g.moves.get(at)[1], g.moves.get(at)[0]);
      }
      if (sample.length() < 5) {
        sample.put(g.item(req.store().baseUrl));
      }
    }
    JSONArray moves = new JSONArray();
    counts.entrySet().stream().sorted(Comparator.comparingInt(e -> -sum(e.getValue()))).forEach(e -> moves.put(Http.o(
        "uci", e.getKey(), "san", sans.get(e.getKey()), "games", sum(e.getValue()),
        "white", e.getValue()[0], "draws", e.getValue()[1], "black", e.getValue()[2])));
    return Reply.ok(Http.o("fen", fen, "total", sum(total), "white", total[0], "draws", total[1], "black", total[2],
        "moves", moves, "games", sample));
  }

  private static int sum(int[] c) {
    return c[0] + c[1] + c[2];
  }

  private static Reply books(Req req) {
    Store s = req.store();
    JSONArray results = new JSONArray();
    for (int id = 1; id <= s.books.size(); id++) {
      int book = id;
      results.put(Http.o("id", id, "label", s.books.get(id - 1),
          "game_count", filter(s.ofKind("annotated"), g -> g.bookId == book).size(),
          "urls", Http.o("api_games", "/api/v1/annotated/books/" + id + "/games/")));
    }
    return Reply.ok(Http.o("count", results.length(), "results", results));
  }

  // ---- imported games ----

  private static boolean libraryMatch(String q, Game g) {
    return Http.matches(q, g.players(), g.tag("Event"), g.tag("Site"), g.tag("Opening"), g.year());
  }

  private static Reply imports(Req req) {
    String owner = req.need().key();
    List<Game> games = filter(req.store().ofKind("imported"), g -> owner.equals(g.owner) && libraryMatch(req.q("q"), g));
    Comparator<Game> byDate = Comparator.comparing((Game g) -> g.tag("Date")).thenComparingInt(g -> g.id);
    games.sort(switch (req.q("sort")) {
      case "date_asc" -> byDate;
      case "date_desc" -> byDate.reversed();
      case "player" -> Comparator.comparing(g -> g.players().toLowerCase(Locale.ROOT));
      default -> Comparator.comparingInt((Game g) -> -g.id); // "added": newest first
    });
    return Reply.ok(gamePage(req, games));
  }

  private static Reply importGame(Req req) {
    Store.User user = req.need();
    JSONObject body = req.json();
    String visibility = body.optString("visibility", "private");
    String source = body.optString("source", body.has("url") ? "url" : "pgn");
    if (!visibility.matches("private|public")) {
      throw bad("invalid_visibility", "Visibility is \"private\" or \"public\".");
    } else if (!source.matches("pgn|url")) {
      throw bad("invalid_source", "Source is \"pgn\" or \"url\".");
    } else if (source.equals("pgn") && body.optString("pgn").isBlank()) {
      throw Pgn.invalid("Paste a PGN first.");
    }
    Game game = Pgn.parse(source.equals("pgn") ? body.optString("pgn") : byUrl(req, user, body.optString("url").trim()).pgn);
    game.kind = "imported";
    game.owner = user.key();
    game.visibility = visibility;
    return Reply.json(201, req.store().add(game).item(req.store().baseUrl));
  }

  /** A stored game the user may see, found by its html URL or its api_detail path. */
  private static Game byUrl(Req req, Store.User user, String url) {
    Matcher m = Pattern.compile("(?:https?://[^/]+)?(?:/api/v1/games|/games|/api/v1/account/imported-games)/(\\d{1,9})/?")
        .matcher(url);
    Game game = m.matches() ? req.store().games.get(Integer.parseInt(m.group(1))) : null;
    if (game == null || !req.store().visible(game, user)) {
      throw bad("not_found", "No stored game has that URL.");
    }
    return game;
  }

  private static Reply importDetail(Req req) {
    String owner = req.need().key();
    Game game = req.store().games.get(req.id(1));
    if (game == null || !game.kind.equals("imported") || !owner.equals(game.owner)) {
      throw Http.notFound("No such imported game.");
    }
    return Reply.ok(game.detail(req.store().baseUrl));
  }

  // ---- collections ----

  private static JSONObject collectionJson(Store.Coll c) {
    return Http.o("id", c.id, "name", c.name, "game_count", c.games.size(),
        "urls", Http.o("api_detail", COLLECTIONS + c.id + "/"));
  }

  private static Reply collections(Req req) {
    String owner = req.need().key();
    JSONArray results = new JSONArray();
    req.store().collections.values().stream().filter(c -> c.owner.equals(owner)).forEach(c -> results.put(collectionJson(c)));
    return Reply.ok(Http.o("count", results.length(), "results", results));
  }

  private static String name(Req req) {
    String name = req.json().optString("name").trim();
    if (name.isEmpty()) {
      throw bad("name_required", "Give the collection a name.");
    }
    return name;
  }

  /** The collection with a page of its games, each carrying urls.api_remove. */
  private static Reply collection(Req req) {
    Store.User user = req.need();
    Store.Coll c = req.store().collection(req.id(1), user);
    List<Game> games = filter(c.games.stream().map(req.store().games::get).toList(),
        g -> g != null && req.store().visible(g, user) && libraryMatch(req.q("q"), g));
    JSONObject page = Http.page(req, games, g -> {
      JSONObject item = g.item(req.store().baseUrl);
      Http.put(item.optJSONObject("urls"), "api_remove", COLLECTIONS + c.id + "/games/" + g.id + "/");
      return item;
    });
    JSONObject json = collectionJson(c);
    for (Iterator<String> keys = page.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Http.put(json, key, page.opt(key));
    }
    return Reply.ok(json);
  }
}
