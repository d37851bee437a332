/*
 * Adapts a one-argument callback into a click listener: every kind null-checks the clicked view
 * and passes it to the handler, so the kind value does not change the behaviour.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.view.View;

public final class ViewClickHandler implements View.OnClickListener {
    public final int kind;
    public final Function1 handler;

    public ViewClickHandler(Function1 callback, int i) {
        this.kind = i;
        this.handler = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // checkNotNull throws if the framework passes a null view, before the handler sees
                // it.
                Intrinsics.checkNotNull(view);
                this.handler.invoke(view);
                break;
            case 1:
                Intrinsics.checkNotNull(view);
                this.handler.invoke(view);
                break;
            default:
                Intrinsics.checkNotNull(view);
                this.handler.invoke(view);
                break;
        }
    }
}
