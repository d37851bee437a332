/*
 * Wraps a no-argument action as a Function0 whose invoke runs that action and returns Unit. The
 * kind value is stored, but every branch of invoke does the same thing, so any kind gives the same
 * result.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionCallback implements Function0 {
    public final int kind;
    public final Function0 inner;

    public ActionCallback(Function0 action, int i) {
        this.kind = i;
        this.inner = action;
    }

    @Override
    public final Object invoke() {
        // Each case, including default, runs inner once and returns Unit.INSTANCE, so an unknown
        // kind behaves like the listed ones.
        switch (this.kind) {
            case 0:
                this.inner.invoke();
                return Unit.INSTANCE;
            case 1:
                this.inner.invoke();
                return Unit.INSTANCE;
            case 2:
                this.inner.invoke();
                return Unit.INSTANCE;
            default:
                this.inner.invoke();
                return Unit.INSTANCE;
        }
    }
}
