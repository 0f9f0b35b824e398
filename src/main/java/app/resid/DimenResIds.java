/*
 * Gives four dimension resource ids short constant names for layout code; itemSpacing points at
 * sort_clip_item_spacing.
 */
package app.resid;

import com.obsavel.tapslide.R;

/**
 * Dimension ids under the names the code uses for them.
 */
public final class DimenResIds {

    public static final int clipOuterMargin = R.dimen.clip_outer_margin;
    public static final int clipInnerMargin = R.dimen.clip_inner_margin;
    public static final int clipDurationHeight = R.dimen.clip_duration_height;
    public static final int itemSpacing = R.dimen.sort_clip_item_spacing;

    private DimenResIds() {
    }
}
