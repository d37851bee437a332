/*
 * Routes a switch toggle by kind. Kinds 0 and 1 save the engine_enabled or engine_eval_bar account
 * setting as a one-key JSON object. Any other kind restyles the Switch held in payload and passes
 * the new state, boxed as a Boolean, to target invoked as a Function1. Checked JSON exceptions
 * escape onCheckedChanged through rethrow without a throws clause.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * For kinds 0 and 1, target is a MainActivity and payload the token string. For any other
     * kind, target is a BoardEventHandler and payload the Switch.
     */
    public CheckedChangeListener(Object activity, Object shouldRun, int kind) {
        this.kind = kind;
        target = activity;
        payload = shouldRun;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            switch (kind) {
                case 0:
                    Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
                    // Turning the switch on sends {"engine_enabled":true}, and turning it off
                    // sends false.
                    JSONObject engineSetting = new JSONObject().put("engine_enabled", isChecked);
                    Intrinsics.checkNotNullExpressionValue(engineSetting, "put(...)");
                    ScreenViews.saveAccountSettings((MainActivity) target, (String) this.payload, engineSetting);
                    break;
                case 1:
                    Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
                    JSONObject evalBarSetting = new JSONObject().put("engine_eval_bar", isChecked);
                    Intrinsics.checkNotNullExpressionValue(evalBarSetting, "put(...)");
                    ScreenViews.saveAccountSettings((MainActivity) target, (String) payload, evalBarSetting);
                    break;
                default:
                    Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
                    // The switch is restyled before the callback runs, so its look already matches
                    // isChecked when target reacts.
                    GameScreen.styleSwitch((Switch) payload, isChecked);
                    Boolean value = isChecked;
                    ((Function1) target).invoke(value);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast throws the original object unchanged.
        throw (T) thrown;
    }
}
