package app.ui;

import android.widget.Toast;

import com.andromeda1957.chessnative.MainActivity;

import java.util.Date;

import org.json.JSONObject;

public final class AccountActions implements B0.c_2, B0.b, c0.c_2, c0.e_2 {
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
        String localizedMessage = exc.getLocalizedMessage();
        if (localizedMessage == null) {
            localizedMessage = "QR scan failed. Enter the code manually.";
        }
        ScreenViews.showCastDesktop(this.activity, localizedMessage);
    }

    @Override
    public Object c(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 5: {
                SettingsPanel panel = (SettingsPanel) obj;
                SettingsPanel.addMenuRow(panel, 2130968620, "Sign in", "Sync your library and settings", null, 0, 0,
                        new MenuAction(mainActivity, 4), 248);
                SettingsPanel.addMenuRow(panel, 2130968609, "Create account", "Save imports, collections, and preferences", null, 0, 0,
                        new MenuAction(mainActivity, 5), 248);
                return v0.d_2.c;
            }
            case 6: {
                SettingsPanel panel = (SettingsPanel) obj;
                SettingsPanel.addMenuRow(panel, 2130968621, "Check for update", "Download the latest Corvid Chess APK", null, 0, 0,
                        new MenuAction(mainActivity, 3), 248);
                return v0.d_2.c;
            }
            case 7: {
                SettingsPanel panel = (SettingsPanel) obj;
                Integer castIcon = 2130968598;
                String token = mainActivity.getTokenStore().getToken();
                String subtitle;
                if (token != null && !F0.e_2.m(token)) {
                    String sessionId = mainActivity.castSessionId;
                    subtitle = sessionId != null && !F0.e_2.m(sessionId) ? "Desktop paired \u00b7 tap to return"
                            : "Pair once with QR or code";
                } else {
                    subtitle = "Sign in to pair a browser";
                }
                SettingsPanel.addMenuRow(panel, castIcon, "Cast desktop", subtitle, null, 0, 0, new MenuAction(mainActivity, 6), 248);
                SettingsPanel.addMenuRow(panel, castIcon, "Analysis board", "Set a position and run Stockfish", null, 0, 0,
                        new MenuAction(mainActivity, 7), 248);
                SettingsPanel.addMenuRow(panel, 2130968618, "Scan position (experimental)", "Camera diagram to game or FEN", null, 0, 0,
                        new MenuAction(mainActivity, 8), 248);
                SettingsPanel.addMenuRow(panel, 2130968611, "Board editor", "Build and explore a FEN position", null, 0, 0,
                        new MenuAction(mainActivity, 9), 248);
                return v0.d_2.c;
            }
            case 8:
                mainActivity.getTokenStore().clear();
                ScreenViews.resetPreferences(mainActivity);
                ScreenViews.showMenu(mainActivity, "Signed out.");
                return v0.d_2.c;
            case 16:
                ScreenViews.clearCastSession(mainActivity);
                ScreenViews.showCastDesktop(mainActivity, "Desktop unpaired.");
                return v0.d_2.c;
            case 17: {
                JSONObject response = (JSONObject) obj;
                String sessionId = response.optString("");
                if (F0.e_2.m(sessionId)) {
                    ScreenViews.clearCastSession(mainActivity);
                    ScreenViews.showCastDesktop(mainActivity, "Cast session did not return an id.");
                } else {
                    ScreenViews.setCastSession(mainActivity, sessionId);
                    ScreenViews.showCastDesktop(mainActivity, "Desktop paired.");
                }
                return v0.d_2.c;
            }
            case 19: {
                LogEntry entry = (LogEntry) obj;
                return mainActivity.logDateFormat.format(new Date(entry.timestamp)) + " " + entry.tag + " " + entry.message;
            }
            default: {
                SettingsPanel panel = (SettingsPanel) obj;
                SettingsPanel.addMenuRow(panel, 2130968618, "Open camera", "Photograph a printed diagram", null, 0, 0,
                        new ImageAction(mainActivity, 15), 248);
                SettingsPanel.addMenuRow(panel, 2130968615, "Choose image", "Use a saved photo or screenshot", null, 0, 0,
                        new ImageAction(mainActivity, 16), 248);
                return v0.d_2.c;
            }
        }
    }

    @Override
    public Object e(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                C0.a_2.e((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 1:
                C0.a_2.e((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 2:
                C0.a_2.e((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 3:
                C0.a_2.e((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 4:
                C0.a_2.e((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 9:
                C0.a_2.e((String) obj, "_message");
                MainActivity mainActivity = this.activity;
                mainActivity.getTokenStore().clear();
                ScreenViews.resetPreferences(mainActivity);
                ScreenViews.showMenu(mainActivity, "Signed out locally.");
                break;
            case 10:
                C0.a_2.e((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 11:
                C0.a_2.e((String) obj, "message");
                this.activity.showInfo((String) obj);
                break;
            case 12: {
                String str = (String) obj;
                String str2 = (String) obj2;
                C0.a_2.e(str, "message");
                MainActivity mainActivity2 = this.activity;
                // These error codes mean the paired desktop session no longer exists.
                if (str2 != null && (str2.equals("session_expired") || str2.equals("session_closed") || str2.equals("not_found"))) {
                    ScreenViews.clearCastSession(mainActivity2);
                    ScreenViews.showCastDesktop(mainActivity2, "Pair a desktop first.");
                } else {
                    Toast.makeText(mainActivity2, str, 0).show();
                }
                break;
            }
            case 15: {
                String str = (String) obj;
                String str2 = (String) obj2;
                C0.a_2.e(str, "message");
                MainActivity mainActivity2 = this.activity;
                if (str2 != null && (str2.equals("session_expired") || str2.equals("session_closed") || str2.equals("not_found"))) {
                    ScreenViews.clearCastSession(mainActivity2);
                    ScreenViews.showCastDesktop(mainActivity2, "That desktop session ended. Pair again to cast.");
                } else {
                    ScreenViews.showCastDesktop(mainActivity2, str);
                }
                break;
            }
            default:
                C0.a_2.e((String) obj, "message");
                ScreenViews.showCastDesktop(this.activity, (String) obj);
                break;
        }
        return v0.d_2.c;
    }
}
