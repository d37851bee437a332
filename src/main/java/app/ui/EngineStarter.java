package app.ui;

import android.os.Build;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Launches the engine process on first use, then starts a search on fen.
 */
public final class EngineStarter implements Runnable {
    public final StockfishEngine engine;
    public final String fen;
    public final int lines;
    public final int depth;

    public EngineStarter(StockfishEngine stockfishEngine, String fen, int lines, int depth) {
        this.engine = stockfishEngine;
        this.fen = fen;
        this.lines = lines;
        this.depth = depth;
    }

    @Override
    public final void run() {
        StockfishEngine stockfishEngine = this.engine;
        // Once the engine is closed, the error is posted to the main handler and nothing
        // is sent.
        if (stockfishEngine.closed) {
            stockfishEngine.mainHandler.post(new ActionRunnable(stockfishEngine, "Stockfish has already been closed.", 5));
            return;
        }
        // started stays false until startup succeeds, so later runs reuse the process and go
        // straight to the search.
        if (!stockfishEngine.started) {
            try {
                String str = stockfishEngine.context.getApplicationInfo().nativeLibraryDir;
                File file = new File(str, "libstockfish.so");
                if (!file.exists()) {
                    String[] supportedAbis = Build.SUPPORTED_ABIS;
                    throw new IllegalStateException("Stockfish is not packaged for this device ABI (" + String.join(", ", supportedAbis) + ").");
                }
                // stderr is merged into stdout, so the single reader sees both streams and an
                // unread stderr pipe cannot stall the engine.
                Process processStart = new ProcessBuilder(file.getAbsolutePath()).redirectErrorStream(true).start();
                stockfishEngine.process = processStart;
                OutputStream outputStream = processStart.getOutputStream();
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, Charsets.UTF_8);
                stockfishEngine.writer = new BufferedWriter(outputStreamWriter, 8192);
                InputStream inputStream = processStart.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
                stockfishEngine.reader = new BufferedReader(inputStreamReader, 8192);
                stockfishEngine.sendCommand("uci");
                if (!stockfishEngine.waitForLine("uciok")) {
                    String[] supportedAbis2 = Build.SUPPORTED_ABIS;
                    throw new IllegalStateException("Stockfish did not finish UCI startup on this runtime (" + String.join(", ", supportedAbis2) + "). The bundled engine is ARM64; x86 emulators may install but cannot run it.");
                }
                // Under UCI, Hash is in megabytes.
                stockfishEngine.sendCommand("setoption name Threads value 2");
                stockfishEngine.sendCommand("setoption name Hash value 64");
                // The isready/readyok handshake confirms the options took effect before any
                // search.
                stockfishEngine.sendCommand("isready");
                if (!stockfishEngine.waitForLine("readyok")) {
                    throw new IllegalStateException("Stockfish was not ready.");
                }
                // This is set only after readyok. Any failure above leaves it false, so the next
                // run retries the launch.
                stockfishEngine.started = true;
                Thread thread = new Thread(new EngineTask(stockfishEngine, 0));
                // As a daemon, the reader thread does not keep the process alive.
                thread.setDaemon(true);
                thread.start();
                stockfishEngine.readerThread = thread;
            } catch (Exception e) {
                stockfishEngine.started = false;
                // A process that failed the handshake is destroyed, which also closes its streams.
                if (stockfishEngine.process != null) {
                    stockfishEngine.process.destroy();
                }
                String message = StockfishEngine.errorMessageFor(e);
                stockfishEngine.mainHandler.post(new ActionRunnable(stockfishEngine, message, 5));
                return;
            }
        }
        // This is incremented for every search request, including ones that reuse the running
        // process.
        stockfishEngine.searchGeneration++;
        stockfishEngine.fen = this.fen;
        // Split the FEN on whitespace; the second field tells whose turn it is.
        String trimmed = StringsKt.trim(this.fen).toString();
        Pattern pattern = Pattern.compile("\\s+");
        Matcher matcher = pattern.matcher(trimmed);
        List<String> fields;
        if (!matcher.find()) {
            fields = CollectionsKt.listOf(trimmed);
        } else {
            ArrayList<String> parts = new ArrayList<>(10);
            int start = 0;
            do {
                parts.add(trimmed.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            parts.add(trimmed.subSequence(start, trimmed.length()).toString());
            fields = parts;
        }
        // fenWhiteToMove is true unless the side-to-move field is "b". In
        // "8/8/8/8/8/8/8/8 b - - 0 1" the field is "b", so fenWhiteToMove becomes false.
        stockfishEngine.fenWhiteToMove = !Objects.equals(CollectionsKt.getOrNull(fields, 1), "b");
        stockfishEngine.multiPvCount = RangesKt.coerceIn(this.lines, 1, 5);
        // Results from the previous position are cleared before the new search begins.
        stockfishEngine.infoByPv.clear();
        stockfishEngine.lastPostTime = 0L;
        try {
            // The search in progress is stopped first, because UCI expects setoption and position
            // only while the engine is idle.
            stockfishEngine.sendCommand("stop");
            StringBuilder sb = new StringBuilder("setoption name MultiPV value ");
            sb.append(stockfishEngine.multiPvCount);
            stockfishEngine.sendCommand(sb.toString());
            stockfishEngine.sendCommand("ucinewgame");
            StringBuilder sb2 = new StringBuilder();
            sb2.append("position fen ");
            String str2 = this.fen;
            sb2.append(str2);
            stockfishEngine.sendCommand(sb2.toString());
            stockfishEngine.sendCommand("go depth " + RangesKt.coerceIn(this.depth, 8, 40));
        } catch (Exception e2) {
            // A failed write also resets started, so the next run relaunches the engine.
            stockfishEngine.started = false;
            String message2 = StockfishEngine.errorMessageFor(e2);
            stockfishEngine.mainHandler.post(new ActionRunnable(stockfishEngine, message2, 5));
        }
    }
}
