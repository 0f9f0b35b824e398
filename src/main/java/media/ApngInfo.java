/*
 * Holds a decoded sticker's frames and playback fields. frames and decoded are volatile, so a
 * decoding thread can publish them to other threads.
 */
package media;

import java.util.ArrayList;

import apng.ApngFrame;

/**
 * A decoded apng sticker; times in ms.
 */
public class ApngInfo {
    public volatile ArrayList<ApngFrame> frames;
    public volatile boolean decoded;
    public int duration;
    public int frameCount;
    public int alpha = 100;
    public int mirrorType;

    /** Display time of the first frame, 0 before any frame is decoded. */
    public int getFrameDuration() {
        // Read once into a local, so a concurrent swap can't change the list between the check and
        // the get.
        ArrayList<ApngFrame> f = frames;
        return f == null || f.isEmpty() ? 0 : f.get(0).getDuration();
    }
}
