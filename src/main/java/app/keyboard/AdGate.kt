/*
 * Reads the ad debugging switch from the app's debuggable flag; a null context counts as off.
 */
package app.keyboard

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * Ad debugging (test toasts, logs, placement names in titles) is on in debuggable builds only.
 */
object AdGate {

    fun isDebugEnabled(context: Context?): Boolean =
        context != null && (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
