/*
 * A callback whose behaviour is chosen by the mode given at construction and which is bound to one
 * MainActivity. As a one-argument function it can fill a SettingsPanel with account, update, tool
 * or image-source rows, sign out, unpair a cast session, store a session id from a JSON response,
 * or format a debug log line. As a two-argument function it takes a message and an optional error
 * code and sends them to an info display, a short toast or the cast desktop screen. Each branch
 * casts its argument without checking, so callers must pair a mode with the argument type that
 * branch expects. The methods a and b return to the cast desktop screen with a status line.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.widget.Toast;

import com.andromeda1957.chessnative.MainActivity;
import com.andromeda1957.chessnative.R;

import java.util.Date;

import org.json.JSONObject;

public final class AccountActions implements Function2, Function1, c0.c_2, c0.e_2 {
    /**
     * Picks the branch in both invoke methods. A mode that a switch does not list falls to that
     * switch's default. For example, mode 13 makes the one-argument form treat its argument as a
     * SettingsPanel and makes the two-argument form show the message on the cast desktop.
     */
    public final int mode;

    public final MainActivity activity;

    public AccountActions(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public void a() {
        ScreenViews.showCastDesktop(this.activity, "QR scan cancelled.");
    }

    @Override
    public void b(Exception exc) {
        // getLocalizedMessage may return null, so a fixed prompt is used in its place and the cast
        // desktop screen never receives a null message.
        String localizedMessage = exc.getLocalizedMessage();
        if (localizedMessage == null) {
            localizedMessage = "QR scan failed. Enter the code manually.";
        }
        ScreenViews.showCastDesktop(this.activity, localizedMessage);
    }

    @Override
    public Object invoke(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 5: {
                SettingsPanel panel = (SettingsPanel) obj;
                // Each row's action is a MenuAction: mode 4 opens sign-in and mode 5 opens
                // create-account. The trailing 0, 0 and 248 are passed through unchanged to
                // addSettingsRow.
                SettingsPanel.addSettingsRow(panel, R.drawable.ic_login, "Sign in", "Sync your library and settings", null, 0, 0,
                        new MenuAction(mainActivity, 4), 248);
                SettingsPanel.addSettingsRow(panel, R.drawable.ic_collection, "Create account", "Save imports, collections, and preferences", null, 0, 0,
                        new MenuAction(mainActivity, 5), 248);
                return Unit.INSTANCE;
            }
            case 6: {
                SettingsPanel panel = (SettingsPanel) obj;
                // MenuAction mode 3 runs ScreenViews.checkForUpdate.
                SettingsPanel.addSettingsRow(panel, R.drawable.ic_refresh, "Check for update", "Download the latest Corvid Chess APK", null, 0, 0,
                        new MenuAction(mainActivity, 3), 248);
                return Unit.INSTANCE;
            }
            case 7: {
                SettingsPanel panel = (SettingsPanel) obj;
                // A raw resource id that serves as the icon for both the cast and the analysis
                // rows.
                Integer castIcon = 2130968598;
                String token = mainActivity.getTokenStore().getToken();
                String subtitle;
                // The subtitle has three outcomes. With no token, or a blank one, it asks the user
                // to sign in, whatever castSessionId holds. With a token and a non-blank
                // castSessionId it reads as paired. With a token but a null or blank session id it
                // offers QR or code pairing.
                if (token != null && !StringsKt.isBlank(token)) {
                    String sessionId = mainActivity.castSessionId;
                    subtitle = sessionId != null && !StringsKt.isBlank(sessionId) ? "Desktop paired \u00b7 tap to return"
                            : "Pair once with QR or code";
                } else {
                    subtitle = "Sign in to pair a browser";
                }
                // The rows' MenuAction modes are 6 (cast desktop), 7 (analysis board), 8 (scan
                // position) and 9 (the inline board editor).
                SettingsPanel.addSettingsRow(panel, castIcon, "Cast desktop", subtitle, null, 0, 0, new MenuAction(mainActivity, 6), 248);
                SettingsPanel.addSettingsRow(panel, castIcon, "Analysis board", "Set a position and run Stockfish", null, 0, 0,
                        new MenuAction(mainActivity, 7), 248);
                SettingsPanel.addSettingsRow(panel, R.drawable.ic_camera, "Scan position (experimental)", "Camera diagram to game or FEN", null, 0, 0,
                        new MenuAction(mainActivity, 8), 248);
                SettingsPanel.addSettingsRow(panel, R.drawable.ic_edit, "Board editor", "Build and explore a FEN position", null, 0, 0,
                        new MenuAction(mainActivity, 9), 248);
                return Unit.INSTANCE;
            }
            case 8:
                // The token is cleared before preferences are reset and the menu is shown. This is
                // the same sequence as two-argument mode 9 with a different status line.
                mainActivity.getTokenStore().clear();
                ScreenViews.resetPreferences(mainActivity);
                ScreenViews.showMenu(mainActivity, "Signed out.");
                return Unit.INSTANCE;
            case 16:
                // The stored session is cleared before the cast desktop screen is redrawn, so the
                // screen is built without the old pairing.
                ScreenViews.clearCastSession(mainActivity);
                ScreenViews.showCastDesktop(mainActivity, "Desktop unpaired.");
                return Unit.INSTANCE;
            case 17: {
                JSONObject response = (JSONObject) obj;
                // optString returns an empty string when session_id is absent. A missing id
                // therefore takes the blank branch and clears any old session instead of storing
                // an empty one.
                String sessionId = response.optString("session_id");
                if (StringsKt.isBlank(sessionId)) {
                    ScreenViews.clearCastSession(mainActivity);
                    ScreenViews.showCastDesktop(mainActivity, "Cast session did not return an id.");
                } else {
                    ScreenViews.setCastSession(mainActivity, sessionId);
                    ScreenViews.showCastDesktop(mainActivity, "Desktop paired.");
                }
                return Unit.INSTANCE;
            }
            case 19: {
                DebugLogEntry entry = (DebugLogEntry) obj;
                // Formats the entry as "<time> <category> <message>" using the activity's
                // logDateFormat, and returns the String itself rather than Unit.
                return mainActivity.logDateFormat.format(new Date(entry.timeMillis)) + " " + entry.category + " " + entry.message;
            }
            default: {
                SettingsPanel panel = (SettingsPanel) obj;
                // These are the fallback rows for every mode not listed above: camera capture
                // (ActivityNavTask 15) and saved-image choice (ActivityNavTask 16).
                SettingsPanel.addSettingsRow(panel, R.drawable.ic_camera, "Open camera", "Photograph a printed diagram", null, 0, 0,
                        new ActivityNavTask(mainActivity, 15), 248);
                SettingsPanel.addSettingsRow(panel, R.drawable.ic_image, "Choose image", "Use a saved photo or screenshot", null, 0, 0,
                        new ActivityNavTask(mainActivity, 16), 248);
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // obj is the message, which is cast to String and checked non-null in every branch. obj2
        // is an error code that may be null, and only modes 12 and 15 read it. Modes 0–4, 10 and
        // 11 all just pass the message to showInfo.
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 1:
                Intrinsics.checkNotNullParameter((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 2:
                Intrinsics.checkNotNullParameter((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 3:
                Intrinsics.checkNotNullParameter((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 4:
                Intrinsics.checkNotNullParameter((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 9:
                // The message is checked but not used. Mode 9 signs out on this device with its
                // own fixed status line.
                Intrinsics.checkNotNullParameter((String) obj, "_message");
                MainActivity mainActivity = this.activity;
                mainActivity.getTokenStore().clear();
                ScreenViews.resetPreferences(mainActivity);
                ScreenViews.showMenu(mainActivity, "Signed out locally.");
                break;
            case 10:
                Intrinsics.checkNotNullParameter((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 11:
                Intrinsics.checkNotNullParameter((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 12: {
                String str = (String) obj;
                String str2 = (String) obj2;
                Intrinsics.checkNotNullParameter(str, "message");
                MainActivity mainActivity2 = this.activity;
                // These error codes mean the paired desktop session no longer exists.
                if (str2 != null && (str2.equals("session_expired") || str2.equals("session_closed") || str2.equals("not_found"))) {
                    ScreenViews.clearCastSession(mainActivity2);
                    ScreenViews.showCastDesktop(mainActivity2, "Pair a desktop first.");
                } else {
                    // Any other code, including null, leaves the current screen in place and shows
                    // the message as a short toast (duration 0 is Toast.LENGTH_SHORT).
                    Toast.makeText(mainActivity2, str, 0).show();
                }
                break;
            }
            case 15: {
                String str = (String) obj;
                String str2 = (String) obj2;
                Intrinsics.checkNotNullParameter(str, "message");
                MainActivity mainActivity2 = this.activity;
                // This checks the same three ended-session codes as mode 12, but here both
                // outcomes move to the cast desktop screen. Only the text shown differs.
                if (str2 != null && (str2.equals("session_expired") || str2.equals("session_closed") || str2.equals("not_found"))) {
                    ScreenViews.clearCastSession(mainActivity2);
                    ScreenViews.showCastDesktop(mainActivity2, "That desktop session ended. Pair again to cast.");
                } else {
                    ScreenViews.showCastDesktop(mainActivity2, str);
                }
                break;
            }
            default:
                Intrinsics.checkNotNullParameter((String) obj, "message");
                // Unlisted modes show the message itself as the cast desktop status line.
                ScreenViews.showCastDesktop(this.activity, (String) obj);
                break;
        }
        // Every branch breaks to this point, so the two-argument form returns Unit in all modes.
        return Unit.INSTANCE;
    }
}
