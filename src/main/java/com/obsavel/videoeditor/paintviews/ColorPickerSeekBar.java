/*
 * Seek bar whose track is painted as a horizontal color gradient and whose range is 0 to 1791.
 * Each size change rebuilds the gradient across the measured width, so the colors span the current
 * track.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class ColorPickerSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {


    public interface OnColorSeekbarChangeListener {
    }


    protected ColorPickerSeekBar() {
        super(null);
    }

    public ColorPickerSeekBar(Context context) {
        super(context);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyGradient() {
        // Positions are null, so the eight opaque colors are spaced evenly from x 0 to the
        // measured width, and CLAMP extends the end colors beyond that.
        Shader shader = new LinearGradient(0, 0, getMeasuredWidth(), 0,
                new int[]{0xFF000000, 0xFF0000FF, 0xFF00FF00, 0xFF00FFFF,
                        0xFFFF0000, 0xFFFF00FF, 0xFFFFFF00, 0xFFFFFFFF},
                null, Shader.TileMode.CLAMP);
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(shader);
        setProgressDrawable(shape);
        setMax(1791);
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The measured width is known by now, which the gradient needs; before measuring it would
        // be zero.
        applyGradient();
    }

    public void setOnColorSeekbarChangeListener(OnColorSeekbarChangeListener seekbarListener) {
        // Sets the same maximum as applyGradient, so the range is in place before the first
        // layout.
        setMax(1791);

    }

   @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
