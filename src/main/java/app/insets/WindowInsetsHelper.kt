/*
 * From API 35 on, pads a view by the system bar insets at its top, its bottom or both, and
 * recomputes the padding whenever new insets arrive. On lower API levels, and for a null view, the
 * view is left untouched.
 */
package app.insets

import android.os.Build
import android.view.View
import android.view.WindowInsets

object WindowInsetsHelper {

    private fun applySystemBarPadding(view: View?, top: Boolean, bottom: Boolean) {
        if (Build.VERSION.SDK_INT >= 35) {
            if (view != null) {
                view.setFitsSystemWindows(false)
                view.setOnApplyWindowInsetsListener { v, insets ->
                    applyInsetsPadding(top, bottom, v, insets)
                }

                // Asks for an insets pass now, so the padding appears without waiting for the next
                // layout change.
                view.requestApplyInsets()
            }
        }
    }

    private fun applyInsetsPadding(top: Boolean, bottom: Boolean, v: View, insets: WindowInsets): WindowInsets {
        val systemBars = insets.getInsets(WindowInsets.Type.systemBars())
        val topPadding = if (top) systemBars.top else 0
        val bottomPadding = if (bottom) systemBars.bottom else 0
        // Start and end padding are always reset to 0; for example, a 24px status bar with top
        // only gives (0, 24, 0, 0).
        v.setPaddingRelative(0, topPadding, 0, bottomPadding)
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    @JvmStatic
    fun applyFullPadding(view: View?) {
        applySystemBarPadding(view, true, true)
    }

    @JvmStatic
    fun applyBottomPadding(view: View?) {
        applySystemBarPadding(view, false, true)
    }

    @JvmStatic
    fun applyTopPadding(view: View?) {
        applySystemBarPadding(view, true, false)
    }
}
