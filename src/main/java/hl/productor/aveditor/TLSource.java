/*
 * Wraps one native timeline source by handle. The constructor reads track id, source id, rotation,
 * size and duration once and caches them, so later getters return those snapshots, while
 * getSourcePath asks native code on each call. Setters forward their values to native code
 * unchanged, and release frees the handle once, with finalize as a fallback.
 */
package hl.productor.aveditor;

public class TLSource {

    /**
     * 0 means released; release sets it to 0 before the native free.
     */
    private long handle = 0;
    private int trackId = 0;
    private long sourceId = 0;
    private int rotation = 0;
    private int width;
    private int height;
    private long durationUs;

    /**
     * The handle must be non-zero and live, since every cached field is read from it here; TLTrack
     * builds one only after checking the native handle against 0.
     */
    public TLSource(long handle) {
        this.handle = handle;
        trackId = nativeGetTrackId(handle);
        sourceId = nativeGetSourceId(handle);
        rotation = nativeGetRotation(handle);
        width = nativeGetWidth(handle);
        height = nativeGetHeight(handle);
        durationUs = nativeGetDurationUs(handle);
    }

    public int getHeight() {
        return height;
    }

    public long getSourceId() {
        return sourceId;
    }

    /**
     * Not cached, unlike the other getters: each call asks native code again, using the handle as
     * it stands.
     */
    public String getSourcePath() {
        return nativeGetSourcePath(handle);
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getTrackId() {
        return trackId;
    }

    @Override
    protected void finalize() throws Throwable {
        release();

        super.finalize();
    }

    /**
     * Zeroes the handle before freeing, so a repeat call or finalize frees nothing twice; setters
     * called afterwards pass 0 to native code.
     */
    public void release() {
        if (handle != 0) {
            long h = handle;
            handle = 0;
            nativeRelease(h);
        }
    }

    public void setLoop(boolean loop) {
        nativeSetLoop(handle, loop);
    }

    public void setFadeDurationUs(long fade_duration_us) {
        nativeSetFadeDurationUs(handle, fade_duration_us);
    }

    public void setVolume(float volume) {
        nativeSetVolume(handle, volume);
    }

    /**
     * Trim and timeline times both take a start and an end, passed to native code exactly as
     * given.
     */
    public void setTrimTimeUs(long start, long end) {
        nativeSetTrimTimeUs(handle, start, end);
    }

    public void setTimelineTimeUs(long start, long end) {
        nativeSetTimelineTimeUs(handle, start, end);
    }

    public void setSpeed(float speed) {
        nativeSetSpeed(handle, speed);
    }

    private native long nativeGetSourceId(long handle);

    private native int nativeGetTrackId(long handle);

    private native int nativeGetRotation(long handle);

    private native int nativeGetWidth(long handle);

    private native int nativeGetHeight(long handle);

    private native long nativeGetDurationUs(long handle);

    private native String nativeGetSourcePath(long handle);

    private native void nativeRelease(long handle);

    private native void nativeSetLoop(long handle, boolean loop);

    private native void nativeSetFadeDurationUs(long handle, long fade_duration_us);

    private native void nativeSetVolume(long handle, float volume);

    private native void nativeSetTrimTimeUs(long handle, long start, long end);

    private native void nativeSetTimelineTimeUs(long handle, long start, long end);

    private native void nativeSetSpeed(long handle, float speed);
}
