/*
 * Two-phase callback around a pinch: onScaleStart fires as it begins, and onScaleEnd carries the
 * resulting scale values.
 */
package wave;

import android.view.View;

/** Follows a pinch on the waveform; zoom is the number of samples the new scale shows. */
public interface OnWaveScaleListener {
    void onScaleStart(View view);

    void onScaleEnd(View view, float wave, int point, int zoom);
}
