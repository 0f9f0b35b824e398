/*
 * Static helpers only; the rotation helpers normalize first, so any whole number of degrees works,
 * and sideways means 90 or 270.
 */
package util;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL helpers of the renderers: rotation arithmetic, GL error checks and their log.
 */
public class DebugLog {
	private static final String TAG = "GlDebug";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void checkGlError(String op) {
		// glGetError returns one pending error per call, so one check may leave others for the
		// next.
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
		}
	}

	/** Whether a layout flag is on. */
	public static boolean isEnabled(boolean flag) {
		return flag;
	}

	/** Degrees into 0..359. */
	public static int normalizeRotation(int rotation) {
		// Adding 360 fixes Java's negative remainders: -90 gives -90, then 270.
		return ((rotation % 360) + 360) % 360;
	}

	/** A wrap or filter setting in degrees, as the layouts take it. */
	public static int convert(int mode) {
		return normalizeRotation(mode);
	}

	public static boolean isRightAngle(int rotation) {
		// Negative right angles count too: -90 % 90 is 0.
		return rotation % 90 == 0;
	}

	private static boolean isSideways(int rotation) {
		return normalizeRotation(rotation) % 180 == 90;
	}

	public static int getRotatedWidth(int width, int height, int rotation) {
		// Example: 1920×1080 at 90 or -270 degrees gives width 1080.
		return isSideways(rotation) ? height : width;
	}

	public static int getRotatedHeight(int width, int height, int rotation) {
		return isSideways(rotation) ? width : height;
	}

	public static float[] getRotatedRatio(float ratioX, float ratioY, int rotation) {
		return isSideways(rotation) ? new float[]{ratioY, ratioX} : new float[]{ratioX, ratioY};
	}
}
