/*
 * Calls a one-argument callback with a number derived from value. Kind 0 passes value minus one,
 * kind 1 passes value plus one, and any other kind passes value itself; with value 5 these are 4,
 * 6 and 5.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MoveStepAction implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final int value;

    /**
     * The argument order is callback, then value, then kind.
     */
    public MoveStepAction(Function1 callback, int i, int i2) {
        this.kind = i2;
        this.callback = callback;
        this.value = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.callback.invoke(Integer.valueOf(this.value - 1));
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(Integer.valueOf(this.value + 1));
                return Unit.INSTANCE;
            default:
                this.callback.invoke(Integer.valueOf(this.value));
                return Unit.INSTANCE;
        }
    }
}
