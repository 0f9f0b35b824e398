/*
 * Reads the width and height in pixels from the context's display metrics on every call, so each
 * call reflects the current resources.
 */
package device.info

import android.content.Context

/**
 * Screen size in pixels, read from the display metrics of a context.
 */
object ScreenInfo {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
