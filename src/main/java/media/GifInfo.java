/*
 * Holds a gif sticker's frames and totals: GifLoader's worker thread writes them while other
 * threads read them, which is why frames and decoded are volatile.
 */
package media;

import java.util.ArrayList;

/**
 * A gif sticker as GifLoader fills it; durations in ms.
 */
public class GifInfo {
    public volatile ArrayList<GifFrame> frames;
    public volatile boolean decoded;
    public int duration;
    public int frameCount;
    public int alpha = 100;
    public int mirrorType;

    /** Display time of the first frame in seconds, 0 before any frame is decoded. */
    public float getFrameDuration() {
        ArrayList<GifFrame> f = frames;
        // Reads one snapshot of frames, so a concurrent swap can't change the list between the
        // empty check and get(0); for example, a 40 ms first frame gives 0.04.
        return f == null || f.isEmpty() ? 0 : f.get(0).duration / 1000f;
    }
}
