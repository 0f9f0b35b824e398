/*
 * Extends AdPresenter with touch-event forwarding and a switch enabling or disabling touch.
 */
package ads.player;

import android.view.MotionEvent;

public interface AdTouchView extends AdPresenter {
    void dispatchTouch(MotionEvent event);

    void setTouchEnabled(final boolean enabled);
}
