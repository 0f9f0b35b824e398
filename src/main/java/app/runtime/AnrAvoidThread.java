/*
 * Wraps one HandlerThread that runs posted Callables in order, and makes the caller block on a
 * latch for the result up to a timeout. running, startTime and pendingCount are written by the
 * worker and the caller and read from other threads by the manager to judge load, so they are
 * volatile or atomic.
 */
package app.runtime;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class AnrAvoidThread {

    private HandlerThread thread = null;
    private Handler handler;
    private volatile boolean running = false;
    private volatile long startTime = 0;
    private final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Counter for thread names, changed only under the class lock in the constructor; the first
     * worker is named ANRAvoidThread1.
     */
    private static int threadCount = 1;

    public AnrAvoidThread() {
        synchronized (AnrAvoidThread.class) {
            thread = new HandlerThread("ANRAvoidThread" + threadCount, Process.THREAD_PRIORITY_URGENT_AUDIO);
            thread.start();
            handler = new Handler(thread.getLooper());
            threadCount++;
        }
    }


    public int getPendingCount() {
        return pendingCount.get();
    }

    /**
     * Milliseconds since the current task started, or 0 when no task is running.
     */
    public long getRunningDuration() {
        return running ? (System.currentTimeMillis() - startTime) : 0;
    }

    public Object runWithTimeout(final Callable callable, final long ms) {

        //是这个线程直接运行
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                return null;
            }
        }

        if (isThreadDead()) {
            return null;
        }

        class AnrResult {
            public Object value = null;
        }
        AnrResult anrResult = new AnrResult();

        class AnrError {
            Exception error = null;
        }
        AnrError anrError = new AnrError();
        CountDownLatch latch = new CountDownLatch(1);
        // Incremented before posting and decremented when the task starts, so the count covers
        // only tasks still waiting in the queue, not the running one.
        pendingCount.addAndGet(1);
        handler.post(new Runnable() {

            @Override
            public void run() {
                pendingCount.addAndGet(-1);
                startTime = System.currentTimeMillis();
                running = true;
                try {
                    anrResult.value = callable.call();
                } catch (Exception e) {
                    anrError.error = e;
                }

                latch.countDown();
                running = false;
            }
        });
        ;
        // The wait's outcome is not checked. After a timeout the method returns whatever value
        // holds at that moment, normally null, while the task may still finish later on the
        // worker.
        WaitUtils.awaitLatch(latch, ms);
        // When the callable threw, the value is cleared and null is returned to the caller.
        if (anrError.error != null) {
            RuntimeException runtimeException = new RuntimeException( anrError.error);
            runtimeException.setStackTrace(WaitUtils.concatStackTraces(anrError.error.getStackTrace(), runtimeException.getStackTrace()));
            anrResult.value = null;
        }
        return anrResult.value;
    }

    @Override
    protected void finalize() {
        if (thread != null  && thread.isAlive()) {
            thread.quit();
            thread = null;
        }
    }

    public boolean isThreadDead() {
        return !thread.isAlive();
    }

    /**
     * Idle means no task running and none queued; acquireThread takes the first such worker at
     * once.
     */
    public boolean isIdle() {
        return !running && getPendingCount() == 0;
    }

    /**
     * Quitting drops queued tasks, so callers still waiting on them get null once their timeout
     * ends.
     */
    public void quitThread() {
        if(thread != null && thread.isAlive()){
            thread.quit();
        }
    }
}
