package app.ui;

import com.andromeda1957.chessnative.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/** Sign-in success: keeps the token and username, loads the account settings, then opens the account page. */
public final class LoginCallback implements Function1 {
    public final MainActivity activity;
    public final String username;
    public final boolean twoFactor;

    public LoginCallback(MainActivity activity, String username, boolean twoFactor) {
        this.activity = activity;
        this.username = username;
        this.twoFactor = twoFactor;
    }

    @Override
    public final Object invoke(Object obj) {
        JSONObject json = (JSONObject) obj;
        String token = json.optString("token");
        JSONObject user = json.optJSONObject("user");
        if (StringsKt.isBlank(token)) {
            ScreenViews.showSignIn(this.activity, "Sign-in response was incomplete.", this.username, this.twoFactor);
        } else {
            this.activity.getTokenStore().save(token, user != null ? user.optString("username", this.username) : this.username);
            ScreenViews.loadAccountSettings(this.activity, token, new ActivityNavTask(this.activity, 10));
        }
        return Unit.INSTANCE;
    }
}
