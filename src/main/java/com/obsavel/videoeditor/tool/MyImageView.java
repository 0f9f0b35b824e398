/*
 * Forces the view square, with height following width. A first pass takes default sizes from the
 * specs. It then remeasures with an exact spec equal to that width for both dimensions, and passes
 * the first-pass width and height to an optional listener.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

public class MyImageView extends ImageView {
    private OnMeasureListener onMeasureListener;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int childWidthSize = getMeasuredWidth();
        // 高度和宽度一样
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Example: a 120px-wide first pass yields 120x120. The listener still gets the pre-square
        // height.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        if (onMeasureListener != null)
            onMeasureListener.onMeasured(width, height);
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    public static interface OnMeasureListener {
        void onMeasured(int widthSize, int heightSize);
    }

}
