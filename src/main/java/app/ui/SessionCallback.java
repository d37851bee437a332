/*
 * Handles the outcome of a settings request. The one-argument form applies the settings found in
 * the JSON reply. The two-argument form takes an error message and an optional error code. Both
 * forms run the optional follow-up action last, so the caller continues whether the load succeeded
 * or failed.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

public final class SessionCallback implements Function1, Function2 {
    public final MainActivity activity;
    public final Function0 followUp;

    public SessionCallback(MainActivity mainActivity, Function0 action) {
        this.activity = mainActivity;
        this.followUp = action;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit handledResult = Unit.INSTANCE;
        JSONObject json = (JSONObject) obj;
        Intrinsics.checkNotNullParameter(json, "json");
        ScreenViews.loadSettingsFromJson(this.activity, json);
        Function0 action = this.followUp;
        if (action != null) {
            action.invoke();
        }
        return handledResult;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit handledResult = Unit.INSTANCE;
        String _message = (String) obj;
        Intrinsics.checkNotNullParameter(_message, "_message");
        String errorCode = (String) obj2;
        // Only the invalid_token and authentication_required codes clear the stored token. Any
        // other error, including a null code, keeps it, and the follow-up runs either way.
        if (Intrinsics.areEqual(errorCode, "invalid_token") || Intrinsics.areEqual(errorCode, "authentication_required")) {
            this.activity.getTokenStore().clear();
        }
        Function0 action = this.followUp;
        if (action != null) {
            action.invoke();
        }
        return handledResult;
    }
}
