/*
 * Queries properties of a media file through a native object whose handle is kept in ndk. The
 * constructor loads the native libraries and creates the object, and each accessor passes the
 * current handle to a matching native call. release frees the object once, with finalize as a
 * fallback; after release the handle is 0, and accessors pass that 0 on.
 */
package hl.productor.aveditor;

public class MediaSourceInfo {
    /**
     * 0 means no native object; release sets it to 0 before freeing.
     */
    private long ndk;

    public MediaSourceInfo(String fn, boolean desktop_mix) {
        AVEditorEnvironment.ensureLoaded();
        ndk = nativeCreate(fn, desktop_mix);
    }

    /**
     * Opens the file with desktop_mix true, reads the duration in milliseconds and frees the
     * native object at once rather than waiting for finalize.
     */
    public static int getMediaSourceDurationMs(String fn) {
        MediaSourceInfo info = new MediaSourceInfo(fn, true);
        int duration = info.durationMs();
        info.release();
        return duration;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Copies and zeroes the handle before the native free, so a second release or a later finalize
     * sees 0 and frees nothing again.
     */
    public void release() {
        if (ndk != 0) {
            long h = ndk;
            ndk = 0;
            nativeRelease(h);
        }
    }

    private native long nativeCreate(String fn, boolean desktop_mix);

    private native void nativeRelease(long handle);

    private native String nativeAudioCodec(long handle);

    private native String nativeVideoCodec(long handle);

    private native String nativeGetMediaInfoStr(long handle);

    private native int nativeDisplayWidth(long handle);

    private native int nativeDisplayHeight(long handle);

    private native int nativeWidth(long handle);

    private native int nativeHeight(long handle);

    private native int nativeRotation(long handle);

    private native int nativeDurationMs(long handle);

    private native float nativeFrameRate(long handle);

    private native float nativeGopSize(long handle);

    /**
     * Takes a target width and height and returns a byte count computed natively for that size.
     */
    private native long nativeGetLosslessCompressedSize(long handle, int dst_width, int dst_height);

    public int durationMs() {
        return nativeDurationMs(ndk);
    }

    public String audioCodecName() {
        return nativeAudioCodec(ndk);
    }

    public String videoCodecName() {
        return nativeVideoCodec(ndk);

    }

    public String getInfoString() {
        return nativeGetMediaInfoStr(ndk);
    }

    public int displayWidth() {
        return nativeDisplayWidth(ndk);
    }

    public int displayHeight() {
        return nativeDisplayHeight(ndk);
    }

    public int width() {
        return nativeWidth(ndk);
    }

    public int height() {
        return nativeHeight(ndk);
    }

    public int rotation() {
        return nativeRotation(ndk);
    }

    public float frameRate() {
        return nativeFrameRate(ndk);
    }

    public float GOPSize() {
        return nativeGopSize(ndk);
    }

    public long getLosslessCompressedByteSize(int dst_width, int dst_height) {
        return nativeGetLosslessCompressedSize(ndk, dst_width, dst_height);
    }
}
