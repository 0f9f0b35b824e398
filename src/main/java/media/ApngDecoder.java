/*
 * Reads frames from the apng reader one at a time and decodes each frame's image data. The
 * renderer composes each frame onto the canvas, and an immutable ARGB copy is kept with the
 * frame's delay. After the loop every frame is wrapped with its own delay, the total time and the
 * frame count, which are known only once all frames are read. A failure partway through keeps the
 * frames decoded before it.
 */
package media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import apng.ApngFrame;
import apng.FrameData;
import apng.FrameRenderer;

/**
 * Decodes every frame of an apng file into composed bitmaps.
 */
public class ApngDecoder {

    /** The frames, or an empty list when the file can't be read as apng. */
    public static ArrayList<ApngFrame> decode(String path) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        ArrayList<Integer> delays = new ArrayList<>();
        int total = 0;
        FrameRenderer renderer = new FrameRenderer();
        try {
            apng.ApngDecoder decoder = new apng.ApngDecoder(path);
            FrameData frame;
            while ((frame = decoder.readNextFrame()) != null) {
                Bitmap part = BitmapFactory.decodeStream(frame.getStream());
                // A frame whose data won't decode is skipped, and its delay isn't counted.
                if (part == null) continue;
                // the first frame covers the whole canvas
                if (bitmaps.isEmpty()) renderer.setSize(frame.getWidth(), frame.getHeight());
                // Copied into an immutable ARGB_8888 bitmap of its own before the renderer's
                // bitmaps are released after the loop.
                bitmaps.add(renderer.renderFrame(frame, part).copy(Bitmap.Config.ARGB_8888, false));
                part.recycle();
                // A zero denominator counts as 100, as the apng format defines. Num 5 with den 0
                // gives 5 * 1000 / 100 = 50 ms. Integer division drops fractions: 1/3 s gives 333
                // ms.
                int den = frame.getDelayDen() == 0 ? 100 : frame.getDelayDen();
                int delay = frame.getDelayNum() * 1000 / den;
                delays.add(delay);
                total += delay;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderer.releaseBitmaps();
        ArrayList<ApngFrame> frames = new ArrayList<>();
        for (int i = 0; i < bitmaps.size(); i++) {
            frames.add(new ApngFrame(bitmaps.get(i), delays.get(i), total, bitmaps.size()));
        }
        return frames;
    }
}
