/*
 * Turns dp into pixels with the display density. dpToPx rounds to the nearest value, while dp2px
 * adds 0.5 and truncates. The two agree for positive values: 10 dp at density 1.5 gives 15 either
 * way.
 */
package app.common;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
