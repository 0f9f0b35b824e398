/*
 * Pairs one decoded gif frame bitmap with how long it stays on screen.
 */
package media;

import android.graphics.Bitmap;

/**
 * One gif frame and its display time in ms.
 */
public class GifFrame {
    public Bitmap bitmap;
    public int duration;

    public GifFrame(Bitmap bitmap, int duration) {
        this.bitmap = bitmap;
        this.duration = duration;
    }
}
