/*
 * Writes a message at error level, only while the editor's debug flag is set.
 */
package logging

import android.util.Log
import com.obsavel.libenjoyvideoeditor.EnVideoEditor

object DebugLog {
    @JvmStatic
    fun logIfDebug(tag: String, message: String) {
        if (EnVideoEditor.isDebug) {
            Log.e(tag, message)
        }
    }
}
