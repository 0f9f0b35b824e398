/*
 * Callbacks for a tap on a view and for a move that carries a starting raw x and a pixel count.
 */
package ui;

import android.view.View;

public interface OnSwipeListener {
    void onViewTapped(View view);

    void onViewMoved(View view, float startRawX, int pixels);
}
