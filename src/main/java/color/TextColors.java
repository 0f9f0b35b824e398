/*
 * Builds a 36-entry hue table once, when the class loads, at full saturation and brightness.
 */
package color;

import android.graphics.Color;

/**
 * Text colours of the older projects, which stored a text colour as an index from 1 to 36:
 * 36 hues 10 degrees apart; index 0 is unused.
 */
public class TextColors {
    public static final int[] colors = new int[37];

    static {
        for (int i = 1; i <= 36; i++) {
            // Index 1 is hue 0 and index 36 is hue 350.
            colors[i] = Color.HSVToColor(new float[]{(i - 1) * 10f, 1f, 1f});
        }
    }
}
