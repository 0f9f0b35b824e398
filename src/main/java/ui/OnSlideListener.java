/*
 * Callbacks for a slide: one when it starts, then scroll updates carrying an offset and x and y
 * values.
 */
package ui;

import android.view.View;

public interface OnSlideListener {
    void onViewStart(View view);

    void onViewScrolled(View view, float offset, int x, int y);
}
