/*
 * Builds settings card rows and handles account and listing callbacks; the kind given at
 * construction selects what the one-argument invoke does. Kinds 0, 1 and 4 fill a SettingsPanel
 * with rows whose taps run further actions bound to the activity and serverUrl. Kinds 2 and 5 open
 * the imported or annotated game listing at the integer passed in, and kind 3 processes a
 * registration reply. The two-argument invoke always returns to the create-account screen with the
 * error message, carrying name and serverUrl along.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.andromeda1957.chessnative.MainActivity;
import com.andromeda1957.chessnative.R;

import org.json.JSONObject;

import auth.SecureTokenStore;

public final class SettingsCardBuilder implements Function1, Function2 {
    /**
     * Kind 4 and any value outside 0 through 5 share the paired-desktop branch.
     */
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
    public final Object invoke(Object obj) {
        Unit handledResult = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                SettingsPanel card = (SettingsPanel) obj;
                Intrinsics.checkNotNullParameter(card, "$this$card");
                // In kind 0 the sign-out row shows name as its subtitle, and both row taps go to
                // SettingsActionRunnable with serverUrl, as kinds 24 and 25.
                SettingsPanel.addSettingsRow(card, R.drawable.ic_settings, "Settings", "Board, pieces, engine, sounds, and updates", null, 0, 0, new SettingsActionRunnable(this.activity, this.serverUrl, 24), 248);
                SettingsPanel.addSettingsRow(card, R.drawable.ic_login, "Sign out", this.name, null, Palette.textDim, 0, new SettingsActionRunnable(this.activity, this.serverUrl, 25), 232);
                return handledResult;
            case 1:
                SettingsPanel card2 = (SettingsPanel) obj;
                Intrinsics.checkNotNullParameter(card2, "$this$card");
                // In kind 1 name is shown as the move sounds row's value. The volume row shows the
                // activity's soundVolume followed by a percent sign, so 80 becomes "80%".
                SettingsPanel.addSettingsRow(card2, R.drawable.ic_settings, "Move sounds", "Same sound sets as the web board", this.name, 0, 0, new SettingsActionRunnable(this.activity, this.serverUrl, 26), 240);
                SettingsPanel.addSettingsRow(card2, R.drawable.ic_lines, "Volume", "Move sounds and speech", this.activity.soundVolume + "%", 0, 0, new SettingsActionRunnable(this.activity, this.serverUrl, 27), 176);
                return handledResult;
            case 2:
                int intValue = (Integer) obj;
                ScreenViews.showImportedGames(this.activity, this.name, this.serverUrl, intValue);
                return handledResult;
            case 3:
                JSONObject json = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(json, "json");
                String token = json.optString("token");
                JSONObject optJSONObject = json.optJSONObject("user");
                Intrinsics.checkNotNull(token);
                // A reply that lacks a non-blank token or a user object counts as incomplete. It
                // returns to the create-account form with name and serverUrl kept, and nothing is
                // saved.
                if (StringsKt.isBlank(token) || optJSONObject == null) {
                    ScreenViews.showCreateAccount(this.activity, "Registration response was incomplete.", this.name, this.serverUrl);
                } else {
                    SecureTokenStore tokenStore = this.activity.getTokenStore();
                    // The saved username falls back to name when the user object has no username.
                    // Once it is saved, account settings load with the token and MenuAction kind 0
                    // runs after them.
                    String optString2 = optJSONObject.optString("username", this.name);
                    Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
                    tokenStore.save(token, optString2);
                    ScreenViews.loadAccountSettings(this.activity, token, new MenuAction(this.activity, 0));
                }
                return handledResult;
            case 4:
            default:
                SettingsPanel card3 = (SettingsPanel) obj;
                Intrinsics.checkNotNullParameter(card3, "$this$card");
                // The badge shows only the first eight characters of name, or all of it when
                // shorter, and this row has no tap action.
                SettingsPanel.addSettingsRow(card3, R.drawable.ic_check_badge, "Desktop paired", "Send games from any game or analysis board", StringsKt.take(this.name, 8), 0, 0, null, 432);
                SettingsPanel.addSettingsRow(card3, R.drawable.ic_cast, "Return to remote", "Resume this desktop session", null, 0, 0, new ConfigAction(this.activity, this.serverUrl, this.name, 7), 248);
                // Unpair is drawn with Palette.magenta in both colour arguments and runs
                // ActivityAction kind 6 with serverUrl.
                SettingsPanel.addSettingsRow(card3, R.drawable.ic_login, "Unpair", "Stop sending to this browser", null, Palette.magenta, Palette.magenta, new ActivityAction(this.activity, this.serverUrl, 6), 200);
                return handledResult;
            case 5:
                int intValue2 = (Integer) obj;
                ScreenViews.showAnnotatedGames(this.activity, this.name, this.serverUrl, intValue2);
                return handledResult;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String message = (String) obj;
        Intrinsics.checkNotNullParameter(message, "message");
        ScreenViews.showCreateAccount(this.activity, message, this.name, this.serverUrl);
        return Unit.INSTANCE;
    }

    /**
     * Sets the same fields as the other constructor; only the order of the first two parameters
     * differs.
     */
    public SettingsCardBuilder(String str, MainActivity mainActivity, String serverUrl, int authMode) {
        this.kind = authMode;
        this.name = str;
        this.activity = mainActivity;
        this.serverUrl = serverUrl;
    }
}
