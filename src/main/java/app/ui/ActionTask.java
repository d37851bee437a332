/*
 * Bundles four GameScreen actions into one Function0, and the variant given at construction picks
 * which one runs: flip the board, send the game to a paired desktop, open an analysis board from
 * the starting position, or rebuild the screen. invoke reads the screen's fields (board, popups,
 * game data, activity, listener) each time it runs, not when the task is built, so it always sees
 * their latest values. Any Throwable, checked ones included, leaves invoke unchanged through
 * rethrow.
 */
package app.ui;

import android.widget.PopupWindow;
import android.widget.Toast;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ActionTask implements Function0 {
    /**
     * Selects the branch in invoke: 0, 1 and 2 pick specific actions, and any other value falls
     * through to rebuilding the UI.
     */
    public final int variant;
    public final GameScreen screen;

    public ActionTask(GameScreen screen, int variant) {
        this.variant = variant;
        this.screen = screen;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.variant) {
                case 0: {
                    GameScreen screen = this.screen;
                    BoardView boardView = screen.board;
                    // XOR with true toggles the orientation each call; invalidate then redraws the
                    // board, and the player labels are refreshed after the flip.
                    boardView.flipped ^= true;
                    boardView.invalidate();
                    screen.updatePlayerLabels();
                    return Unit.INSTANCE;
                }
                case 1: {
                    GameScreen screen = this.screen;
                    // The settings popup is closed first, if one is open, before any check, toast
                    // or request.
                    PopupWindow popupWindow = screen.settingsPopup;
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    JSONObject game = screen.gameData;
                    MainActivity activity = screen.activity;
                    GameTree gameTree = screen.game;
                    Function0 onDone = screen.listener;
                    String token = activity.getTokenStore().getAccessToken();
                    // Two preconditions are checked in order: a non-blank access token, then a
                    // non-blank cast session id. The first one that is missing shows its own
                    // prompt, and nothing is sent.
                    if (token == null || StringsKt.isBlank(token)) {
                        Toast.makeText(activity, "Sign in before sending to desktop.", 0).show();
                    } else {
                        String sessionId = activity.castSessionId;
                        if (sessionId == null || StringsKt.isBlank(sessionId)) {
                            ScreenViews.showCastDesktop(activity, "Pair a desktop first.");
                        } else {
                            JSONObject gameJson;
                            try {
                                // If building the payload throws, the message (or a fallback when
                                // it is null) is logged under CAST and a toast is shown. The
                                // action then returns without posting anything.
                                gameJson = ScreenViews.buildGameJson(game, gameTree);
                            } catch (Exception e) {
                                String message = e.getMessage();
                                if (message == null) {
                                    message = "Unknown error.";
                                }
                                activity.logEvent("CAST", "Failed to build cast payload: ".concat(message));
                                Toast.makeText(activity, "Could not send this game to desktop.", 0).show();
                                return Unit.INSTANCE;
                            }
                            // Example: a session id of abc gives the path
                            // /cast/api/mobile/sessions/abc/command/.
                            String path = "/cast/api/mobile/sessions/" + sessionId + "/command/";
                            JSONObject command = new JSONObject().put("command", "load_game").put("game", gameJson);
                            // The first callback receives the session id, token, game data, tree
                            // and the screen's listener. The second is AccountActions with variant
                            // 12, and postJson decides which one runs on the reply.
                            activity.postJson(path, command, token, new OpenRemoteCallback(activity, sessionId, token, game, gameTree, onDone, 0), new AccountActions(activity, 12));
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    GameScreen screen = this.screen;
                    BoardView boardView = screen.board;
                    // Clearing the move callback detaches this board's move handling before the
                    // analysis board is shown.
                    boardView.setOnMove(null);
                    MainActivity activity = screen.activity;
                    // The FEN is the standard starting position, so the analysis board opens fresh
                    // rather than from the current game. The screen's listener and subtitle are
                    // passed along.
                    ScreenViews.showAnalysisBoard(screen.listener, activity, "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", screen.screenSubtitle);
                    return Unit.INSTANCE;
                }
                default:
                    this.screen.buildUi();
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
