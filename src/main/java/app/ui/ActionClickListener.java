/*
 * Adapts a Function0 into a View click listener: each click runs the stored action once, whatever
 * view was clicked. Every branch of onClick does the same call, including default for any kind
 * outside 0 to 11, so kind changes nothing about what a click does.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Function0 action;

    public ActionClickListener(Function0 action, int i) {
        this.kind = i;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // The action is read once and never null-checked, so a listener built with null throws on
        // its first click.
        Function0 action = this.action;
        switch (this.kind) {
            case 0:
                action.invoke();
                return;
            case 1:
                action.invoke();
                return;
            case 2:
                action.invoke();
                return;
            case 3:
                action.invoke();
                return;
            case 4:
                action.invoke();
                return;
            case 5:
                action.invoke();
                return;
            case 6:
                action.invoke();
                return;
            case 7:
                action.invoke();
                return;
            case 8:
                action.invoke();
                return;
            case 9:
                action.invoke();
                return;
            case 10:
                action.invoke();
                return;
            case 11:
                action.invoke();
                return;
            default:
                action.invoke();
                return;
        }
    }
}
