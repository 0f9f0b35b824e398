/*
 * Reads a gif from a file path or a raw resource on a new thread and buffers the whole stream into
 * memory. Glide's StandardGifDecoder then decodes the buffer frame by frame into the shared
 * GifInfo. decode sets duration and frameCount before frames, and start sets the volatile decoded
 * flag last. A thread that sees decoded true therefore also sees the values written before it.
 */
package media;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a gif on its own thread into a GifInfo: frames, durations, then decoded = true
 * (also when the gif can't be read, with no frames).
 */
public class GifLoader {
    private final Context context;
    private final GifInfo info;

    public GifLoader(Context context, GifInfo info) {
        this.context = context;
        this.info = info;
    }

    public void load(final String path) {
        start(() -> new FileInputStream(path));
    }

    public void loadResource(final int resId) {
        start(() -> context.getResources().openRawResource(resId));
    }

    /**
     * Opens the stream inside the worker thread, so a missing file or resource fails there and is
     * caught, not in load or loadResource.
     */
    private interface Source {
        InputStream open() throws Exception;
    }

    private void start(final Source source) {
        new Thread(() -> {
            try (InputStream in = source.open()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Drains the stream into memory because the decoder takes a whole byte array.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                decode(out.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
            info.decoded = true;
        }, "GifLoader").start();
    }

    private void decode(byte[] data) {
        StandardGifDecoder decoder = new StandardGifDecoder(new Bitmaps());
        // A gif the decoder rejects leaves frames, duration and frameCount as they were.
        if (decoder.read(data) != GifDecoder.STATUS_OK) return;
        ArrayList<GifFrame> frames = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            // advance moves the decoder onto the next frame, so it must come before getNextFrame
            // renders it.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            // A frame that fails to render ends the loop, so frameCount can be smaller than the
            // gif's own frame count.
            if (frame == null) break;
            int delay = decoder.getDelay(i);
            // Each frame keeps its own immutable ARGB_8888 copy of the decoded bitmap.
            frames.add(new GifFrame(frame.copy(Bitmap.Config.ARGB_8888, false), delay));
            // Example: three frames of 100 ms each give a total duration of 300.
            total += delay;
        }
        info.duration = total;
        info.frameCount = frames.size();
        // Published last as one complete list, after the totals it matches.
        info.frames = frames;
    }

    /**
     * Gives the decoder freshly allocated bitmaps and arrays; the release methods do nothing, so
     * freed buffers are left to the garbage collector.
     */
    private static class Bitmaps implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
