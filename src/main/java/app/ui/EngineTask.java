package app.ui;

import java.io.BufferedReader;

/**
 * Mode 0 is the engine output loop run on the reader thread. Any other mode sends a stop.
 */
public final class EngineTask implements Runnable {
    public final int mode;
    public final StockfishEngine engine;

    public EngineTask(StockfishEngine stockfishEngine, int mode) {
        this.mode = mode;
        this.engine = stockfishEngine;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Forwards engine output lines until the stream ends, the engine closes or reading fails.
                StockfishEngine stockfishEngine = this.engine;
                BufferedReader bufferedReader = stockfishEngine.reader;
                if (bufferedReader == null) {
                    return;
                }
                try {
                    while (true) {
                        // The loop ends as soon as the engine is closed.
                        if (stockfishEngine.closed) {
                            break;
                        }
                        // readLine blocks until a line arrives. It returns null once the process
                        // output ends.
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        stockfishEngine.parseInfoLine(line);
                    }
                } catch (Exception ignored) {
                }
                break;
            default:
                StockfishEngine stockfishEngine2 = this.engine;
                // started is set true only after a completed startup, so stop is sent only
                // to a launched engine that has not been closed. A failing write is ignored.
                if (stockfishEngine2.started && !stockfishEngine2.closed) {
                    try {
                        stockfishEngine2.sendCommand("stop");
                    } catch (Exception ignored) {
                    }
                }
                break;
        }
    }
}
