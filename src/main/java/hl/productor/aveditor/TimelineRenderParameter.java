/*
 * Wraps a native render-pass pointer, given to the package-private constructor by native code, and
 * forwards each query to a native method along with that pointer.
 */
package hl.productor.aveditor;

import androidx.annotation.Keep;

public class TimelineRenderParameter {
    /**
     * A raw native pointer; no method here frees it, and finalize only calls the superclass.
     */
    private long handle;

    @Keep
    TimelineRenderParameter(long ptr) {
        handle = ptr;
    }

    public boolean attachRenderTarget() {
        return nativeAttachRenderTarget(handle);
    }

    public void detachRenderTarget() {
        nativeDetachRenderTarget(handle);
    }

    /**
     * Presentation time in microseconds, which TimelineRender divides by 1000 for its timed
     * callbacks.
     */
    public long getCurrentPtsUs() {
        return nativeGetCurrentPtsUs(handle);
    }

    public int getTextureId(int priority, long pts) {
        return nativeGetTextureID(handle, priority, pts);
    }

    public boolean isAllSourceValid() {
        return nativeIsAllSourceValid(handle);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    private native boolean nativeAttachRenderTarget(long handle);

    private native void nativeDetachRenderTarget(long handle);

    private native long nativeGetCurrentPtsUs(long handle);

    private native int nativeGetTextureID(long handle, int priority, long pts);

    private native boolean nativeIsAllSourceValid(long handle);
}
