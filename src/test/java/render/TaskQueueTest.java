/*
 * TaskQueue is static, so the test clears it first. A queued task runs on each runPending call
 * until its isDone reports true, and later frames leave it alone.
 */
package render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** GL work queued before a context exists runs with the frames until it is done, then leaves the queue. */
public class TaskQueueTest {
    @Test
    public void aTaskRunsEachFrameUntilDone() {
        TaskQueue.clear();
        int[] runs = {0};
        TaskQueue.enqueue(new Task() {
            public void run() { runs[0]++; }
            public boolean isDone() { return runs[0] >= 2; }
        });
        for (int frame = 0; frame < 4; frame++) {
            TaskQueue.runPending();
        }
        // Four frames but only two runs: the task leaves the queue once it is done.
        assertEquals(2, runs[0]);
    }
}
