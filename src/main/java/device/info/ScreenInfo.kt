package device.info

import android.content.Context

/**
 * Screen size in pixels, from the display metrics of the given context.
 */
object ScreenInfo {

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }
}
