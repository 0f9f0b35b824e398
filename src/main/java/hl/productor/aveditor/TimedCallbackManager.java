/*
 * Fires one-shot listeners when a playback position reaches their trigger time. dispatch checks
 * each registered task's window and posts the matching ones to a worker thread named avloading,
 * created on first use; there each task fires at most once. The list is guarded by lock, so tasks
 * can be added and removed from other threads while dispatch scans it.
 */
package hl.productor.aveditor;

import java.util.ArrayList;

import app.runtime.SyncHandlerThread;

public class TimedCallbackManager {

    private Object lock = new Object();

    private ArrayList <TimelineTask> callbacks = new ArrayList<TimelineTask>();
    /**
     * Starts far from any real position so the first dispatch is not throttled, e.g. pts 0 gives
     * |-2000 - 0| = 2000, which is at least 300.
     */
    private long lastPts = -2000;
    private SyncHandlerThread workerQueue = null;

    private SyncHandlerThread getWorker() {
        if (workerQueue == null)
            workerQueue = new SyncHandlerThread("avloading");

        return workerQueue;
    }

    public interface TimelineListener {
        void onTriggered();
    }

    public TimedCallbackManager() {
    }

    public void addCallback(TimelineTask cb) {
        synchronized (lock) {
            callbacks.add(cb);
        }
    }

    public void dispatch(long pts) {
        // Throttle: positions within 300 of the last handled one are skipped, e.g. after 1000,
        // calls at 1200 or 800 do nothing and 1300 is handled.
        if (Math.abs(lastPts - pts) < 300)
            return;

        lastPts = pts;

        synchronized (lock) {
            for (final TimelineTask task: callbacks) {
                if (task.covers(pts)) {
                    getWorker().post(new Runnable() {
                        @Override
                        public void run() {
                            task.fire();
                        }
                    });
                }
            }
        }
    }

    public void removeAt(long key) {
        synchronized (lock) {
            for (TimelineTask task: callbacks) {
                if (task.key == key) {
                    callbacks.remove(task);
                    break;
                }
            }
        }
    }

    public void remove(TimelineTask task) {
        synchronized (lock) {
            callbacks.remove(task);
        }
    }

    public static class TimelineTask {
        private boolean fired = false;
        private long key = 0;
        private TimelineListener action;
        private long windowLength;
        private long triggerTime = 0;

        public TimelineTask(TimelineListener runnable, long timerKey, long trigger_time, long window) {
            action = runnable;
            key = timerKey;
            this.triggerTime = trigger_time;
            this.windowLength = window;
        }

        public boolean covers(long current) {
            if (!fired) {
                // Matches when the trigger lies in [current, current + window), e.g. trigger 5000
                // and window 500: current 4600 and 5000 match, 4500 and 5001 do not.
                if (current <= triggerTime && current + windowLength > triggerTime) {
                    return true;
                }
            }

            return false;
        }

        public void fire() {
            if (!fired) {
                fired = true;
                action.onTriggered();
            }
        }
    }
}
