/*
 * Wait and stack-trace helpers used with the worker threads: a latch wait that keeps going through
 * interrupts, and a stack-trace join.
 */
package app.runtime;

import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class WaitUtils {
    // 记录创建时的线程
    public static class ThreadRef {
        private Thread owner;

        public ThreadRef() {
            owner = Thread.currentThread();
        }
    }

    /**
     * Waits up to timeoutMs in total, even across interrupts. An interrupt 2000 ms into a 5000 ms
     * wait resumes it with 3000 ms left, measured on the elapsedRealtime clock. The interrupt flag
     * is set again before returning. The result is false on timeout.
     */
    public static boolean awaitLatch(CountDownLatch latch, long timeoutMs) {
        boolean completed = false;
        boolean interrupted = false;
        long remainingMs = timeoutMs;
        long startMs = SystemClock.elapsedRealtime();
        while (true) {
            try {
                completed = latch.await(remainingMs, TimeUnit.MILLISECONDS);
                break;
            } catch (InterruptedException e) {
                // We were interrupted. Finish waiting using elapsed real-time to decrement the wait
                // time.
                interrupted = true;
                remainingMs = timeoutMs - (SystemClock.elapsedRealtime() - startMs);
                if (remainingMs <= 0) {
                    break;
                }
            }
        }

        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return completed;
    }

    /**
     * 链接两个堆栈
     *
     * @param stackTrace1 堆栈1
     * @param stackTrace2 堆栈2
     */
    public static StackTraceElement[] concatStackTraces(StackTraceElement[] stackTrace1, StackTraceElement[] stackTrace2) {
        // Elements of stackTrace1 come first, then those of stackTrace2; a null array throws.
        StackTraceElement[] augmentedStackTrace = new StackTraceElement[stackTrace1.length + stackTrace2.length];
        System.arraycopy(stackTrace1, 0, augmentedStackTrace, 0, stackTrace1.length);
        System.arraycopy(stackTrace2, 0, augmentedStackTrace, stackTrace1.length, stackTrace2.length);
        return augmentedStackTrace;
    }

}
