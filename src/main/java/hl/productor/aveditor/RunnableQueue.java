/*
 * Holds runnables queued from any thread and runs them, oldest first, on whichever thread calls
 * drain.
 */
package hl.productor.aveditor;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class RunnableQueue {
    private Queue <Runnable> queue = new LinkedBlockingQueue<Runnable>();

    public RunnableQueue() {
    }

    public void add(Runnable r) {
        queue.offer(r);
    }

    public void drain () {
        // At most this many tasks run per call, so a task that queues another one cannot keep the
        // loop going forever.
        int count = queue.size();

        if (count > 0) {
            for (int i = 0;i < count;i++) {
                Runnable r = queue.poll();
                if (r != null) {
                    r.run();

                    if (queue.size() <= 0)
                        break;
                }
            }
        }
    }
}
