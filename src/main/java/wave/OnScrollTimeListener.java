/*
 * Single-method callback that passes the view, its id and a line index along with the time.
 */
package wave;

import android.view.View;

/** Told the time (ms) under the play line; isCallbackPlayer is set when the user scrolled. */
public interface OnScrollTimeListener {
    void onScroll(View view, int viewId, int line, boolean isCallbackPlayer, long time);
}
