/*
 * Wraps one native timeline track by handle and builds TLSource wrappers for the sources native
 * code adds or lists. Each TLSource returned wraps its own handle and is freed by its own release
 * or finalize; releaseSources frees a whole list at once.
 */
package hl.productor.aveditor;

import java.util.ArrayList;

public class TLTrack {
    private long handle = 0;
    private int trackId = 0;

    public TLTrack(long handle) {
        this.handle = handle;
        trackId = nativeGetTrackId(handle);
    }

    /**
     * A null or empty list does nothing; each element is cast to TLSource, so the list must hold
     * only those.
     */
    public static void releaseSources(ArrayList sources) {
        if (sources == null || sources.size() <= 0) {
            return;
        }
        for(int i = 0; i < sources.size(); i++) {
            TLSource source = (TLSource) sources.get(i);
            source.release();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();

        super.finalize();
    }

    /**
     * Zeroes the handle before freeing, so a repeat call or finalize frees nothing twice.
     */
    public void release() {
        if (handle != 0) {
            long h = handle;
            handle = 0;
            nativeRelease(h);
        }
    }

    public void setVolume(float volume) {
        nativeSetVolume(handle, volume);
    }

    public TLSource addSource(long id, String fn) {
        long sourceHandle = nativeAddSource(handle, id, fn);
        // A 0 handle from native code means no source was added and gives null instead of a
        // wrapper.
        return sourceHandle != 0 ? new TLSource(sourceHandle):null;
    }

    public void removeSource(long source_id) {
        nativeRemoveSource(handle, source_id);
    }

    public int getSourceCount() {
        return nativeGetSourceCount(handle);
    }

    public TLSource getSource(int index) {
        long sourceHandle = nativeGetSourceByIndex(handle, index);
        return sourceHandle != 0 ? new TLSource(sourceHandle):null;
    }

    /**
     * Returns null, not an empty list, when the count is 0 or less. Indexes that give no source
     * are skipped, so e.g. a count of 3 with index 1 missing gives a list of 2; each call builds
     * new wrappers.
     */
    public ArrayList getSources() {
        int count = getSourceCount();
        if (count <= 0) {
            return null;
        } else {
            ArrayList sources = new ArrayList<TLSource>();
            for (int i = 0; i < count; i++) {
                TLSource source = getSource(i);
                if (source != null) {
                    sources.add(source);
                }
            }
            return sources;
        }
    }

    private native int nativeGetTrackId(long handle);

    private native void nativeRelease(long handle);

    private native void nativeSetVolume(long handle, float volume);

    private native long nativeAddSource(long handle, long id, String fn);

    private native void nativeRemoveSource(long handle, long source_id);

    private native int nativeGetSourceCount(long handle);

    private native long nativeGetSourceByIndex(long handle, int index);
}
