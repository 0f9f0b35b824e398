/*
 * A single instance keeps the application context that init receives. log shows a short toast for
 * a string resource, and does nothing until init has run.
 */
package event

import android.content.Context
import android.widget.Toast

/**
 * Tells the user about an event by a short toast of a string resource; set up once by the
 * application.
 */
class EventLogger private constructor() {

    private var context: Context? = null

    fun init(context: Context) {
        // Keeps the application context, so the singleton holds no activity.
        this.context = context.applicationContext
    }

    fun log(resId: Int) {
        context?.let { Toast.makeText(it, resId, Toast.LENGTH_SHORT).show() }
    }

    companion object {
        @JvmStatic
        val instance = EventLogger()

        @JvmStatic
        fun show(resId: Int) = instance.log(resId)
    }
}
