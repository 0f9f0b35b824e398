/*
 * An immutable holder of a clip's start time, set in the constructor.
 */
package hl.productor.fxlib;

/**
 * Where a clip lies on the timeline, in seconds.
 */
public class ClipTimeInfo {
    private final float startTime;

    public ClipTimeInfo(float startTime) {
        this.startTime = startTime;
    }

    public float getStartTime() {
        return startTime;
    }
}
