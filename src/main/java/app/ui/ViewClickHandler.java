package app.ui;

import android.view.View;

/**
 * Every kind forwards the clicked view to handler unchanged. Kind only tells instances apart.
 */
public final class ViewClickHandler implements View.OnClickListener {
    public final int kind;
    public final B0.b handler;

    public ViewClickHandler(B0.b callback, int i) {
        this.kind = i;
        this.handler = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                C0.a_2.b(view);
                this.handler.c(view);
                break;
            case 1:
                C0.a_2.b(view);
                this.handler.c(view);
                break;
            default:
                C0.a_2.b(view);
                this.handler.c(view);
                break;
        }
    }
}
