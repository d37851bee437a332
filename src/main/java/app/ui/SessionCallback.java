package app.ui;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

/**
 * Loads account settings, then runs followUp whether the request succeeded or failed. The caller
 * continues either way.
 */
public final class SessionCallback implements B0.b, B0.c_2 {
    public final MainActivity activity;
    public final B0.a_2 followUp;

    public SessionCallback(MainActivity mainActivity, B0.a_2 action) {
        this.activity = mainActivity;
        this.followUp = action;
    }

    @Override
    public final Object c(Object obj) {
        v0.d_2 handledResult = v0.d_2.c;
        JSONObject json = (JSONObject) obj;
        C0.a_2.e(json, "json");
        // Settings are applied before followUp runs, so the follow-up sees them.
        ScreenViews.loadSettingsFromJson(this.activity, json);
        B0.a_2 action = this.followUp;
        if (action != null) {
            action.a();
        }
        return handledResult;
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        v0.d_2 handledResult = v0.d_2.c;
        String _message = (String) obj;
        C0.a_2.e(_message, "_message");
        String errorCode = (String) obj2;
        // An auth failure drops the stored token before followUp runs.
        if (C0.a_2.a(errorCode, "invalid_token") || C0.a_2.a(errorCode, "authentication_required")) {
            this.activity.getTokenStore().clear();
        }
        B0.a_2 action = this.followUp;
        // followUp may be null.
        if (action != null) {
            action.a();
        }
        return handledResult;
    }
}
