/*
 * Stops and releases a MediaCodec on a new background thread, then waits up to 5000 ms for that
 * work to finish. A null codec returns at once. If the wait ends without the latch reaching zero,
 * only an error is logged and the thread keeps running.
 */
package app.media;

import android.media.MediaCodec;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import app.runtime.WaitUtils;

public abstract class CodecReleaser {

    public static void releaseCodec(final MediaCodec codec) {
        if (codec == null) {
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    codec.stop();
                    codec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even when stop or release throws, because the catch swallows the
                // exception, so the waiting caller is released early on failure too.
                latch.countDown();
            }
        };
        new Thread(runnable).start();
        if (!WaitUtils.awaitLatch(latch, 5000L)) {
            Log.e("yzffmpeg", "Media decoder release timeout");
        }
    }

}
