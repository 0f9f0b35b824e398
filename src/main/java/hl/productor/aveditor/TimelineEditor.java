/*
 * Drives interactive playback of a Timeline through a native player: start, pause, seek and
 * renderFrame forward to native code through weakRefHandle, and native events come back through
 * postEvent. Position and duration reports reach the EditorListener on the main thread via
 * handler, and no position is reported until durationMs has been set by the duration event.
 */
package hl.productor.aveditor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class TimelineEditor extends TimelineRender {

    private long nativeHandle;
    private long weakRefHandle;
    /**
     * Largest value returned by nativeSeek so far; -1 until the first seek.
     */
    private int maxSeekMs = -1;

    private Handler handler = new Handler(Looper.getMainLooper());

    private native long nativeCreate(Object weakRef, long timelineHandle);
    private native long nativeCreateWeakRef(long ref);
    private native long nativeReleaseWeakRef(long ref);
    private native void nativeRelease(long handle);
    private native void nativeStart(long handle);
    private native void nativePause(long handle);
    private native void nativeRender(long handle, int view_width, int view_height);
    private native int nativeSeek(long handle, long position);
    private native boolean nativeIsRunning(long handle);
    private native long nativeGetCurrentPtsUs(long handle);

    private long durationMs = 0;
    private EditorListener listener = null;

    public interface EditorListener {
        void onChangeTlDur(long tlDur);
        void onEndTlPlay();
        void onUpdateCurTlPosition(long tlDur, long curTlPosition);
    }

    /**
     * Keeps renderFrame from posting a second updateTask until the main thread has run the
     * previous one.
     */
    private boolean updateScheduled = false;

    // reports current position while playing
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updateScheduled = false;
            // Nothing is reported until a positive duration has arrived; the position is passed in
            // milliseconds, as microseconds divided by 1000.
            if (listener != null && durationMs > 0) {
                // update current position
                listener.onUpdateCurTlPosition(durationMs, getCurrentPtsUs() / 1000);
            }
        }
    };

    // report current position after seek or pause
    private Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null && durationMs > 0) {
                // update current position
                listener.onUpdateCurTlPosition(durationMs, getCurrentPtsUs() / 1000);
            }
        }
    };

    public TimelineEditor(Timeline tl) {
        // Native code holds only a weak reference to this editor, so the editor can still be
        // garbage-collected and finalized.
        nativeHandle = nativeCreate(new WeakReference(this), tl.getNativeHandle());
        weakRefHandle = nativeCreateWeakRef(nativeHandle); // create weak reference for render thread jni call
    }

    public void start() {
        nativeStart(weakRefHandle);
    }

    public void pause() {
        nativePause(weakRefHandle);
        handler.post(positionTask);
    }

    @Override
    protected void postEvent(Object param) {
        Bundle extra = (Bundle) param;

        if (listener != null) {
            if (extra.containsKey("endTlPlay")) {
                // The end event carries an integer parsed from its string; end of play is reported
                // only if maxSeekMs does not exceed it, e.g. maxSeekMs 7 with value 5 is dropped,
                // while 5 with 7 is reported.
                final int lastSearch = Integer.parseInt(extra.getString("endTlPlay"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (maxSeekMs <= lastSearch)
                            listener.onEndTlPlay();
                    }
                });
            } else if (extra.containsKey("chgTlDur")) {
                final String dur = extra.getString("chgTlDur");

                // Duration arrives as a decimal string in microseconds and is kept in
                // milliseconds, e.g. "12500000" gives 12500; it is stored on the calling thread
                // before the post.
                durationMs = Long.parseLong(dur) / 1000;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChangeTlDur(durationMs);
                    }
                });
            }
        }
    }

    public void seek(long posMs) {
        // maxSeekMs only ever grows, so an end event carrying a smaller value is ignored.
        maxSeekMs = Math.max(maxSeekMs, nativeSeek(weakRefHandle, posMs));
        handler.post(positionTask);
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

    public void renderFrame(int view_width, int view_height) {

        // Running state is checked only when no update is pending, so at most one position report
        // is queued at a time.
        if (!updateScheduled) {
            if (nativeIsRunning(weakRefHandle)) {
                updateScheduled = true;
                handler.post(updateTask);
            }
        }
        nativeRender(weakRefHandle, view_width, view_height);
    }

    public void setListener(EditorListener editorListener) {
        listener = editorListener;
    }

    public long getCurrentPtsUs() {
        return nativeGetCurrentPtsUs(weakRefHandle);
    }

}
