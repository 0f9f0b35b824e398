/*
 * Checks the OpenGL ES version the device reports through ActivityManager, and answers false when
 * that service is unavailable.
 */
package glutil;

import android.app.ActivityManager;
import android.content.Context;

/** What OpenGL ES the device offers. */
public class GlesSupport {

	public static boolean isGles3Supported(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x30000 is version 3.0.
		return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
	}
}
