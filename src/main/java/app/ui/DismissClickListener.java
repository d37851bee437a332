/*
 * Click handler that closes one of a GameScreen's popups and then runs the given action. Variant 0
 * closes settingsPopup, and any other variant closes secondaryPopup. The popup field is read at
 * click time, and a null popup is skipped.
 */
package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import kotlin.jvm.functions.Function0;

public final class DismissClickListener implements View.OnClickListener {
    public final int variant;
    public final GameScreen screen;
    public final Function0 action;

    public DismissClickListener(GameScreen screen, Function0 action, int variant) {
        this.variant = variant;
        this.screen = screen;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                PopupWindow popupWindow = this.screen.settingsPopup;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The action runs after the dismissal step, and it runs even when no popup was
                // open.
                this.action.invoke();
                break;
            default:
                PopupWindow secondaryPopup = this.screen.secondaryPopup;
                if (secondaryPopup != null) {
                    secondaryPopup.dismiss();
                }
                this.action.invoke();
                break;
        }
    }
}
