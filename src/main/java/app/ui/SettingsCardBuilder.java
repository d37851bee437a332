package app.ui;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

import auth.SecureTokenStore;

/**
 * Kind selects which card rows to add (0, 1, 4 and any unknown kind), an index choice (2, 5), or
 * the handling of a registration response (3). The two constructors differ only in argument order.
 */
public final class SettingsCardBuilder implements B0.b, B0.c_2 {
    public final int kind;
    public final MainActivity activity;
    public final String name;
    public final String serverUrl;

    public SettingsCardBuilder(MainActivity mainActivity, String str, String serverUrl, int authMode) {
        this.kind = authMode;
        this.activity = mainActivity;
        this.name = str;
        this.serverUrl = serverUrl;
    }

    @Override
    public final Object c(Object obj) {
        v0.d_2 handledResult = v0.d_2.c;
        switch (this.kind) {
            case 0:
                SettingsPanel card = (SettingsPanel) obj;
                C0.a_2.e(card, "$this$card");
                SettingsPanel.addTextRow(card, 2130968619, "Settings", "Board, pieces, engine, sounds, and updates", null, 0, 0, new SettingsActionRunnable(this.activity, this.serverUrl, 24), 248);
                SettingsPanel.addTextRow(card, 2130968620, "Sign out", this.name, null, Palette.textDim, 0, new SettingsActionRunnable(this.activity, this.serverUrl, 25), 232);
                return handledResult;
            case 1:
                SettingsPanel card2 = (SettingsPanel) obj;
                C0.a_2.e(card2, "$this$card");
                SettingsPanel.addTextRow(card2, 2130968619, "Move sounds", "Same sound sets as the web board", this.name, 0, 0, new SettingsActionRunnable(this.activity, this.serverUrl, 26), 240);
                SettingsPanel.addTextRow(card2, 2130968616, "Volume", "Move sounds and speech", this.activity.soundVolume + "%", 0, 0, new SettingsActionRunnable(this.activity, this.serverUrl, 27), 176);
                return handledResult;
            case 2:
                int intValue = (Integer) obj;
                ScreenViews.chooseIndex(this.activity, this.name, this.serverUrl, intValue);
                return handledResult;
            case 3:
                JSONObject json = (JSONObject) obj;
                C0.a_2.e(json, "json");
                String token = json.optString("token");
                JSONObject optJSONObject = json.optJSONObject("user");
                C0.a_2.b(token);
                // A response with no user object, or whose token fails this check, goes back to
                // the create-account form instead of saving anything.
                if (F0.e_2.m(token) || optJSONObject == null) {
                    ScreenViews.showCreateAccount(this.activity, "Registration response was incomplete.", this.name, this.serverUrl);
                } else {
                    SecureTokenStore tokenStore = this.activity.getTokenStore();
                    // When the server omits a username, the name that was entered is stored.
                    String optString2 = optJSONObject.optString("username", this.name);
                    C0.a_2.d(optString2, "optString(...)");
                    // The token is saved before the account settings load.
                    tokenStore.save(token, optString2);
                    ScreenViews.loadAccountSettings(this.activity, token, new ResultActivity(this.activity, 0));
                }
                return handledResult;
            case 4:
            // Kind 4 and any unlisted kind build the paired-desktop card.
            default:
                SettingsPanel card3 = (SettingsPanel) obj;
                C0.a_2.e(card3, "$this$card");
                SettingsPanel.addTextRow(card3, 2130968607, "Desktop paired", "Send games from any game or analysis board", F0.e_2.p(this.name, 8), 0, 0, null, 432);
                SettingsPanel.addTextRow(card3, 2130968598, "Return to remote", "Resume this desktop session", null, 0, 0, new ConfigAction(this.activity, this.serverUrl, this.name, 7), 248);
                // Unpair uses magenta for both colour arguments, unlike the other rows, which pass
                // 0.
                SettingsPanel.addTextRow(card3, 2130968620, "Unpair", "Stop sending to this browser", null, Palette.magenta, Palette.magenta, new ActivityAction(this.activity, this.serverUrl, 6), 200);
                return handledResult;
            case 5:
                int intValue2 = (Integer) obj;
                ScreenViews.pickIndex(this.activity, this.name, this.serverUrl, intValue2);
                return handledResult;
        }
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        String message = (String) obj;
        C0.a_2.e(message, "message");
        ScreenViews.showCreateAccount(this.activity, message, this.name, this.serverUrl);
        return v0.d_2.c;
    }

    public SettingsCardBuilder(String str, MainActivity mainActivity, String serverUrl, int authMode) {
        this.kind = authMode;
        this.name = str;
        this.activity = mainActivity;
        this.serverUrl = serverUrl;
    }
}
