/*
 * Software video encoder that queues VideoFrames and feeds them on one background thread to native
 * encode calls, with encoded output returning from native code through postEncodedImageFromNative
 * to the callback. initEncode prepares the native encoder and starts the thread, encode enqueues
 * frames, and release sets endEncoding and joins the thread. The thread drains the queue, then
 * ends or aborts the native stream and passes leftover frames to b(). Native code holds only a
 * WeakReference to this object, so output arriving after collection is dropped.
 */
package hl.productor.ffmpeg;

import e5.EncodeParams;
import e5.VideoFrame;

import hl.productor.webrtc.NativeEncodedImage;
import hl.productor.webrtc.EncodeResult;
import hl.productor.webrtc.EncodedImageCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class SoftVideoEncoder {
    static {
        // Runs NativeLibLoader.a() once when the class loads, before any native method here is
        // called.
        NativeLibLoader.a();
    }

    private EncodedImageCallback callback;
    /**
     * Unbounded deque filled by encode and drained only by the encode thread.
     */
    private BlockingDeque<VideoFrame> videoFrameQueue = new LinkedBlockingDeque<>();
    /**
     * Once the callback throws, this stays set and every later encode returns ERROR.
     */
    private Exception deliverException = null;
    private Thread encodeThread;
    private boolean abortEncoding;
    /**
     * endEncoding asks the thread to stop once the queue is empty, not at once.
     */
    private boolean endEncoding;
    private long nativeVideoEncoderInJava;

    public SoftVideoEncoder() {
        // A WeakReference rather than this is handed to native code, so it does not keep the
        // encoder reachable.
        native_setup((Object) new WeakReference<SoftVideoEncoder>(this));
    }

    private Thread createEncodeThread() {
        return new Thread() {
            public void run() {
                boolean has_error = false;
                VideoFrame videoFrame;
                while (!abortEncoding && !has_error) {
                    try {
                        // The 10 ms timeout lets the loop recheck the flags while no frames
                        // arrive.
                        videoFrame = videoFrameQueue.poll(10, TimeUnit.MILLISECONDS);
                        if (videoFrame != null) {
                            // g() selects the native call: 1 for RGB565, 2 for YUV420, anything
                            // else RGB32; a false return ends the loop.
                            switch (videoFrame.g()) {
                                case 1:
                                    has_error = !native_encodeFramefromRgb565(videoFrame.h(), videoFrame.f());
                                    break;
                                case 2:
                                    has_error = !native_encodeFramefromYuv420(videoFrame.h(), videoFrame.f());
                                    break;
                                default:
                                    has_error = !native_encodeFramefromRgb32(videoFrame.h(), videoFrame.f());
                                    break;
                            }
                            videoFrame.b();
                        } else if (endEncoding) //end encoding
                            break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Errors and aborts end with native_abortEncode; a normal end after release calls
                // native_endEncode.
                if (abortEncoding || has_error)
                    native_abortEncode();
                else if (!has_error) { //normal exit
                    if (endEncoding)
                        native_endEncode();
                    else
                        native_abortEncode();
                }
                //clear old frames if any
                while (!videoFrameQueue.isEmpty()) {
                    videoFrame = videoFrameQueue.poll();
                    videoFrame.b();
                }
            }
        };
    }

    /**
     * Callback exceptions are stored rather than thrown into the native caller; encode reports
     * them as ERROR.
     */
    private void postEncodedImage(NativeEncodedImage nativeEncodedImage) {
        try {
            if (callback != null)
                callback.a(nativeEncodedImage);
        } catch (Exception e) {
            deliverException = e;
        }
    }

    public EncodeResult encode(VideoFrame frame, boolean encodeKeyFrame) {
        // Frames arriving before initEncode or after release begins are passed to b() at once
        // instead of being queued.
        if (encodeThread == null || abortEncoding || endEncoding) {
            frame.b();
        } else {
            videoFrameQueue.offer(frame);
        }

        return deliverException != null ? EncodeResult.ERROR : EncodeResult.OK;
    }

    @Override
    protected void finalize()
            throws Throwable {
        native_finalize();
        super.finalize();
    }

    /**
     * A second initEncode while a thread exists returns ERROR. params.a, params.b and params.d
     * fill pix_format, bitrate and fps, and params.e true maps to 0 and false to 1 for
     * _i_talk_control.
     */
    public EncodeResult initEncode(EncodeParams params, EncodedImageCallback callback) {
        if (encodeThread != null)
            return EncodeResult.ERROR;

        this.callback = callback;
        if (!native_prepareEncode(null, params.a, params.b, params.d, params.e ? 0 : 1, 0))
            return EncodeResult.ERROR;
        encodeThread = createEncodeThread();
        // Flags are reset before start so the new thread does not see endEncoding left set by a
        // previous release.
        abortEncoding = false;
        endEncoding = false;
        encodeThread.start();
        return EncodeResult.OK;
    }

    public EncodeResult release() {
        EncodeResult error = EncodeResult.OK;
        // join waits until the queue is drained and the native stream is ended; afterwards
        // encodeThread is null, so initEncode may be called again.
        if (encodeThread != null) {
            // Signal the encode thread to finish.
            endEncoding = true;
            try {
                // Wait for the encode thread to finish.
                encodeThread.join();
            } catch (Exception e) {
            }
            encodeThread = null;
        }

        // Catches frames still queued after the thread ended, or any frames when no thread was
        // started.
        for (VideoFrame frame : videoFrameQueue) {
            frame.b();
        }
        videoFrameQueue.clear();

        // Always OK; join failures are ignored.
        return error;
    }

    public boolean isHardwareEncoder() {
        return false;
    }

    public String getImplementationName() {
        return "SWEncoder";
    }

    // Called by native code.
    private static void postEncodedImageFromNative(Object ref, NativeEncodedImage nativeEncodedImage) {
        // Native code passes back the reference given to native_setup; get() returns null once the
        // encoder has been collected.
        SoftVideoEncoder from_native_object = (SoftVideoEncoder) ((WeakReference) ref).get();
        if (from_native_object != null) {
            from_native_object.postEncodedImage(nativeEncodedImage);
        }
    }

    private native boolean native_prepareEncode(String ext, int pix_format, int bitrate, float fps, int _i_talk_control, int callback);

    private native void native_abortEncode();

    private native void native_endEncode();

    private native boolean native_encodeFramefromRgb32(Object frameybuffer, long timeStamp);

    private native boolean native_encodeFramefromRgb565(Object frameybuffer, long timeStamp);

    private native boolean native_encodeFramefromYuv420(Object frameybuffer, long timeStamp);

    private native boolean native_isInitialize();

    private native void native_setup(Object video_encoder_this);

    private native void native_finalize();
}
