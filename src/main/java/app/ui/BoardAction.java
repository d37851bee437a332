package app.ui;

import callbacks.Action;
import com.andromeda1957.chessnative.MainActivity;
import lists.EmptyItems;
import results.HandledResult;

import org.json.JSONObject;

/**
 * Actions for CastBoardScreen, chosen by mode. Several modes share one behaviour: 1 and 7, 2 and
 * 8, 3 and 5.
 */
public final class BoardAction implements Action {
    public final int mode;
    public final CastBoardScreen screen;

    public BoardAction(CastBoardScreen screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final Object call() {
        try {
            switch (this.mode) {
                case 0:
                    CastBoardScreen closingScreen = this.screen;
                    // Closing passes along a mode-3 action. Mode 3 runs onEnd. Modes 6 and 5 form
                    // the same pair.
                    closingScreen.close(new BoardAction(closingScreen, 3));
                    return HandledResult.INSTANCE;
                case 1:
                    this.screen.markStudied();
                    return HandledResult.INSTANCE;
                case 2:
                    this.screen.showEndSessionDialog();
                    return HandledResult.INSTANCE;
                case 3:
                    this.screen.onEnd.call();
                    return HandledResult.INSTANCE;
                case 4:
                    CastBoardScreen engineScreen = this.screen;
                    // The engine toggle does nothing unless this screen can control. If the engine
                    // is disabled in account settings, a status is shown and evalEnabled is left
                    // unchanged.
                    if (engineScreen.canControl()) {
                        MainActivity mainActivity = engineScreen.activity;
                        if (!mainActivity.engineEnabled) {
                            engineScreen.queueStatus("Stockfish is disabled in account settings.", Palette.magenta);
                        } else {
                            boolean wasEnabled = engineScreen.evalEnabled;
                            engineScreen.evalEnabled = !wasEnabled;
                            // Turning off stops the engine if one exists, then clears the lines,
                            // the eval panel and the button state. Turning on starts the engine.
                            if (wasEnabled) {
                                StockfishEngine stockfishEngine = mainActivity.engine;
                                if (stockfishEngine != null) {
                                    stockfishEngine.stop();
                                }
                                engineScreen.evalLines = EmptyItems.INSTANCE;
                                engineScreen.updateEvalPanel(null);
                                engineScreen.updateEngineButton(false);
                            } else {
                                engineScreen.startEngine();
                            }
                        }
                    }
                    return HandledResult.INSTANCE;
                case 5:
                    this.screen.onEnd.call();
                    return HandledResult.INSTANCE;
                case 6:
                    CastBoardScreen endingScreen = this.screen;
                    endingScreen.close(new BoardAction(endingScreen, 5));
                    return HandledResult.INSTANCE;
                case 7:
                    this.screen.markStudied();
                    return HandledResult.INSTANCE;
                case 8:
                    this.screen.showEndSessionDialog();
                    return HandledResult.INSTANCE;
                case 9:
                    // Modes 9 to 12 step through the position: first, previous, next, last.
                    this.screen.navigate("first");
                    return HandledResult.INSTANCE;
                case 10:
                    this.screen.navigate("previous");
                    return HandledResult.INSTANCE;
                case 11:
                    this.screen.navigate("next");
                    return HandledResult.INSTANCE;
                case 12:
                    this.screen.navigate("last");
                    return HandledResult.INSTANCE;
                default:
                    CastBoardScreen flipScreen = this.screen;
                    // Any mode above 12, or below 0, flips the desktop board. enabled is toggled
                    // first, so the status text reflects the new state.
                    flipScreen.enabled = !flipScreen.enabled;
                    JSONObject command = new JSONObject().put("command", "flip");
                    CastBoardScreen.sendCommand(flipScreen, command, null, null, 14);
                    CastBoardScreen.showStatus(flipScreen, flipScreen.enabled ? "Desktop board flipped" : "Desktop board unflipped");
                    return HandledResult.INSTANCE;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
