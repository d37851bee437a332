package app.ui;

import android.view.View;

/**
 * Every kind runs the same action, and the clicked view is ignored. kind has no effect on
 * behaviour.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final B0.a_2 action;

    public ActionClickListener(B0.a_2 action, int i) {
        this.kind = i;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        B0.a_2 action = this.action;
        switch (this.kind) {
            case 0:
                action.a();
                return;
            case 1:
                action.a();
                return;
            case 2:
                action.a();
                return;
            case 3:
                action.a();
                return;
            case 4:
                action.a();
                return;
            case 5:
                action.a();
                return;
            case 6:
                action.a();
                return;
            case 7:
                action.a();
                return;
            case 8:
                action.a();
                return;
            case 9:
                action.a();
                return;
            case 10:
                action.a();
                return;
            case 11:
                action.a();
                return;
            default:
                action.a();
                return;
        }
    }
}
