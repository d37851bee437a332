/*
 * Paints its text with a sliding horizontal gradient and redraws itself on each animation frame
 * while it is attached and shown. The gradient is created once per width, and only its local
 * matrix changes between frames.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.SystemClock;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import com.andromeda1957.chessnative.MainActivity;

public final class ShimmerTextView extends TextView {
    public int lastWidth;
    public final Matrix matrix;
    public LinearGradient shader;

    public ShimmerTextView(MainActivity activity) {
        super(activity);
        this.matrix = new Matrix();
        Intrinsics.checkNotNullParameter(activity, "context");
    }

    @Override // android.widget.TextView, android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        if (getWidth() > 0) {
            if (this.shader == null || this.lastWidth != getWidth()) {
                this.lastWidth = getWidth();
                // The gradient spans twice the width, and MIRROR tiling repeats it reversed, so
                // sliding it never exposes an unpainted edge.
                this.shader = new LinearGradient(0.0f, 0.0f, getWidth() * 2.0f, 0.0f, new int[]{Palette.textPrimary, Palette.accent, -1, Palette.gold, Palette.textPrimary}, new float[]{0.0f, 0.28f, 0.5f, 0.74f, 1.0f}, Shader.TileMode.MIRROR);
            }
            // The highlight sweeps across the text once every 5.5 seconds.
            float uptimeMillis = ((float) (SystemClock.uptimeMillis() % 5500L)) / 5500.0f;
            // The offset runs from minus the width to plus the width over each cycle. For example,
            // 2750 ms into a cycle gives phase 0.5 and an offset of 0.
            this.matrix.setTranslate(((uptimeMillis * ((float) getWidth())) * 2.0f) - ((float) getWidth()), 0.0f);
            LinearGradient linearGradient = this.shader;
            if (linearGradient != null) {
                linearGradient.setLocalMatrix(this.matrix);
            }
            getPaint().setShader(this.shader);
        }
        super.onDraw(canvas);
        // The shader is cleared after drawing so the paint is not left holding it.
        getPaint().setShader(null);
        // The next frame is scheduled only while the view is shown, so the loop stops once it is
        // hidden or detached.
        if (isAttachedToWindow() && isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
