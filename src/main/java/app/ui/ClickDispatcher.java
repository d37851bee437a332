/*
 * Dispatches a click to one of four targets by kind: a PendingAction, the activity's back action,
 * the game screen's settings popup, or a ConfigAction for any other kind. Kinds 1 and 2 do nothing
 * when the back action or popup is null, because target is looked up at click time.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

import android.view.View;
import android.widget.PopupWindow;

import com.andromeda1957.chessnative.MainActivity;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((PendingAction) target).invoke();
                break;
            case 1:
                Function0 back = ((MainActivity) target).backAction;
                if (back != null) {
                    back.invoke();
                }
                break;
            case 2:
                PopupWindow popup = ((GameScreen) target).settingsPopup;
                if (popup != null) {
                    popup.dismiss();
                }
                break;
            default:
                ((ConfigAction) target).invoke();
        }
    }
}
