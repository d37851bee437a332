/*
 * Runs one of four dialog actions, chosen by variant: import a game's PGN into the account, end a
 * cast session with a coach email, load a typed FEN onto a board, or validate an edited position.
 * The three untyped fields change meaning with the variant, and each branch casts them to the
 * types it expects. The constructor used must match those casts. Checked exceptions such as
 * JSONException from building request bodies are rethrown unchanged.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class DialogActionTask implements Function0 {
    public final int variant;
    public final MainActivity activity;
    /**
     * Holds a GameScreen for variant 0, the input EditText for variants 1 and 2, and a BoardView
     * for variants 3 and above.
     */
    public final Object subject;
    /**
     * Holds the game JSONObject for 0, a one-slot PopupWindow array for 1, the BoardView for 2,
     * and the completion Function0 for 3 and above.
     */
    public final Object data;
    /**
     * Holds the access token for 0, the CastSession for 1, a one-slot PopupWindow array for 2, and
     * the FEN string for 3 and above.
     */
    public final Object extra;

    public DialogActionTask(MainActivity activity, GameScreen screen, JSONObject game, String token) {
        this.variant = 0;
        this.activity = activity;
        this.subject = screen;
        this.data = game;
        this.extra = token;
    }

    /**
     * The FEN goes into extra and the callback into data, matching the casts in the default
     * branch.
     */
    public DialogActionTask(MainActivity activity, BoardView boardView, String fen, Function0 onDone) {
        this.variant = 3;
        this.activity = activity;
        this.subject = boardView;
        this.extra = fen;
        this.data = onDone;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.variant) {
                case 0: {
                    MainActivity context = this.activity;
                    TextView textView = new TextView(context);
                    textView.setTextColor(Palette.textMuted);
                    textView.setTextSize(13.0f);
                    GameScreen gameScreen = (GameScreen) this.subject;
                    ViewGroup viewGroup = gameScreen.tabContent;
                    // Inserting at index 0 puts the status line above whatever the tab already
                    // shows.
                    viewGroup.addView(textView, 0);
                    TextView status = textView;
                    JSONObject game = (JSONObject) this.data;
                    String accessToken = (String) this.extra;
                    String pgn = game.optString("pgn");
                    // A missing pgn key gives an empty string from optString. That counts as
                    // blank, so the error is shown and nothing is posted.
                    if (StringsKt.isBlank(pgn)) {
                        textView.setText("This game did not include PGN text to import.");
                        textView.setTextColor(Palette.magenta);
                    } else {
                        textView.setText("Importing game to your account...");
                        textView.setTextColor(Palette.textMuted);
                        JSONObject body = new JSONObject().put("source", "pgn").put("visibility", "private").put("pgn", pgn);
                        // Both callbacks receive the same status TextView, so whichever one runs
                        // writes into the line added above.
                        context.postJson("/api/v1/account/imported-games/", body, accessToken, new ImportStatusCallback(status), new ImportStatusCallback(status));
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    MainActivity activity = this.activity;
                    String coachEmail = StringsKt.trim(((EditText) this.subject).getText().toString()).toString();
                    if (StringsKt.isBlank(coachEmail)) {
                        Toast.makeText(activity, "Enter a coach email or close only.", 0).show();
                    } else {
                        // The one-element array holds the popup reference. A null slot is skipped,
                        // and the popup closes only once a non-blank email is entered.
                        PopupWindow popupWindow = ((PopupWindow[]) this.data)[0];
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        // The end command asks the session to send an email to the given coach
                        // address, with confirmation already set, and to remember that address.
                        JSONObject command = new JSONObject().put("command", "end").put("send_email", true).put("confirm_send", true).put("coach_email", coachEmail).put("remember_coach_email", true);
                        CastSession controller = (CastSession) this.extra;
                        CastSession.sendCommand(controller, command, new CastSessionCallback(command, controller, 2), null, 12);
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    MainActivity activity = this.activity;
                    String fen = StringsKt.trim(((EditText) this.subject).getText().toString()).toString();
                    // The piece placement field must have eight ranks.
                    if (StringsKt.split(StringsKt.substringBefore(fen, ' ', fen), new char[]{'/'}, false, 0).size() != 8) {
                        // Example: the standard starting FEN splits into eight ranks and passes. A
                        // string with no space is split as a whole. Only the rank count is checked
                        // here; everything else is left to setFen.
                        Toast.makeText(activity, "Enter a valid FEN.", 0).show();
                    } else {
                        ((BoardView) this.data).setFen(fen);
                        // The popup is dismissed only after setFen returns, so a rejected entry
                        // leaves the dialog open for correction.
                        PopupWindow popupWindow = ((PopupWindow[]) this.extra)[0];
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                    return Unit.INSTANCE;
                }
                default:
                    // Variants 3 and above hand the board, FEN and completion callback to
                    // ScreenViews.validatePositionSetup.
                    ScreenViews.validatePositionSetup(this.activity, (BoardView) this.subject, (String) this.extra, (Function0) this.data);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * General constructor for variants 1 and 2, where subject is the text field. The caller must
     * pass data and extra in the types that variant casts them to.
     */
    public DialogActionTask(EditText input, MainActivity activity, Object data, Object extra, int variant) {
        this.variant = variant;
        this.subject = input;
        this.activity = activity;
        this.data = data;
        this.extra = extra;
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
