// Part of the stand-in for the app's server: a small HTTP server on 127.0.0.1 answering every endpoint the app calls.
package server;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public final class ApiServer {
  private record Route(String method, Pattern path, boolean open, Http.Handler handler) {
  }

  /** The store the endpoints act on; a run or test may act on it as the website or the desktop would. */
  public final Store store;
  private final HttpServer http;
  private final ExecutorService pool = Executors.newCachedThreadPool(task -> {
    Thread thread = new Thread(task, "api-stand-in");
    thread.setDaemon(true);
    return thread;
  });
  private final List<Route> routes = new ArrayList<>();

  private ApiServer(Store store, int port) throws IOException {
    this.store = store;
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.setExecutor(pool);
    http.createContext("/", this::serve);
    store.baseUrl = baseUrl();
    AccountRoutes.register(this);
    LibraryRoutes.register(this);
    CastRoutes.register(this);
    PositionScan.register(this);
  }

  /** Starts a server on the port (0 = any free port) with a store seeded from stubs/data. */
  public static ApiServer start(int port) {
    return start(port, Store.load());
  }

  public static ApiServer start(int port, Store store) {
    try {
      ApiServer server = new ApiServer(store, port);
      server.http.start();
      return server;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** "http://127.0.0.1:<port>". */
  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  /** A route (matched with a trailing slash) that refuses an unknown bearer token. */
  void on(String method, String path, Http.Handler handler) {
    routes.add(new Route(method, Pattern.compile(path), false, handler));
  }

  /** A route that ignores the bearer token (downloads, web pages, the scan host). */
  void open(String method, String path, Http.Handler handler) {
    routes.add(new Route(method, Pattern.compile(path), true, handler));
  }

  private void serve(HttpExchange exchange) throws IOException {
    Http.Reply reply;
    try {
      reply = dispatch(exchange);
    } catch (Http.ApiError e) {
      reply = Http.Reply.json(e.status, Http.o("code", e.code, "message", e.getMessage()));
    } catch (Exception e) {
      reply = Http.Reply.json(500, Http.o("code", "server_error", "message", String.valueOf(e)));
    }
    if (reply.type() != null) {
      exchange.getResponseHeaders().set("Content-Type", reply.type());
    }
    exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply.body());
    }
  }

  private Http.Reply dispatch(HttpExchange exchange) throws Exception {
    String path = exchange.getRequestURI().getPath();
    path += path.endsWith("/") || path.substring(path.lastIndexOf('/')).contains(".") ? "" : "/";
    String method = exchange.getRequestMethod();
    boolean otherMethod = false;
    for (Route route : routes) {
      Matcher args = route.path.matcher(path);
      if (args.matches() && !route.method.equals(method)) {
        otherMethod = true;
      } else if (args.matches()) {
        Http.Req req = new Http.Req(store, args, query(exchange.getRequestURI().getRawQuery()),
            exchange.getRequestHeaders(), exchange.getRequestBody().readAllBytes());
        synchronized (store) {
          if (!route.open) {
            req.user();
          }
          return route.handler.handle(req);
        }
      }
    }
    if (otherMethod) {
      throw new Http.ApiError(405, "method_not_allowed", method + " is not allowed here.");
    }
    throw Http.notFound("No endpoint at " + path);
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> query = new HashMap<>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
          kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
    }
    return query;
  }
}
