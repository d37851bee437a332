/*
 * Defines the interface's shared color constants as packed ARGB ints built with
 * android.graphics.Color.
 */
package app.ui;

import android.graphics.Color;

public abstract class Palette {
    public static final int backgroundBlack = Color.rgb(2, 4, 8);
    /**
     * Holds the same value as backgroundBlack.
     */
    public static final int backgroundNavy = Color.rgb(2, 4, 8);
    public static final int surfaceDark = Color.rgb(6, 15, 26);
    public static final int surface = Color.rgb(8, 17, 29);
    public static final int panel = Color.rgb(19, 25, 28);
    public static final int panelAlt = Color.rgb(18, 25, 31);
    public static final int border = Color.rgb(44, 73, 87);
    public static final int borderBright = Color.rgb(23, 76, 96);
    /**
     * The accent color at alpha 42 of 255, used for faint fills such as dividers.
     */
    public static final int accentFaint = Color.argb(42, 0, 200, 255);
    public static final int accent = Color.rgb(0, 200, 255);
    /**
     * The fields from gold through textDim are assigned in the static block below.
     */
    public static final int gold;
    public static final int magenta;
    public static final int textPrimary;
    public static final int textMuted;
    public static final int textDim;

    static {
        Color.rgb(20, 88, 111);
        gold = Color.rgb(255, 201, 74);
        magenta = Color.rgb(255, 61, 242);
        textPrimary = Color.rgb(232, 244, 255);
        textMuted = Color.rgb(165, 190, 205);
        textDim = Color.rgb(116, 139, 154);
    }
}
