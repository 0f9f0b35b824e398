/*
 * Runs each given task on a newly created thread, without any pooling.
 */
package app.runtime;

public abstract class ThreadRunner {
    public static void runInNewThread(Runnable r)
    {
        new Thread(r).start();
    }
}
