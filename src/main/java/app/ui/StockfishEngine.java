package app.ui;

import android.content.Context;
import android.os.Handler;

import app.update.UpdateDownloadTask;

import com.andromeda1957.chessnative.MainActivity;

import kotlin.jvm.functions.Function1;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The local Stockfish process. EngineStarter launches it and starts searches, EngineTask reads its
 * output on readerThread and hands every line to parseInfoLine.
 */
public final class StockfishEngine {
    private static final long POST_INTERVAL_MS = 150L;
    private static final int MAX_PV_PLIES = 12;

    public final Context context;
    public final Handler mainHandler;
    private final MainActivity activity;

    public Process process;
    public BufferedWriter writer;
    public BufferedReader reader;
    public Thread readerThread;
    // closed is set by MainActivity.onDestroy; started by EngineStarter after readyok.
    public volatile boolean closed;
    public volatile boolean started;

    // UpdateDownloadTask delivers lines only while the search generation is unchanged.
    public volatile int searchGeneration;
    public volatile String fen;
    public volatile boolean fenWhiteToMove = true;
    public volatile int multiPvCount = 1;
    public final Map<Integer, EvalLine> infoByPv = new ConcurrentHashMap<>();
    public volatile long lastPostTime;
    public volatile Function1 onSuccess;
    public volatile Function1 onFailure;

    // Engine jobs run one at a time and in call order on the activity's worker, so two starters
    // never launch two processes or interleave their commands.
    private final ArrayDeque<Job> jobs = new ArrayDeque<>();
    private boolean draining;
    // Counts analyze and stop calls; a queued search runs only if no later call superseded it.
    private final AtomicInteger requests = new AtomicInteger();

    // Reader-thread state: the parsed fen, and the deepest depth posted with all lines present.
    private String rootFen;
    private ChessPosition root;
    private int rootMoveCount;
    private int trackedGeneration = -1;
    private int completeDepth;
    private boolean unposted;

    public StockfishEngine(MainActivity activity) {
        this.activity = activity;
        this.context = activity;
        this.mainHandler = activity.mainHandler;
    }

    public void analyze(String fen, int depth, int lines, Function1 onLines, Function1 onError) {
        this.onSuccess = onLines;
        this.onFailure = onError;
        // Lines of the previous search, queued or still arriving, must not reach the new callbacks.
        discardResults();
        // EngineStarter takes lines before depth.
        enqueue(new Job(new EngineStarter(this, fen, lines, depth), requests.incrementAndGet()));
    }

    public void stop() {
        requests.incrementAndGet();
        discardResults();
        enqueue(new Job(new EngineTask(this, 1), 0));
    }

    public synchronized void sendCommand(String command) throws IOException {
        BufferedWriter out = writer;
        if (out == null) {
            throw new IOException("Stockfish is not running.");
        }
        out.write(command);
        out.write('\n');
        out.flush();
    }

    /** Reads until a line starting with token; false when the output ends first. */
    public boolean waitForLine(String token) throws IOException {
        BufferedReader in = reader;
        if (in == null) {
            return false;
        }
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().startsWith(token)) {
                return true;
            }
        }
        return false;
    }

    public static String errorMessageFor(Exception e) {
        String message = e.getMessage();
        String text = message == null ? "" : message;
        // EngineStarter's own texts; EngineCallback matches these words.
        if (text.contains("UCI startup") || text.contains("device ABI")) {
            return text;
        }
        String lower = text.toLowerCase(Locale.US);
        if (lower.contains("error=8") || lower.contains("exec format error")) {
            // The binary is for another ABI, e.g. the ARM64 engine on an x86 emulator.
            return "Stockfish cannot run on this device ABI (" + text + ").";
        }
        if (e instanceof SecurityException || (e instanceof IOException && (lower.contains("cannot run program")
                || lower.contains("error=13") || lower.contains("permission denied") || lower.contains("no such file")))) {
            return "Stockfish could not start: the engine binary is missing or blocked on this device.";
        }
        if (e instanceof IOException) {
            // A write to an engine that has exited, e.g. "Broken pipe".
            return text.isEmpty() ? "Stockfish stopped unexpectedly." : "Stockfish stopped unexpectedly (" + text + ").";
        }
        return text.trim().isEmpty() ? "Stockfish failed to run." : text;
    }

    /** Called on the reader thread with every line of engine output. */
    public void parseInfoLine(String line) {
        if (line == null) {
            return;
        }
        String[] tokens = line.trim().split("\\s+");
        boolean bestMove = tokens[0].equals("bestmove");
        if (!bestMove && (!tokens[0].equals("info") || tokens.length < 2 || tokens[1].equals("string"))) {
            return;
        }
        // Snapshot the search this line is read against; stop() clears fen until the next search.
        int generation = searchGeneration;
        String currentFen = fen;
        if (currentFen == null) {
            return;
        }
        ChessPosition position = rootFor(currentFen);
        if (generation != trackedGeneration) {
            trackedGeneration = generation;
            completeDepth = 0;
            unposted = false;
        }
        if (bestMove) {
            // The last lines may still be unposted because of the throttle. A bestmove that is not
            // legal here ends the previous search. "(none)" ends a search on a mate or stalemate,
            // which has no pv lines, so an empty list is posted.
            if (position == null) {
                return;
            }
            Move best = tokens.length > 1 ? ScreenViews.parseUciMove(tokens[1]) : null;
            boolean ended = best != null ? position.isLegalMove(best) : rootMoveCount == 0;
            if (ended && (unposted || rootMoveCount == 0)) {
                postLines(generation);
            }
            return;
        }

        int depth = 0;
        int pvIndex = 1;
        Integer cp = null;
        Integer mate = null;
        int pvStart = -1;
        for (int i = 1; i < tokens.length && pvStart < 0; i++) {
            switch (tokens[i]) {
                case "currmove":
                    return;
                case "depth":
                    depth = intAt(tokens, ++i, 0);
                    break;
                case "multipv":
                    pvIndex = intAt(tokens, ++i, 1);
                    break;
                case "score":
                    if (i + 2 < tokens.length) {
                        if (tokens[i + 1].equals("cp")) {
                            cp = intAt(tokens, i + 2, 0);
                        } else if (tokens[i + 1].equals("mate")) {
                            mate = intAt(tokens, i + 2, 0);
                        }
                        i += 2;
                    }
                    break;
                case "pv":
                    pvStart = i + 1;
                    break;
                default:
                    break;
            }
        }
        if (pvStart < 0 || pvStart >= tokens.length || (cp == null && mate == null) || pvIndex < 1 || pvIndex > multiPvCount) {
            return;
        }
        // UCI scores are from the side to move. cp and mate stay that way (EvalBarView flips them
        // with whiteToMove); whiteScore is White's view.
        boolean whiteToMove = position != null ? position.whiteToMove : fenWhiteToMove;
        String pvSan = "";
        if (position != null) {
            pvSan = sanLine(position, tokens, pvStart);
            // A first move that is illegal here belongs to the search this one replaced.
            if (pvSan.isEmpty()) {
                return;
            }
        }
        EvalLine evalLine = new EvalLine(pvIndex, cp, mate, depth, formatScore(cp, mate, whiteToMove), pvSan);
        if (generation != searchGeneration || !currentFen.equals(fen)) {
            return;
        }
        infoByPv.put(pvIndex, evalLine);
        unposted = true;

        // Post at most every POST_INTERVAL_MS, but always once a depth has all its lines, so
        // every completed depth is shown as one consistent set.
        int expected = position != null ? Math.min(multiPvCount, rootMoveCount) : multiPvCount;
        boolean complete = false;
        if (depth > completeDepth) {
            int atDepth = 0;
            for (EvalLine value : infoByPv.values()) {
                if (value.depth == depth) {
                    atDepth++;
                }
            }
            complete = atDepth >= expected;
        }
        long last = lastPostTime;
        if (complete || last == 0L || nowMillis() - last >= POST_INTERVAL_MS) {
            if (complete) {
                completeDepth = depth;
            }
            postLines(generation);
        }
    }

    private void postLines(int generation) {
        ArrayList<EvalLine> lines = new ArrayList<>(infoByPv.values());
        Collections.sort(lines, new PathComparator(1));
        lastPostTime = nowMillis();
        unposted = false;
        mainHandler.post(new UpdateDownloadTask(generation, this, lines));
    }

    // Lines already posted are dropped (new generation), and output read from now on is ignored
    // until EngineStarter sets fen for the next search.
    private void discardResults() {
        searchGeneration++;
        fen = null;
    }

    private ChessPosition rootFor(String currentFen) {
        if (!currentFen.equals(rootFen)) {
            root = ScreenViews.parseFen(currentFen);
            rootMoveCount = root == null ? 0 : root.legalMoves().size();
            rootFen = currentFen;
        }
        return root;
    }

    /** "12. Nf3 Nc6 13. Bb5", or "12... Nc6 13. Bb5" when Black starts; ends at the first bad move. */
    private static String sanLine(ChessPosition start, String[] tokens, int from) {
        StringBuilder sb = new StringBuilder();
        ChessPosition position = start;
        int moveNumber = Math.max(1, start.fullmoveNumber);
        for (int i = from; i < tokens.length && i - from < MAX_PV_PLIES; i++) {
            Move move = ScreenViews.parseUciMove(tokens[i]);
            if (move == null || !position.isLegalMove(move)) {
                break;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (position.whiteToMove) {
                sb.append(moveNumber).append(". ");
            } else if (i == from) {
                sb.append(moveNumber).append("... ");
            }
            sb.append(position.toSan(move));
            if (!position.whiteToMove) {
                moveNumber++;
            }
            position = position.applyMove(move);
        }
        return sb.toString();
    }

    /** "+0.35", "-1.20", "0.00", "#3", "#-2", from White's view. */
    private static String formatScore(Integer cp, Integer mate, boolean whiteToMove) {
        if (mate != null) {
            return "#" + (whiteToMove ? mate : -mate);
        }
        int score = whiteToMove ? cp : -cp;
        return score == 0 ? "0.00" : String.format(Locale.US, "%+.2f", score / 100.0d);
    }

    private static int intAt(String[] tokens, int index, int fallback) {
        if (index >= tokens.length) {
            return fallback;
        }
        try {
            return Integer.parseInt(tokens[index]);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long nowMillis() {
        return System.nanoTime() / 1000000L;
    }

    private void enqueue(Job job) {
        synchronized (jobs) {
            jobs.add(job);
            if (draining) {
                return;
            }
            draining = true;
        }
        try {
            activity.worker.execute(new Drain());
        } catch (RejectedExecutionException e) {
            // The activity is being destroyed and its worker is shut down.
            synchronized (jobs) {
                jobs.clear();
                draining = false;
            }
        }
    }

    /** An EngineStarter with its request number, or a stop (request 0). */
    private final class Job implements Runnable {
        final Runnable task;
        final int request;

        Job(Runnable task, int request) {
            this.task = task;
            this.request = request;
        }

        @Override
        public void run() {
            if (request == 0) {
                // Also ends unseen a search that began after stop() was called.
                discardResults();
            } else if (request != requests.get()) {
                // A later analyze or stop superseded this search before it started.
                return;
            }
            task.run();
        }
    }

    /** Runs the queued jobs one after another on a worker thread. */
    private final class Drain implements Runnable {
        @Override
        public void run() {
            while (true) {
                Job job;
                synchronized (jobs) {
                    job = jobs.poll();
                    if (job == null) {
                        draining = false;
                        return;
                    }
                }
                try {
                    job.run();
                } catch (RuntimeException ignored) {
                } catch (Error e) {
                    // The next enqueue starts a new drain for the jobs left behind.
                    synchronized (jobs) {
                        draining = false;
                    }
                    throw e;
                }
            }
        }
    }
}
