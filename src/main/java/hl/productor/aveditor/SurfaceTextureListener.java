/*
 * Forwards frame-available callbacks from a SurfaceTexture to a native handle, running them on one
 * handler thread shared by all listeners. The static acquireThread and releaseThread count users
 * under the class lock, creating the thread on first use and quitting it when the count falls to
 * zero. Each listener acquires once in its constructor and gives the thread back once in
 * detachListener; finalize detaches and then frees the native handle.
 */
package hl.productor.aveditor;

import android.graphics.SurfaceTexture;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;

import app.runtime.SyncHandlerThread;

@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public class SurfaceTextureListener implements SurfaceTexture.OnFrameAvailableListener {
    private SurfaceTexture texture;
    private long nativeHandle;
    private static SyncHandlerThread sharedThread;
    private static volatile int listenerCount = 0;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Keep
    SurfaceTextureListener(SurfaceTexture surface, long native_handle) {
        this.texture = surface;
        this.nativeHandle = native_handle;
        this.thread = acquireThread();
        // Callbacks are delivered on the shared thread's handler, not on the thread that created
        // the texture.
        this.texture.setOnFrameAvailableListener(this, thread.getHandler());
    }

    public static SyncHandlerThread acquireThread() {
        synchronized (SurfaceTextureListener.class) {
            if (sharedThread == null) {
                sharedThread = new SyncHandlerThread("msgrecv");
            }
            listenerCount++;
            return sharedThread;
        }
    }

    /**
     * Each call must match one acquireThread; e.g. with two listeners the count goes 2, 1, 0, and
     * only at 0 is the thread quit and cleared, so the next acquire creates a new one.
     */
    public static void releaseThread() {
        synchronized (SurfaceTextureListener.class) {
            listenerCount--;
            if (listenerCount == 0 && sharedThread != null) {
                sharedThread.quit();
                sharedThread = null;
            }
        }
    }

    @Keep
    void detachListener() {
        texture.setOnFrameAvailableListener(null);
        // thread is cleared after the release, so a second detach, such as finalize after an
        // explicit call, does not lower the count again.
        if (thread != null) {
            releaseThread();
            thread = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        detachListener();

        if (this.nativeHandle != 0) {
            nativeRelease(this.nativeHandle);
        }
        super.finalize();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        nativeOnFrameAvailable(nativeHandle);
    }

    private native void nativeRelease(long handle);

    private native void nativeOnFrameAvailable(long nativeHandle);

    private SyncHandlerThread thread;
}
