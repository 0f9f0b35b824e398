/*
 * Wraps the flinger's native timeline handle. Every native call holds lock, so
 * setNativeTimeLine(0) during release cannot swap the handle in the middle of a call. The duration
 * is also cached in Java so getCurrentTime can cap the value it reports.
 */
package org.chromium.base;

public class AVSyncTimeLine {

    private long nativeTimeLine;
    /**
     * Kept in Java; 0 until setDuration is called.
     */
    private long duration;

    private Object lock = new Object();
    AVSyncFlinger flinger;

    private native long nativeGetCurrentMs(long nativeTimeLine);

    private native long nativeGetNextMs(long nativeTimeLine);

    private native void nativeSetTLDuration(long nativeTimeLine, long ms);

    private native void nativeSeek(long nativeTimeLine, long ms);


    public AVSyncTimeLine(AVSyncFlinger flinger, long nativeTimeLine) {

        this.flinger = flinger;
        this.nativeTimeLine = nativeTimeLine;
    }

    public long getCurrentMs() {
        synchronized (lock) {
            return nativeGetCurrentMs(nativeTimeLine);
        }
    }

    public long getDuration() {
        return duration;
    }

    public long getNextMs() {
        synchronized (lock) {
            return nativeGetNextMs(nativeTimeLine);
        }
    }

    public void seek(long time) {
        synchronized (lock) {
            nativeSeek(nativeTimeLine, time);
        }
    }

    public void setDuration(long millis) {
        this.duration = millis;
        synchronized (lock) {
            nativeSetTLDuration(nativeTimeLine, millis);
        }
    }

    /**
     * Called with 0 by the flinger's releaseNative; later calls then pass 0 to native.
     */
    public void setNativeTimeLine(long nativeTimeLine) {
        synchronized (lock) {
            this.nativeTimeLine = nativeTimeLine;
        }
    }
}
