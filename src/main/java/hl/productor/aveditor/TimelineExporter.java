/*
 * Exports a Timeline to a file through a native exporter: start hands a TimelineExportSettings
 * object to native code, and native events come back through postEvent. Errors and the muxer-end
 * notification become ExportListener calls on the main thread, each preceded by nativeAbort. idle
 * and errorReported, both reset by start and abort, decide which events still reach the listener.
 */
package hl.productor.aveditor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import java.lang.ref.WeakReference;

public abstract class TimelineExporter extends TimelineRender {
    private Handler handler = new Handler(Looper.getMainLooper());
    private long nativeHandle;
    private long weakRefHandle;
    /**
     * Wall-clock time of the last start, used only to log how long the export took.
     */
    private long startTimeMs = 0;

    /**
     * True before start and after abort; hardware encoder errors reach the listener only while
     * this is false.
     */
    private boolean idle = true;

    private native long nativeCreate(Object weakRef, long timelineHandle);
    private native long nativeCreateWeakRef(long ref);
    private native long nativeReleaseWeakRef(long ref);
    private native void nativeRelease(long handle);
    private native void nativeStart(long handle, Object settings);
    private native void nativeAbort(long handle);
    private native long nativeGetMuxingPtsUs(long handle);

    @Keep
    public static class TimelineExportSettings {
        public long abitrate;
        public long vbitrate;

        public int width;
        public int height;
        public int framerate;
        public int samplerate;
        public int channels;
        public boolean gifMode;
        public boolean hwencoder;
        public String path;

        public TimelineExportSettings(int w, int h, int fps) {
            width = w;
            height = h;
            framerate = fps;
        }

        public TimelineExportSettings setVideoParameter(int w, int h, int fps) {
            width = w;
            height = h;
            framerate = fps;
            return this;
        }

        public TimelineExportSettings setAudioParameter(int rate, int ch) {
            samplerate = rate;
            channels = ch;
            return this;
        }

        public TimelineExportSettings setPath(String path) {
            this.path = path;
            return this;
        }

        public TimelineExportSettings setGIFMode(boolean gifMode) {
            this.gifMode = gifMode;
            return this;
        }

        public TimelineExportSettings setAudioBitrate(long rate) {
            abitrate = rate;
            return this;
        }

        public TimelineExportSettings setVideoBitrate(long rate) {
            vbitrate = rate;
            return this;
        }
    }

    public interface ExportListener {

        void onExportEnd();

        void onExportError(String error);

        void onHwVideoEncodeError();
    }

    private ExportListener listener = null;
    /**
     * Only the first error after start or abort is posted; later error events are dropped until
     * start or abort resets this.
     */
    private boolean errorReported = false;

    public TimelineExporter(Timeline tl) {
        nativeHandle = nativeCreate(new WeakReference(this), tl.getNativeHandle());
        weakRefHandle = nativeCreateWeakRef(nativeHandle);
    }

    public void start(TimelineExportSettings settings) {
        startTimeMs = System.currentTimeMillis();
        idle = false;
        errorReported = false;
        nativeStart(weakRefHandle, settings);
    }

    public long getMuxingPtsUs() {
        return nativeGetMuxingPtsUs(weakRefHandle);
    }

    public void abort() {
        idle = true;
        // Drops every runnable still pending on this handler, so no end or error callback arrives
        // after abort.
        handler.removeCallbacksAndMessages(null);

        nativeAbort(weakRefHandle);
        errorReported = false;
    }

    public void release() {
        if (nativeHandle != 0) {
            nativeRelease(nativeHandle);
            nativeHandle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();

        if (weakRefHandle != 0) {
            nativeReleaseWeakRef(weakRefHandle);
            weakRefHandle = 0;
        }

        super.finalize();
    }

    @Override
    protected void postEvent(Object param) {
        final Bundle extra = (Bundle) param;

        // Only the first error of a run is handled; the flag is set at once on the calling thread,
        // while the listener call runs later on the main thread.
        if (extra.containsKey("error") && !errorReported) {
            // Errors whose text contains hwVencodeError go to onHwVideoEncodeError, and only while
            // not idle; any other error goes to onExportError with its full text.
            if (extra.getString("error").contains("hwVencodeError")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The native exporter is aborted before the listener hears of the failure.
                        nativeAbort(weakRefHandle);

                        if (listener != null && !idle) {
                            listener.onHwVideoEncodeError();
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        nativeAbort(weakRefHandle);

                        if (listener != null)
                            listener.onExportError(extra.getString("error"));
                    }
                });
            }
            errorReported = true;
        }

        if (extra.containsKey("notify")) {
            // A notification containing AVMuxerEnd ends the export; the time since start is logged
            // in seconds, e.g. 45300 ms logs 45.3.
            if (extra.getString("notify").contains("AVMuxerEnd")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        long currentTimeMs = System.currentTimeMillis();
                        Log.w("yzffmpeg", "export cost sec :" + ((currentTimeMs - startTimeMs) / 1000.));

                        nativeAbort(weakRefHandle);

                        if (listener != null)
                            listener.onExportEnd();
                        Log.d("yzffmpeg", "Timeline ExportTask End");
                    }
                });
            }
        }
    }

    public void setListener(ExportListener exportListener) {
        listener = exportListener;
    }
}
