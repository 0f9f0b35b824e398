/*
 * Aliases of R.color ids, several shared: theme_color backs both swipeColor1 and ACTIVE,
 * card_background both swipeColor3 and BACKGROUND, white both swipeColor4 and HIGHLIGHT, so
 * changing one resource changes each alias.
 */
package resid;

import com.obsavel.tapslide.R;

/**
 * Color ids under the names the code uses for them.
 */
public final class ColorRes {

    public static final int swipeColor1 = R.color.theme_color;
    public static final int swipeColor2 = R.color.colorPrimary;
    public static final int swipeColor3 = R.color.card_background;
    public static final int swipeColor4 = R.color.white;
    // trim bar: selected range, track, play head
    public static final int ACTIVE = R.color.theme_color;
    public static final int BACKGROUND = R.color.card_background;
    public static final int HIGHLIGHT = R.color.white;

    private ColorRes() {
    }
}
