/*
 * Hides the soft keyboard for the window that holds the given view.
 */
package app.keyboard

import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardHelper {
    fun hideKeyboard(view: View) {
        (view.context.getSystemService("input_method") as InputMethodManager?)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
