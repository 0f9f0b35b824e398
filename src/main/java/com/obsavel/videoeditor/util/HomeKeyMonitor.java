/*
 * Turns the system broadcast ACTION_CLOSE_SYSTEM_DIALOGS into listener calls, chosen by its
 * "reason" extra: "homekey" calls onHomePressed, "recentapps" calls onHomeLongPressed, and any
 * other reason is ignored. The receiver only runs between start and stop, and stop without a
 * matching start fails the way unregisterReceiver does for a receiver it does not hold.
 */
package com.obsavel.videoeditor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells a listener when the home key is pressed (or held) while the screen that started it runs. */
public class HomeKeyMonitor {
    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private HomeKeyListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts with no reason, or that arrive while no listener is set, are dropped.
            if (listener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                listener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeKeyMonitor(Context context) {
        this.context = context;
    }

    /**
     * The receiver reads this field on every broadcast, so the listener can be set, swapped or set
     * to null while the monitor runs.
     */
    public void setHomeKeyListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void start() {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_EXPORTED);
    }

    public void stop() {
        context.unregisterReceiver(receiver);
    }
}
