/*
 * Runs a Callable on a pool of high-priority worker threads and waits for its result up to a
 * timeout, so the caller's wait is bounded. getInstance lazily builds one shared manager.
 * acquireThread picks an idle worker or the least loaded one, and adds a worker when all are busy.
 * runOnAnrThread hands the task to that worker. A repeating task on the main looper calls
 * cleanupIdleThreads every CHECK_INTERVAL_MS; once the pool has more than three workers, it drops
 * dead or stuck ones and quits them outside the lock.
 */
package app.runtime;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class AnrAvoidManager {
    private  static String TAG = "anr_avoid";

    /**
     * Period of the cleanup pass, and also the time a worker may spend in one task before
     * cleanupIdleThreads treats it as stuck.
     */
    private static  int CHECK_INTERVAL_MS = 10000;

    /**
     * Guards threads: acquireThread and cleanupIdleThreads read and change the list only while
     * holding it.
     */
    private  Object lock = new Object();
    private  ArrayList<AnrAvoidThread> threads = new ArrayList<>();

    public AnrAvoidManager() {
        handler = new Handler(Looper.getMainLooper());
        // Schedules the first cleanup pass on the main looper; cleanupTask then reposts itself for
        // as long as handler is non-null.
        handler.postDelayed(cleanupTask, CHECK_INTERVAL_MS);
    }

    private static AnrAvoidManager instance = null;

    private Handler handler = null;
    private Runnable cleanupTask = new Runnable() {

        @Override
        public void run() {
            cleanupIdleThreads();
            if (handler != null)
                handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    /**
     * Scores each live, busy worker as pending * 10 + running ms and keeps the lowest. A worker
     * with 3 queued tasks that has run 200 ms scores 3200 and beats one with 1 queued task running
     * 5000 ms, which scores 5010. An idle worker is taken at once and ends the scan.
     */
    private AnrAvoidThread acquireThread() {
        synchronized (lock) {

            AnrAvoidThread bestThread = null;
            long pendingCount=0;
            long runningDuration=0;
            for (AnrAvoidThread thread : threads) {
                if (thread.isThreadDead()) {
                    continue;
                }
                if(thread.isIdle()){
                    bestThread = thread;
                    pendingCount=0;
                    runningDuration=0;
                    break;
                }

                if (bestThread == null) {
                    bestThread = thread;
                    pendingCount=thread.getPendingCount();
                    runningDuration=thread.getRunningDuration();
                    continue;
                }
                long threadPendingCount = thread.getPendingCount();
                long threadRunningDuration = thread.getRunningDuration();
                if( (threadPendingCount*10+threadRunningDuration) < (pendingCount*10 +runningDuration)){
                    bestThread = thread;
                    pendingCount=threadPendingCount;
                    runningDuration=threadRunningDuration;
                }

            }
            // A worker is added when no live worker exists, when the chosen one has been in one
            // task over 5000 ms, or when it has more than 5 queued tasks and the pool holds fewer
            // than 3 workers. Since && binds tighter than ||, the size check applies only to the
            // queue case.
            if (bestThread == null ||runningDuration>5*1000 ||pendingCount>5 && threads.size()<3 ) {
                bestThread = new AnrAvoidThread();
                threads.add(bestThread);
                Log.d(TAG, "create anr avoid thread, total " + threads.size() + " threads");
            }
            return bestThread;
        }
    }

    /**
     * The fast path returns without locking once the instance is set; the class lock keeps
     * concurrent first callers from each building a manager.
     */
    public static AnrAvoidManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AnrAvoidManager.class) {
            if (instance == null) {
                instance = new AnrAvoidManager();
            }
        }
        return instance;
    }


    /**
     * Returns the callable's result, or null when it fails or does not finish within timeoutMs. A
     * timed-out callable keeps running on its worker and raises that worker's score for later
     * picks.
     */
    public Object runOnAnrThread(Callable callable, long timeoutMs) {
        AnrAvoidThread anrAvoidThread = acquireThread();
        if(anrAvoidThread !=null){
            return  anrAvoidThread.runWithTimeout(callable,timeoutMs);
        }
        return  null;
    }


    /**
     * Nothing is removed while the pool has three or fewer workers, so those stay even when dead
     * or stuck. The quit calls run after the lock is released.
     */
    public void cleanupIdleThreads() {
        ArrayList<AnrAvoidThread> dList = null;
        synchronized (lock) {
            if (threads.size() <= 3) return;

            for (AnrAvoidThread thread : threads) {
                long runningDuration = thread.getRunningDuration();
                // A worker counts as stuck when its current task started more than 10000 ms ago;
                // idle workers report 0 and are kept.
                if (thread.isThreadDead() || runningDuration > CHECK_INTERVAL_MS) {
                    if (dList == null) {
                        dList = new ArrayList<>();
                    }
                    dList.add(thread);
                }
            }
            if (dList != null) {
                for (AnrAvoidThread thread : dList) {
                    threads.remove(thread);
                }
            }

        }
        if (dList != null)
        {
            Log.d(TAG, "quit "+ dList.size()+" anr threads");
            for (AnrAvoidThread thread : dList) {
                thread.quitThread();
            }
            dList.clear();
        }
    }

}
