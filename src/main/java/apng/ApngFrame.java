/*
 * Holds one finished animation frame: its bitmap and how long it is shown, plus two figures about
 * the whole animation that every frame repeats, the end time and the frame count. Only the bitmap
 * can be replaced after construction.
 */
package apng;

import android.graphics.Bitmap;

/**
 * One composed frame of an apng; durations in ms.
 */
public class ApngFrame {
    public Bitmap bitmap;
    private final int duration;
    private final int endTime;
    private final int frameCount;

    /**
     * @param endTime    end of the whole animation
     * @param frameCount frames in the whole animation
     */
    public ApngFrame(Bitmap bitmap, int duration, int endTime, int frameCount) {
        this.bitmap = bitmap;
        this.duration = duration;
        this.endTime = endTime;
        this.frameCount = frameCount;
    }

    public int getDuration() {
        return duration;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getFrameCount() {
        return frameCount;
    }
}
