/*
 * A themed dialog whose content is the given layout. One optional listener is told each time
 * dismiss is called.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import app.resid.StringResourceIds

/**
 * A dialog in the app's dialog theme showing one layout; tells its ready listener when it is
 * dismissed.
 */
class CustomDialog(context: Context, layoutId: Int) :
    Dialog(context, StringResourceIds.dialogTheme) {

    fun interface OnReadyListener {
        fun onReady()
    }

    private var readyListener: OnReadyListener? = null

    init {
        setContentView(layoutId)
    }

    fun setReadyListener(listener: OnReadyListener) {
        readyListener = listener
    }

    override fun dismiss() {
        // The listener runs before super.dismiss, so it acts while the dialog is still showing.
        readyListener?.onReady()
        super.dismiss()
    }
}
