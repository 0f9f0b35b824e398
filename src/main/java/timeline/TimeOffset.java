/*
 * Returns the same fixed value on every call; nothing configures it.
 */
package timeline;

/**
 * How far (ms) a seek to the very end is pulled back, so the preview shows the last frame rather
 * than a position the timeline has already ended at.
 */
public class TimeOffset {
	public static int getOffset() {
		return 40;
	}
}
