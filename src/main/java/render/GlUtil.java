/*
 * Static GL state shared by the renderers, plus helpers that log a pending GL error and reset the
 * viewport to the stored frame size.
 */
package render;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL state shared by the renderers: GPU strings, frame size and target scale.
 */
public class GlUtil {
	public static String glRenderer = null;
	public static String glVendor = null;
	/** Size of the frame being composed. */
	public static int viewWidth = 0, viewHeight = 0;
	/** Texture coordinate scale of the current target. */
	public static float targetFixX = 1.0f, targetFixY = 1.0f;

	public static void checkGlError() {
		// glGetError returns and clears one error flag per call, so one call logs at most one
		// pending error.
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e("GlUtil", "glError 0x" + Integer.toHexString(error));
		}
	}

	public static void restoreViewport() {
		// viewWidth and viewHeight must be set first; left at 0, the viewport is empty.
		GLES20.glViewport(0, 0, viewWidth, viewHeight);
	}
}
