/*
 * Callback pair for a trim handle: onDragging reports each move along with a type value, and
 * onDragEnd reports the final position.
 */
package wave;

import android.view.View;

/** Follows a trim handle; touchProgress is the handle's time (ms). */
public interface OnDragListener {
    void onDragEnd(View view, DragSelection dragView, int color, long touchProgress);

    void onDragging(View view, DragSelection dragView, int color, int type, long touchProgress);
}
