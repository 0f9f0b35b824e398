/*
 * Contract for a thumb painter: draw into a given rectangle and report a fixed width and height.
 */
package app.lormenix;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.rtugeek.android.colorseekbar.BaseSeekBar;

public interface SeekBarDrawer {
    void draw(final RectF rect, final BaseSeekBar thumb, final Canvas canvas);

    int getWidth();

    int getHeight();
}
