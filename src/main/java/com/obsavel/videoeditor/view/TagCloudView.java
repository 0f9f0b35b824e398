/*
 * setTags replaces all children with one padded TextView per string, each click reporting its
 * index, and onMeasure and onLayout then run the same left-to-right flow, so the positions match
 * the measured size. A child starts a new row only when the row already holds something and the
 * child would overflow the width. Each tag is measured to at most the full width, so a long tag
 * starts a row of its own.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tags laid out left to right, wrapping to a new row when a row is full.
 */
public class TagCloudView extends ViewGroup {

    /**
     * Read at click time, so it may be set before or after setTags.
     */
    private OnTagClickListener listener;

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnTagClickListener {
        void onTagClick(int position);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<String> tags, int backgroundRes) {
        removeAllViews();
        // 6 dp in pixels; at density 2 that is 12 px on the sides and 6 px above and below.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tags.size(); i++) {
            TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            tag.setBackgroundResource(backgroundRes);
            tag.setPadding(pad, pad / 2, pad, pad / 2);
            // Copied into an effectively final local so each lambda reports its own index.
            int position = i;
            tag.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTagClick(position);
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The height is unspecified, so every tag takes its natural height.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // The x > 0 test keeps an overflowing tag on the current row when it would be the
            // row's first.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The width is always the full spec size; the height, the last row's top plus its height,
        // is resolved against the spec.
        setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same wrapping rule as onMeasure; if the two differ, tags overlap or get cut off.
        // Width 300 with tags of 120, 120 and 100 px puts the first two on row 0 at x 0 and 120,
        // and the third on row 1, since 240 + 100 > 300.
        int width = r - l;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Coordinates are relative to this view and ignore its padding.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
