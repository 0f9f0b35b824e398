/*
 * Callbacks keyed by view and SwipeDirection: one for a state change with an index and a time, and
 * one for updates that also carry a dy value.
 */
package ui;

import android.view.View;

public interface OnStateChangeListener {
    void onStateChanged(View view, SwipeDirection direction, int index, long time);

    void onStateUpdated(View view, SwipeDirection direction, int dy, int index, long time);
}
