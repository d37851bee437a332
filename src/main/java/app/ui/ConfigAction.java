package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;
import com.andromeda1957.chessnative.MainActivity;
import kotlin.Unit;

import org.json.JSONObject;

import java.util.Objects;

/**
 * One Action type whose behaviour is chosen by mode. The meaning of first and second depends on
 * that mode.
 */
public final class ConfigAction implements Function0 {
    public final int mode;
    public final MainActivity activity;
    public final String first;
    public final String second;

    public ConfigAction(MainActivity mainActivity, String first, String second, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 0:
                    ScreenViews.showDebugLogs(this.activity, this.first, this.second);
                    return Unit.INSTANCE;
                case 1:
                    // Mode 1 differs from mode 0 only in clearing the debug log before showing it
                    // again.
                    this.activity.clearDebugLog();
                    ScreenViews.showDebugLogs(this.activity, this.first, this.second);
                    return Unit.INSTANCE;
                case 2:
                    // Modes 2 to 4 each save a single account setting key, using second as its
                    // value. first is passed through to the save call unchanged.
                    JSONObject boardTheme = new JSONObject().put("board_theme", this.second);
                    ScreenViews.saveAccountSettings(this.activity, this.first, boardTheme);
                    return Unit.INSTANCE;
                case 3:
                    JSONObject pieceSet = new JSONObject().put("piece_set", this.second);
                    ScreenViews.saveAccountSettings(this.activity, this.first, pieceSet);
                    return Unit.INSTANCE;
                case 4:
                    JSONObject soundSet = new JSONObject().put("sound_set", this.second);
                    ScreenViews.saveAccountSettings(this.activity, this.first, soundSet);
                    return Unit.INSTANCE;
                case 5:
                    MainActivity mainActivity = this.activity;
                    View view = mainActivity.messageView;
                    // messageView may be null. GONE (8) hides it without keeping its space.
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    CastMenuHandler deleteHandler = new CastMenuHandler(mainActivity, this.second, 5);
                    // Mode 5 sends a DELETE to the path in first. second goes both to the response
                    // handler and into the request.
                    mainActivity.sendRequest("DELETE", this.first, null, this.second, deleteHandler, new AccountActions(mainActivity, 4));
                    return Unit.INSTANCE;
                case 6:
                    String str = this.first;
                    // A null first throws here, before any screen is shown.
                    Objects.requireNonNull(str);
                    ScreenViews.showAnnotatedGames(this.activity, str, this.second, 1);
                    return Unit.INSTANCE;
                case 7:
                    MainActivity castActivity = this.activity;
                    // The reconnecting view is shown first, so it stays on screen while the GET is
                    // in flight.
                    ScreenViews.showCastDesktop(castActivity, "Reconnecting...");
                    String sessionId = this.second;
                    // A sessionId of "abc" gives "/cast/api/mobile/sessions/abc/".
                    String sessionPath = "/cast/api/mobile/sessions/" + sessionId + "/";
                    String token = this.first;
                    CastMenuHandler reconnectHandler = new CastMenuHandler(castActivity, token, 14);
                    castActivity.sendRequest("GET", sessionPath, null, token, reconnectHandler, new AccountActions(castActivity, 15));
                    return Unit.INSTANCE;
                case 8:
                    ScreenViews.showPlayers(this.activity, this.first, this.second);
                    return Unit.INSTANCE;
                case 9:
                    ScreenViews.showPlayers(this.activity, this.first, this.second);
                    return Unit.INSTANCE;
                case 10:
                    ScreenViews.showPlayers(this.activity, this.first, this.second);
                    return Unit.INSTANCE;
                case 11:
                    Objects.requireNonNull(this.second);
                    // Modes 8 to 11 and the default all show players. Only mode 11 first requires
                    // second to be non-null.
                    ScreenViews.showPlayers(this.activity, this.first, this.second);
                    return Unit.INSTANCE;
                default:
                    ScreenViews.showPlayers(this.activity, this.first, this.second);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions such as JSONException pass through unwrapped.
            // Returning its result lets this line end the method for the compiler.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
