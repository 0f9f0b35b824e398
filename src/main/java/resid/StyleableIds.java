/*
 * Aliases of R.styleable entries: each int[] is the attribute set passed to
 * obtainStyledAttributes, and each int beside it indexes the TypedArray that call returns. An
 * index only fits its own set, so superGridViewNumColumns is read from an array obtained with
 * superGridView.
 */
package resid;

import com.obsavel.tapslide.R;

/**
 * Styleable ids under the names the code uses for them.
 */
public final class StyleableIds {

    public static final int[] superListView = R.styleable.superListView;
    public static final int superListViewMainLayout = R.styleable.superListView_superListMainLayout;
    public static final int[] superGridView = R.styleable.superGridView;
    public static final int superGridViewNumColumns = R.styleable.superGridView_superGridColumns;
    public static final int superGridViewVerticalSpacing = R.styleable.superGridView_superGridVerticalSpacing;
    public static final int superGridViewHorizontalSpacing = R.styleable.superGridView_superGridHorizontalSpacing;
    public static final int[] StoryBoard = R.styleable.StoryBoard;
    public static final int StoryBoard_heightRate = R.styleable.StoryBoard_heightRate;

    private StyleableIds() {
    }
}
