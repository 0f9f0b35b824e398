/*
 * Draws a filled circle in one selectable color, sized from the view's padded area. onSizeChanged
 * computes the outer bounds inside the padding, an inner rectangle inset by one pixel, and a
 * PickerDrawable fitted to that rectangle. onDraw then fills a circle from the inner bounds with
 * the current color, and setColor or setBorderColor trigger a redraw.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import drawable.PickerDrawable;

public class ColorPickerOvalView extends View {

	private RectF outerBounds;
	private RectF innerBounds;

	private int borderColor = Color.WHITE;

	private float density = 1;
	private int color = Color.WHITE;
	private PickerDrawable drawable;
	private Paint borderPaint;
	private Paint fillPaint;

	public ColorPickerOvalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initPaints() {
		borderPaint = new Paint();
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		// Density scales the PickerDrawable size, for example 5 becomes 15 px at density 3.
		density = getContext().getResources().getDisplayMetrics().density;
	}

	private void initBounds() {
		// Insets each side by one pixel, so a 100x60 view with no padding gets inner bounds
		// 1,1,99,59.
		innerBounds = new RectF(
				outerBounds.left + 1,
				outerBounds.top + 1,
				outerBounds.right - 1,
				outerBounds.bottom - 1
		);
		drawable = new PickerDrawable((int) (5 * density));
		drawable.setBounds(
				Math.round(innerBounds.left),
				Math.round(innerBounds.top),
				Math.round(innerBounds.right),
				Math.round(innerBounds.bottom)
		);
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// innerBounds is only set in onSizeChanged, so drawing relies on a size change having
		// happened first.
		final RectF bounds = innerBounds;
		fillPaint.setColor(color);

		// Inner bounds 1,1,99,59 give width 98 and height 58, so the center is (49,29) and the
		// radius 29; the circle size follows the height.
		canvas.drawCircle(bounds.width() / 2f, bounds.height() / 2f, bounds.height() / 2f, fillPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes whatever the mode, so wrap_content receives all the space offered.
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		outerBounds = new RectF();
		outerBounds.left = getPaddingLeft();
		outerBounds.right = w - getPaddingRight();
		outerBounds.top = getPaddingTop();
		outerBounds.bottom = h - getPaddingBottom();

		initBounds();
	}


	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public ColorPickerOvalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}
}
