/*
 * Callback that receives the view and the fling's x and y velocities and returns a boolean to the
 * caller.
 */
package ui;

import android.view.View;

public interface OnFlingListener {
    boolean onViewFling(View view, float velocityX, float velocityY);
}
