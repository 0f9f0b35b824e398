/*
 * Registers its receiver for screen-on and screen-off broadcasts inside the constructor, so every
 * instance listens from birth and must be stopped exactly once to unregister it. The listener may
 * be attached later; broadcasts that arrive before then are dropped.
 */
package com.obsavel.videoeditor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells a listener when the screen goes on or off, from construction until stop(). */
public class ScreenStateMonitor {
    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context context;
    private ScreenStateListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (listener == null) {
                return;
            }
            // The constant is the receiver of equals, so an intent with a null action matches
            // neither branch and is ignored.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            }
        }
    };

    /**
     * Unlike HomeKeyMonitor there is no start method: registration happens here, and stop is the
     * only way to end it.
     */
    public ScreenStateMonitor(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public void setScreenStateListener(ScreenStateListener listener) {
        this.listener = listener;
    }

    public void stop() {
        context.unregisterReceiver(receiver);
    }
}
