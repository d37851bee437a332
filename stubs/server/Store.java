// Part of the stand-in for the app's server: the in-memory store, seeded from stubs/data, that the endpoints act on.
// Its public methods let a run or test act as the website or the desktop would.
package server;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import org.json.JSONObject;

public final class Store {
  static final String UPDATE_FILE = "andromeda-chess-1.36.apk";
  static final long SESSION_IDLE_MS = 2 * 60 * 60 * 1000L;

  /** An email "sent" when a cast session ends; it is only recorded, nothing leaves the machine. */
  public record SentEmail(String to, String sessionId, String subject, String body) {
  }

  static final class User {
    final String username, email, salt, hash, twoFactor;
    final boolean verified;
    final JSONObject settings = Settings.defaults();

    User(String username, String email, boolean verified, String salt, String hash, String twoFactor) {
      this.username = username;
      this.email = email;
      this.verified = verified;
      this.salt = salt;
      this.hash = hash;
      this.twoFactor = twoFactor;
    }

    String key() {
      return username.toLowerCase(Locale.ROOT);
    }

    boolean passwordIs(String password) {
      return MessageDigest.isEqual(hash.getBytes(), Http.sha256(salt + ":" + password).getBytes());
    }

    JSONObject json() {
      return Http.o("username", username, "email", email, "email_verified", verified);
    }
  }

  record Player(int id, String name, String pgnName, String bucket, String title, String country, String born, String bio) {
  }

  static final class Coll {
    int id;
    String owner, name;
    final List<Integer> games = new ArrayList<>();
  }

  static final class Cast {
    String id, owner, status = "pending"; // pending until the phone pairs, then active, closed or expired
    int version, ply;
    boolean flipped;
    List<Integer> path = new ArrayList<>();
    final Set<String> studied = new LinkedHashSet<>();
    JSONObject game;
    long touched;

    JSONObject json() {
      return Http.o("id", id, "status", status, "version", version, "flipped", flipped, "current_ply", ply,
          "current_path", path, "studied_urls", studied, "game", game);
    }
  }

  private final SecureRandom random = new SecureRandom();
  String baseUrl = "";
  final byte[] updateBytes = read(UPDATE_FILE);
  final Map<String, User> users = new LinkedHashMap<>();
  final Map<String, String> tokens = new HashMap<>();
  final Map<Integer, Game> games = new LinkedHashMap<>();
  final List<String[]> buckets = new ArrayList<>();
  final List<Player> players = new ArrayList<>();
  final List<String> books = new ArrayList<>();
  final Map<Integer, Coll> collections = new LinkedHashMap<>();
  final Map<String, Cast> sessions = new HashMap<>();
  final Map<String, String> pairingCodes = new HashMap<>();
  final List<SentEmail> sentEmails = new ArrayList<>();
  private int nextGame = 1;
  private int nextCollection = 1;

  private Store() {
  }

  /** A store seeded from stubs/data (or -Dchess.stub.data=DIR, or those files on the class path). */
  public static Store load() {
    Store store = new Store();
    for (String[] f : rows("users.txt")) {
      User user = new User(f[0], f[1], Boolean.parseBoolean(f[2]), f[3], f[4], f[5].equals("-") ? null : f[5]);
      store.users.put(user.key(), user);
    }
    for (String[] f : rows("players.txt")) {
      if (f[0].equals("bucket")) {
        store.buckets.add(new String[]{f[1], f[2]});
      } else {
        store.players.add(new Player(store.players.size() + 1, f[1], f[2], f[3], f[4], f[5], f[6], f[7]));
      }
    }
    for (String text : Pgn.split(new String(read("masters.pgn"), StandardCharsets.UTF_8))) {
      store.add(Pgn.parse(text));
    }
    for (String text : Pgn.split(new String(read("books.pgn"), StandardCharsets.UTF_8))) {
      Game game = Pgn.parse(text);
      game.kind = "annotated";
      if (!store.books.contains(game.tag("Book"))) {
        store.books.add(game.tag("Book"));
      }
      game.bookId = store.books.indexOf(game.tag("Book")) + 1;
      store.add(game);
    }
    return store;
  }

  private static List<String[]> rows(String name) {
    List<String[]> rows = new ArrayList<>();
    for (String line : new String(read(name), StandardCharsets.UTF_8).split("\r?\n")) {
      if (!line.isBlank() && !line.startsWith("#")) {
        rows.add(line.split("\\|", -1));
      }
    }
    return rows;
  }

  private static byte[] read(String name) {
    try {
      for (String dir : new String[]{System.getProperty("chess.stub.data", ""), "stubs/data"}) {
        if (!dir.isEmpty() && Files.isRegularFile(Path.of(dir, name))) {
          return Files.readAllBytes(Path.of(dir, name));
        }
      }
      for (String resource : new String[]{"/data/" + name, "/" + name}) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
          if (in != null) {
            return in.readAllBytes();
          }
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    throw new IllegalStateException("Seed file " + name + " not found: run from the project root or set -Dchess.stub.data");
  }

  Game add(Game game) {
    game.id = nextGame++;
    games.put(game.id, game);
    return game;
  }

  List<Game> ofKind(String kind) {
    return games.values().stream().filter(g -> g.kind.equals(kind)).toList();
  }

  boolean visible(Game game, User user) {
    return !game.kind.equals("imported") || game.visibility.equals("public") || user != null && user.key().equals(game.owner);
  }

  User userForToken(String token) {
    return users.get(tokens.getOrDefault(token, ""));
  }

  User findLogin(String name) {
    return users.values().stream().filter(u -> u.username.equalsIgnoreCase(name) || u.email.equalsIgnoreCase(name))
        .findFirst().orElse(null);
  }

  User addUser(String username, String email, String password) {
    String salt = hex(8);
    User user = new User(username, email, false, salt, Http.sha256(salt + ":" + password), null);
    users.put(user.key(), user);
    return user;
  }

  String hex(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    return HexFormat.of().formatHex(b);
  }

  Coll collection(int id, User user) {
    Coll coll = collections.get(id);
    if (coll == null || !coll.owner.equals(user.key())) {
      throw Http.notFound("No such collection.");
    }
    return coll;
  }

  // ---- what the website would do ----

  /** Signs a user in without a password; returns the bearer token. */
  public synchronized String issueToken(String username) {
    String token = hex(20);
    tokens.put(token, Objects.requireNonNull(users.get(username.toLowerCase(Locale.ROOT)), username).key());
    return token;
  }

  /** Revokes a token (signing out elsewhere); later requests with it get 401 invalid_token. */
  public synchronized boolean revokeToken(String token) {
    return tokens.remove(token) != null;
  }

  /** The saved settings of the account a token belongs to, as the website's settings page shows them. */
  public synchronized JSONObject settingsOf(String token) {
    return Http.copy(users.get(tokens.get(token)).settings);
  }

  /** Creates a collection for a user; returns its id. */
  public synchronized int createCollection(String username, String name) {
    Coll coll = new Coll();
    coll.id = nextCollection++;
    coll.owner = username.toLowerCase(Locale.ROOT);
    coll.name = name;
    collections.put(coll.id, coll);
    return coll.id;
  }

  /** Adds a stored game (master, annotated, or one the user may see) to one of the user's collections. */
  public synchronized void addGameToCollection(String username, int collectionId, int gameId) {
    User user = users.get(username.toLowerCase(Locale.ROOT));
    Coll coll = collections.get(collectionId);
    Game game = games.get(gameId);
    if (user == null || coll == null || !coll.owner.equals(user.key()) || game == null || !visible(game, user)) {
      throw new IllegalArgumentException("No such collection or game for " + username);
    }
    if (!coll.games.contains(gameId)) {
      coll.games.add(gameId);
    }
  }

  // ---- what the desktop would do ----

  /** Opens a session waiting for the phone to send this code (the desktop showing it); returns the session id. */
  public synchronized String openPairing(String code) {
    Cast cast = new Cast();
    cast.id = "cs-" + hex(6);
    sessions.put(cast.id, cast);
    pairingCodes.put(normalCode(code), cast.id);
    return cast.id;
  }

  public synchronized void closeSession(String sessionId) {
    setStatus(sessionId, "closed");
  }

  /** The desktop's user steps its board to a ply of the main line. */
  public synchronized void desktopJump(String sessionId, int ply) {
    Cast cast = sessions.get(sessionId);
    cast.ply = ply;
    cast.path = new ArrayList<>();
    cast.version++;
  }

  /** "pending", "active", "closed", "expired", or null for an unknown id. */
  public synchronized String sessionStatus(String sessionId) {
    return sessions.containsKey(sessionId) ? sessions.get(sessionId).status : null;
  }

  /** The session as the desktop shows it (the phone's GET shape), or null. */
  public synchronized JSONObject sessionState(String sessionId) {
    return sessions.containsKey(sessionId) ? Http.copy(sessions.get(sessionId).json()) : null;
  }

  /** Emails recorded at the end of cast sessions. */
  public synchronized List<SentEmail> sentEmails() {
    return List.copyOf(sentEmails);
  }

  private void setStatus(String sessionId, String status) {
    Cast cast = sessions.get(sessionId);
    if (cast != null) {
      cast.status = status;
      cast.version++;
    }
  }

  static String normalCode(String code) {
    return code.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
  }

  /** A session the phone may use; unknown, closed and expired ones are refused with the contract's codes. */
  Cast liveSession(String id, User user) {
    Cast cast = sessions.get(id);
    boolean otherUser = user != null && cast != null && cast.owner != null && !cast.owner.equals(user.key());
    if (cast == null || cast.status.equals("pending") || otherUser) {
      throw Http.notFound("No such cast session.");
    }
    long now = System.currentTimeMillis();
    if (cast.status.equals("active") && now - cast.touched > SESSION_IDLE_MS) {
      cast.status = "expired";
    }
    if (!cast.status.equals("active")) {
      boolean closed = cast.status.equals("closed");
      throw new Http.ApiError(410, closed ? "session_closed" : "session_expired",
          closed ? "That desktop session has ended." : "That desktop session has expired.");
    }
    cast.touched = now;
    return cast;
  }
}
