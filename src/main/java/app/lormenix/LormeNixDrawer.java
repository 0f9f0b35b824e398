/*
 * Draws a seek bar thumb as a ring around a filled disc. Each draw builds an annulus by
 * subtracting an inner circle, inset pixels smaller, from a circle of half the rectangle's height,
 * then paints the disc in the seek bar's current color, fills the ring with the fill color and
 * outlines it with the stroke color. The Paint and Path objects are kept as fields and reset per
 * call, and the thumb is always a square of the size given at construction.
 */
package app.lormenix;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.rtugeek.android.colorseekbar.BaseSeekBar;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

public class LormeNixDrawer implements SeekBarDrawer {

    private final Paint strokePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint ringPaint = new Paint();
    private int strokeColor = Color.BLACK, fillColor = Color.BLACK;
    private int strokeWidth;
    private final Path ringPath = new Path();
    private final Path innerPath = new Path();
    private int inset = 10;
    private int size;

    public LormeNixDrawer(final int sizeInPx, final int fillColor, final int strokeColor) {
        this.size = sizeInPx;
        this.strokeColor = strokeColor;
        strokePaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);

        strokePaint.setStyle(Paint.Style.STROKE);
        setStrokeColor(strokeColor);
        setFillColor(fillColor);
        setStrokeWidth(3);
    }

    @Override
    public void draw(final RectF rect, final BaseSeekBar thumb, final Canvas canvas) {
        float x = rect.centerX();
        float y = rect.centerY();
        ringPath.reset();
        innerPath.reset();

        // Other seek bar types leave the disc in its last color, black on a new drawer.
        if (thumb instanceof ColorSeekBar) {
            ringPaint.setColor(((ColorSeekBar) thumb).getColor());
        }

        float radius = rect.height() / 2;
        // Height 40 and inset 10 give an outer radius 20 and inner radius 10, a ring 10 px thick.
        float innerRadius = radius - inset;
        ringPath.addCircle(x, y, radius, Path.Direction.CW);
        innerPath.addCircle(x, y, innerRadius, Path.Direction.CW);
        ringPath.op(innerPath, Path.Op.DIFFERENCE);

        canvas.drawCircle(x, y, innerRadius, ringPaint);
        canvas.drawPath(ringPath, fillPaint);
        canvas.drawPath(ringPath, strokePaint);
    }

    @Override
    public int getWidth() {
        return size;
    }

    @Override
    public int getHeight() {
        return size;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        strokePaint.setColor(color);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(width);
    }

    public void setInset(int inset) {
        this.inset = inset;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
    }
}
