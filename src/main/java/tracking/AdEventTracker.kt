package tracking

import android.content.Context
import enjoy.log.Logger

/** Records the app's analytics events; no analytics SDK is linked here, so they go to the log. */
class AdEventTracker private constructor() {

    fun logEvent(name: String, value: String) {
        Logger.info("event $name: $value")
    }

    companion object {
        private val instance = AdEventTracker()

        @JvmStatic
        fun getInstance(context: Context?): AdEventTracker = instance
    }
}
