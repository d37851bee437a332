package app.ui;

/**
 * Kind 0 passes value - 1, kind 1 passes value + 1, and other kinds pass value unchanged. No
 * bounds are checked, so 0 steps back to -1.
 */
public final class MoveStepAction implements B0.a_2 {
    public final int kind;
    public final B0.b callback;
    public final int value;

    public MoveStepAction(B0.b callback, int i, int i2) {
        this.kind = i2;
        this.callback = callback;
        this.value = i;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                this.callback.c(Integer.valueOf(this.value - 1));
                return v0.d_2.c;
            case 1:
                this.callback.c(Integer.valueOf(this.value + 1));
                return v0.d_2.c;
            default:
                this.callback.c(Integer.valueOf(this.value));
                return v0.d_2.c;
        }
    }
}
