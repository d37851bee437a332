package app.ui;

/**
 * Every kind runs inner and returns the same value. Kind only tells instances apart.
 */
public final class ActionCallback implements B0.a_2 {
    public final int kind;
    public final B0.a_2 inner;

    public ActionCallback(B0.a_2 action, int i) {
        this.kind = i;
        this.inner = action;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                this.inner.a();
                return v0.d_2.c;
            case 1:
                this.inner.a();
                return v0.d_2.c;
            case 2:
                this.inner.a();
                return v0.d_2.c;
            default:
                this.inner.a();
                return v0.d_2.c;
        }
    }
}
