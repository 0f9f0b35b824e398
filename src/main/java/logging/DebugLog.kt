package logging

import android.util.Log
import config.DebugConfig

object DebugLog {
    @JvmStatic
    fun logIfDebug(tag: String, message: String) {
        // Logged at error level, and only when the debug flag is on.
        if (DebugConfig.isDebug) {
            Log.e(tag, message)
        }
    }
}
