/*
 * One static list guarded by its own lock; runPending copies it, runs each task outside the lock
 * and drops only the tasks that report done.
 */
package render;

import java.util.ArrayList;
import java.util.List;

/**
 * GL tasks created off the GL thread wait here; the renderer runs them once a context is current
 * and keeps those not done for the next frame.
 */
public class TaskQueue {
	private static final List<Task> pending = new ArrayList<>();

	public static void enqueue(Task task) {
		synchronized (pending) {
			pending.add(task);
		}
	}

	public static void runPending() {
		List<Task> tasks;
		synchronized (pending) {
			// Running a copy lets a task enqueue more work inside run without a
			// ConcurrentModificationException; new tasks wait for the next call.
			tasks = new ArrayList<>(pending);
		}
		for (Task task : tasks) {
			task.run();
			if (task.isDone()) {
				synchronized (pending) {
					pending.remove(task);
				}
			}
		}
	}

	public static void clear() {
		synchronized (pending) {
			pending.clear();
		}
	}
}
