/*
 * Draws a two-by-two checkerboard swatch in the two given colors, with squares sized from the view
 * width.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.andromeda1957.chessnative.MainActivity;

public final class CheckerboardView extends View {
    public final int lightColor;
    public final int darkColor;
    public final Paint paint;

    public CheckerboardView(MainActivity activity, int lightColor, int darkColor) {
        super(activity);
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        paint = new Paint(1);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Cell size is half the width and is used for both axes, so a 100-pixel-wide view draws
        // four 50-pixel squares whatever its height.
        float cell = ((float)(getWidth())) / 2.0F;
        // Colors are listed row by row, so light fills the top-left and bottom-right squares and
        // dark fills the other diagonal.
        Integer[] colors = new Integer[]{lightColor, darkColor, darkColor, lightColor};
        int index = 0;
        int n = 0;
        while(n < 2) {
            int m = 0;
            while(m < 2) {
                Paint paint = this.paint;
                int i = (int)colors[index++];
                paint.setColor(i);
                float x0 = ((float)(m)) * cell;
                float y0 = ((float)(n)) * cell;
                float x1 = x0 + cell;
                float y1 = y0 + cell;
                float f = x1;
                canvas.drawRect(x0, y0, f, y1, paint);
                ++m;
            }
            ++n;
        }
    }
}
