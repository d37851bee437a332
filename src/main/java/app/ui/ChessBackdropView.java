/*
 * Paints a decorative dark backdrop into a cached bitmap the size of the view and copies that
 * bitmap onto the canvas on each draw. The bitmap is rebuilt only when it is missing or the view
 * size has changed. setHomeMode and detaching recycle it and clear the field, so the next onDraw
 * renders it again. Every render lays down a vertical gradient and 48 faint dots. Home mode adds a
 * tilted elliptical halo, 160 spiral sparkles and a bright core. All positions come from fixed
 * integer formulas, so the same size always gives the same picture.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import com.andromeda1957.chessnative.MainActivity;
import kotlin.Triple;

import java.util.ArrayList;

public final class ChessBackdropView extends View {
    public Bitmap cache;
    public final Paint sparklePaint;
    /**
     * Starts true, so a new view draws the halo and sparkles until setHomeMode(false) is called.
     */
    public boolean homeMode = true;
    public final Paint backgroundPaint = new Paint(1);
    public final Paint glowPaint = new Paint(1);
    public final Paint haloPaint = new Paint(1);
    /**
     * Each triple holds an x fraction of the width, a y fraction of the height and a radius in
     * pixels.
     */
    public final ArrayList<Triple<Float, Float, Float>> blobs = new ArrayList<>(48);

    public ChessBackdropView(MainActivity activity) {
        super(activity);
        this.glowPaint.setColor(Color.argb(120, 232, 244, 255));
        this.haloPaint.setStyle(Paint.Style.FILL);
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.FILL);
        this.sparklePaint = paint;
        // Multipliers taken modulo 101 scatter the dots without randomness. For example, i = 1
        // gives x 0.37, y 0.64 and radius 0.98, and i = 0 gives x 0, y 0.11 and radius 0.7.
        for (int i = 0; i < 48; i++) {
            this.blobs.add(new Triple(Float.valueOf(((i * 37) % 101) / 100.0f), Float.valueOf((((i * 53) + 11) % 101) / 100.0f), Float.valueOf((((i * 17) % 4) * 0.28f) + 0.7f)));
        }
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        // Recycling frees the pixel memory while the view is detached. Nulling the field makes
        // onDraw create a new bitmap if the view is attached again.
        Bitmap bitmap = this.cache;
        if (bitmap != null) {
            bitmap.recycle();
        }
        this.cache = null;
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        // A zero width or height is skipped because Bitmap.createBitmap rejects non-positive
        // sizes.
        if (getWidth() > 0 && getHeight() > 0) {
            Bitmap bitmap = this.cache;
            // The backdrop is rendered once into a bitmap and redrawn only when the size changes.
            if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                // The old bitmap is recycled only after its replacement exists and before the
                // field is overwritten.
                Bitmap bitmap2 = this.cache;
                if (bitmap2 != null) {
                    bitmap2.recycle();
                }
                this.cache = bitmap;
                Canvas canvas2 = new Canvas(bitmap);
                Paint paint = this.backgroundPaint;
                int i = Palette.backgroundBlack;
                float height = (float) getHeight();
                if (height < 1.0f) {
                    height = 1.0f;
                }
                // The fill runs from the background color at the top, through a dark teal at 42%
                // of the height, and back to the same color at the bottom.
                paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, height, new int[]{Palette.backgroundBlack, Color.rgb(3, 14, 18), i}, new float[]{0.0f, 0.42f, 1.0f}, Shader.TileMode.CLAMP));
                canvas2.drawRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), paint);
                paint.setShader(null);
                for (Triple<Float, Float, Float> blob : this.blobs) {
                    float floatValue = blob.getFirst().floatValue();
                    float floatValue2 = blob.getSecond().floatValue();
                    float floatValue3 = blob.getThird().floatValue();
                    canvas2.drawCircle(getWidth() * floatValue, getHeight() * floatValue2, floatValue3, this.glowPaint);
                }
                if (this.homeMode) {
                    // The halo is centred at 64% of the width and 21% of the height, with a radius
                    // of 34% of the shorter side.
                    float width = getWidth() * 0.64f;
                    float height2 = getHeight() * 0.21f;
                    float min = Math.min(getWidth(), getHeight()) * 0.34f;
                    // Rotating by -18 degrees and squashing y to 0.36 about the centre turns every
                    // circle drawn before restore into a tilted ellipse, including the sparkles
                    // and the core.
                    canvas2.save();
                    canvas2.rotate(-18.0f, width, height2);
                    canvas2.scale(1.0f, 0.36f, width, height2);
                    Paint paint2 = this.haloPaint;
                    paint2.setShader(new RadialGradient(width, height2, min, new int[]{Color.argb(235, 255, 248, 236), Color.argb(130, 255, 212, 148), Color.argb(64, 100, 194, 255), Color.argb(0, 100, 194, 255)}, new float[]{0.0f, 0.12f, 0.58f, 1.0f}, Shader.TileMode.CLAMP));
                    canvas2.drawCircle(width, height2, min, paint2);
                    paint2.setShader(null);
                    // Sparkles scattered along two spiral arms.
                    for (int i2 = 0; i2 < 160; i2++) {
                        // f spreads the 160 indexes over 0 to 1. Even indexes start their arm at
                        // angle 0 and odd ones at pi, and each arm turns through 4.1 pi. A
                        // per-index jitter of at most 0.14 radians (50 × 0.0028) is added. The arm
                        // radius grows from 0.12 to 1.02 of min.
                        float f = ((i2 * 37) % 1000) / 999.0f;
                        double d = i2 % 2 == 0 ? 0.0d : 3.141592653589793d;
                        double d2 = (f * 3.141592653589793d * 4.1d) + d + (((i2 * 19) % 100) - 50) * 0.0028d;
                        float f2 = ((f * 0.9f) + 0.12f) * min;
                        float f3 = ((f * 0.07f) + 0.02f) * min;
                        float cos = ((((float) Math.cos(d2)) * f2) + width) + ((((i2 * 53) % 100) / 100.0f) - 0.5f) * f3;
                        float sin = (((float) Math.sin(d2)) * f2) + height2 + (((((i2 * 71) % 100) / 100.0f) - 0.5f) * f3);
                        int min2 = Math.min((i2 * 11) % 92 + 42, 142);
                        int i3;
                        // Index 0 modulo 7 gives a warm white, index 1 gives a pink, and the other
                        // five of every seven are blue.
                        switch (i2 % 7) {
                            case 0:
                                i3 = Color.argb(min2, 255, 232, 190);
                                break;
                            case 1:
                                i3 = Color.argb(min2, 255, 150, 178);
                                break;
                            default:
                                i3 = Color.argb(min2, 100, 194, 255);
                                break;
                        }
                        Paint paint3 = this.sparklePaint;
                        paint3.setColor(i3);
                        canvas2.drawCircle(cos, sin, (((i2 * 13) % 5) * 0.18f) + 0.8f, paint3);
                    }
                    // The core has 18% of the halo radius and fades from opaque white (-1) through
                    // amber to transparent (0).
                    paint2.setShader(new RadialGradient(width, height2, min * 0.18f, new int[]{-1, Color.argb(180, 255, 212, 148), 0}, new float[]{0.0f, 0.42f, 1.0f}, Shader.TileMode.CLAMP));
                    canvas2.drawCircle(width, height2, min * 0.18f, paint2);
                    paint2.setShader(null);
                    canvas2.restore();
                }
            }
            Intrinsics.checkNotNull(bitmap);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, (Paint) null);
        }
    }

    public final void setHomeMode(boolean homeMode) {
        // An unchanged mode returns early and keeps the cached picture. A changed mode discards
        // the cache and invalidates, so the next draw renders the new mode.
        if (this.homeMode == homeMode) {
            return;
        }
        this.homeMode = homeMode;
        Bitmap bitmap = this.cache;
        if (bitmap != null) {
            bitmap.recycle();
        }
        this.cache = null;
        invalidate();
    }
}
