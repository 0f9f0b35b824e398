/*
 * Wraps a SurfaceTexture so it records which EGL context was current at construction and can later
 * tell whether that same context is current on the calling thread. Release is also tracked
 * locally, because only API 26 and up can report it from the base class.
 */
package app.render;

import android.graphics.SurfaceTexture;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class ContextSurfaceTexture extends SurfaceTexture
{
    int             textureId;
    boolean         released = false;
    private EGLContext creationContext = null;

    public ContextSurfaceTexture(int textureName) {
        super(textureName);
        EGL10 egl = (EGL10) EGLContext.getEGL();
        creationContext = egl.eglGetCurrentContext();
        textureId = textureName;
    }

    public boolean isOnCreationContext() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext currentContext = egl.eglGetCurrentContext();
        // With no context at construction, no later context can count as the creation one.
        if (creationContext == EGL10.EGL_NO_CONTEXT || creationContext == null)
            return false;
        return creationContext == currentContext || creationContext.equals(currentContext);
    }

    @Override
    public boolean isReleased() {
        if (Build.VERSION.SDK_INT >= 26)
            return super.isReleased();
        return released;
    }

    @Override
    public void release() {
        super.release();
        released = true;
    }
}
