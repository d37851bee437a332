package app.ui;

import kotlin.jvm.functions.Function0;
import com.andromeda1957.chessnative.MainActivity;
import kotlin.Unit;
import kotlin.collections.EmptyList;

import org.json.JSONObject;

/**
 * Actions for CastSession, chosen by mode. Several modes share one behaviour: 1 and 7, 2 and
 * 8, 3 and 5.
 */
public final class BoardAction implements Function0 {
    public final int mode;
    public final CastSession screen;

    public BoardAction(CastSession screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 0:
                    CastSession closingScreen = this.screen;
                    // Closing passes along a mode-3 action. Mode 3 runs onEnd. Modes 6 and 5 form
                    // the same pair.
                    closingScreen.close(new BoardAction(closingScreen, 3));
                    return Unit.INSTANCE;
                case 1:
                    this.screen.markStudied();
                    return Unit.INSTANCE;
                case 2:
                    this.screen.showEndSessionDialog();
                    return Unit.INSTANCE;
                case 3:
                    this.screen.onEnd.invoke();
                    return Unit.INSTANCE;
                case 4:
                    CastSession engineScreen = this.screen;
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
                                engineScreen.evalLines = EmptyList.INSTANCE;
                                engineScreen.updateEvalPanel(null);
                                engineScreen.updateEngineButton(false);
                            } else {
                                engineScreen.startEngine();
                            }
                        }
                    }
                    return Unit.INSTANCE;
                case 5:
                    this.screen.onEnd.invoke();
                    return Unit.INSTANCE;
                case 6:
                    CastSession endingScreen = this.screen;
                    endingScreen.close(new BoardAction(endingScreen, 5));
                    return Unit.INSTANCE;
                case 7:
                    this.screen.markStudied();
                    return Unit.INSTANCE;
                case 8:
                    this.screen.showEndSessionDialog();
                    return Unit.INSTANCE;
                case 9:
                    // Modes 9 to 12 step through the position: first, previous, next, last.
                    this.screen.navigate("first");
                    return Unit.INSTANCE;
                case 10:
                    this.screen.navigate("previous");
                    return Unit.INSTANCE;
                case 11:
                    this.screen.navigate("next");
                    return Unit.INSTANCE;
                case 12:
                    this.screen.navigate("last");
                    return Unit.INSTANCE;
                default:
                    CastSession flipScreen = this.screen;
                    // Any mode above 12, or below 0, flips the desktop board. enabled is toggled
                    // first, so the status text reflects the new state.
                    flipScreen.enabled = !flipScreen.enabled;
                    JSONObject command = new JSONObject().put("command", "flip");
                    CastSession.sendCommand(flipScreen, command, null, null, 14);
                    CastSession.postStatus(flipScreen, flipScreen.enabled ? "Desktop board flipped" : "Desktop board unflipped");
                    return Unit.INSTANCE;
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
