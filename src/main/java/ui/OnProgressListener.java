/*
 * Callback reporting a view's progress as a duration, a length, whether the user caused it, and an
 * offset.
 */
package ui;

import android.view.View;

public interface OnProgressListener {
    void onProgress(View view, int duration, int length, boolean fromUser, long offset);
}
