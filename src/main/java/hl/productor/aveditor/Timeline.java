/*
 * Owns a native timeline handle plus a second native reference made from it, weakRef, which every
 * operation and getNativeHandle use. release frees only the owning handle, while weakRef is freed
 * in finalize after release. Tracks come back as TLTrack wrappers of native track handles.
 */
package hl.productor.aveditor;

public class Timeline {
    private long handle = 0;
    private long weakRef;

    public Timeline(int type, int flags) {
        // Libraries must be loaded before nativeCreate, and weakRef is made from the new handle,
        // so these calls keep this order.
        AVEditorEnvironment.ensureLoaded();
        handle = nativeCreate(type, flags);
        weakRef = nativeCreateWeakRef(handle);
    }

    @Override
    protected void finalize() throws Throwable {
        release();

        // weakRef is freed here only, after the owning handle, and zeroed so it is not freed
        // twice.
        if (weakRef != 0) {
            nativeReleaseWeakRef(weakRef);
            weakRef = 0;
        }
        super.finalize();
    }

    public void release() {
        if (handle != 0) {
            nativeRelease(handle);
            handle = 0;
        }
    }

    public void setDurationUs(long duration_us) {
        nativeSetDurationUs(weakRef, duration_us);
    }

    public long getDurationUs() {
       return nativeGetDurationUs(weakRef);
    }

    /**
     * Returns weakRef, not the owning handle.
     */
    public long getNativeHandle() {
        return weakRef;
    }

    public TLTrack addVideoTrack(int track_id) {
        return new TLTrack(nativeAddVideoTrack(weakRef, track_id));
    }

    public TLTrack addAudioTrack(int track_id) {
        return new TLTrack(nativeAddAudioTrack(weakRef, track_id));
    }

    private native long nativeCreate(int type, int width);

    private native long nativeCreateWeakRef(long handle);

    private native long nativeReleaseWeakRef(long handle);

    private native void nativeRelease(long handle);

    private native void nativeSetDurationUs(long ref, long duration_us);

    private native long nativeGetDurationUs(long ref);

    private native long nativeAddVideoTrack(long ref, int track_id);

    private native long nativeAddAudioTrack(long ref, int track_id);
}
