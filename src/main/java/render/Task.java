/*
 * TaskQueue reruns an implementation every frame until isDone returns true.
 */
package render;

/**
 * A piece of GL work queued until a GL context is current; done once it has built what it needs.
 */
public interface Task {
	void run();

	boolean isDone();
}
