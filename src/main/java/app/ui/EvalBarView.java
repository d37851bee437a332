/*
 * Draws a vertical bar split into a dark top and a light bottom, where fraction is the light share
 * of the height. setFraction derives that share from a mate count or a score, seen from the side
 * given by whiteView, and then asks the view to redraw.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class EvalBarView extends View {
    public float fraction;
    public final Paint lightPaint;
    public final Paint darkPaint;

    public EvalBarView(Context context) {
        super(context);
        fraction = 0.5f;
        Intrinsics.checkNotNullParameter(context, "context");
        Paint lightPaint = new Paint(1);
        lightPaint.setColor(Color.rgb(245, 245, 245));
        this.lightPaint = lightPaint;
        Paint darkPaint = new Paint(1);
        darkPaint.setColor(Color.rgb(34, 38, 44));
        this.darkPaint = darkPaint;
    }

    public final void setFraction(Integer score, Integer mate, boolean whiteView) {
        float value;
        if (mate != null) {
            // A mate value is used before any score. A value of zero or more from the viewer's
            // side fills the bar light and a negative one empties it; mate -3 with whiteView false
            // becomes 3 and gives 1.0.
            value = (whiteView ? mate : -mate) >= 0 ? 1.0f : 0.0f;
        } else if (score != null) {
            // Score 0 gives 0.5, and score 400 gives tanh(1) times 0.5 plus 0.5, about 0.881,
            // before coerceIn clamps it to 0.03..0.97.
            value = RangesKt.coerceIn((float) (Math.tanh((whiteView ? score : -score) / 400.0d) * 0.5d + 0.5d), 0.03f, 0.97f);
        } else {
            // With neither value, the bar goes back to an even split.
            value = 0.5f;
        }
        fraction = value;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        // With fraction 0.881 on a 200-pixel view, splitY is about 23.8, so the dark part covers
        // the top 23.8 pixels.
        float splitY = getHeight() * (1.0f - fraction);
        canvas.drawRect(0.0f, 0.0f, getWidth(), splitY, darkPaint);
        canvas.drawRect(0.0f, splitY, getWidth(), getHeight(), lightPaint);
    }
}
