/*
 * Builds a new, still unregistered VolumeObserver from the given handler, context, calculator and
 * listener.
 */
package audio.volume;

import android.content.Context;
import android.os.Handler;

public class VolumeObserverFactory {

    public VolumeObserver create(Handler handler, Context context, VolumeRatioCalculator calculator, VolumeListener listener) {
        return new VolumeObserver(handler, context, calculator, listener);
    }
}
