/*
 * Builds and shows the app's dialogs: a reusable loading spinner, text-entry, exit, media-limit,
 * rename and about dialogs, plus show and dismiss helpers that guard against null and closing
 * hosts. The spinner helpers build a dialog only when the caller passes null and otherwise reshow
 * the one given, so callers keep the returned instance and pass it back on the next call. Each
 * content dialog builds a CustomDialog from a layout id, binds the first child of the content
 * frame to a view binding, and wires buttons that dismiss through dismissDialog or
 * dismissDialogSafely around a listener call. It then sets gravity and shows the dialog. Several
 * steps report analytics events through AdEventTracker.
 */
package app.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.bumptech.glide.Glide
import com.obsavel.tapslide.databinding.DialogAddConfigTextBinding
import com.obsavel.tapslide.databinding.DialogEditBinding
import com.obsavel.tapslide.databinding.DialogExitBinding
import com.obsavel.tapslide.databinding.DialogLoadingBeatsBinding
import com.obsavel.tapslide.databinding.DialogMediaSelectLimitIntelligentBinding
import com.obsavel.tapslide.databinding.DialogSettingAboutBinding
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForExit
import com.obsavel.videoeditor.ads.utils.NativeAdsAddUtils
import tracking.AdEventTracker
import app.dialog.CustomDialog
import app.keyboard.KeyboardHelper
import app.resid.DrawableRes
import app.resid.LayoutIds
import app.resid.ResourceIds
import app.resid.StringResourceIds
import app.video.VideoItem
import enjoy.log.Logger

/**
 * 应用内常用弹窗的统一入口
 */
object DialogHelper {
    // region 通用基础方法

    fun showDialog(activity: Activity?, dialog: Dialog?): Dialog? {
        // Returns null without showing anything when the activity is missing or finishing, so no
        // window is added for a closing activity. Otherwise it returns either a new cancelable
        // loading dialog or the given one, reshown.
        var resultDialog = dialog
        if (activity == null || activity.isFinishing) {
            return null
        }
        // Building only on null means that repeated calls with the returned instance reuse one
        // dialog instead of stacking new ones.
        if (resultDialog == null) {
            resultDialog = Dialog(activity, StringResourceIds.loadingDialogStyle)
            resultDialog.setContentView(LayoutIds.dialogLoading)
            resultDialog.setCancelable(true)
            resultDialog.show()
        } else {
            resultDialog.show()
        }
        return resultDialog
    }

    /**
     * Works like showDialog but checks only for a null context, so it still shows over a finishing
     * activity. A newly built dialog can be cancelled by the user.
     */
    fun showCancelableDialog(context: Context?, dialog: Dialog?): Dialog? {
        var resultDialog = dialog
        if (context == null) {
            return null
        }
        if (resultDialog == null) {
            resultDialog = Dialog(context, StringResourceIds.loadingDialogStyle)
            resultDialog.setContentView(LayoutIds.dialogLoading)
            resultDialog.setCancelable(true)
            resultDialog.show()
        } else {
            resultDialog.show()
        }
        return resultDialog
    }

    /**
     * In this variant a newly built dialog cannot be cancelled by the user and stays until
     * dismissed in code. A dialog passed in keeps whatever cancelable setting it already had.
     */
    fun showNonCancelableDialog(context: Context?, dialog: Dialog?): Dialog? {
        var resultDialog = dialog
        if (context == null) {
            return null
        }
        if (resultDialog == null) {
            resultDialog = Dialog(context, StringResourceIds.loadingDialogStyle)
            resultDialog.setContentView(LayoutIds.dialogLoading)
            resultDialog.setCancelable(false)
            resultDialog.show()
        } else {
            resultDialog.show()
        }
        return resultDialog
    }

    /**
     * Does nothing for a null or finishing activity, or for a null dialog or one that is not
     * showing. Any exception thrown by dismiss is logged rather than rethrown.
     */
    fun dismissDialog(activity: Activity?, dialog: Dialog?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        if (dialog != null && dialog.isShowing) {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                Logger.error(e.toString())
            }
        }
    }

    /**
     * Context-based twin of dismissDialog. The finishing check applies only when the context is an
     * Activity, so other contexts dismiss without it.
     */
    fun dismissDialogSafely(context: Context?, dialog: Dialog?) {
        if (context == null) return
        if (dialog == null) return
        if (dialog.isShowing) {
            if (context is Activity && context.isFinishing) return
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                Logger.error(e.toString())
            }
        }
    }

    // endregion

    /**
     * 添加配置文本弹窗
     */
    fun showAddConfigTextDialog(
        activity: Activity?,
        listener: TextConfirmListener
    ) {
        if (activity == null) return
        val dialog = CustomDialog(activity, LayoutIds.dialogAddConfigText)
        // The binding attaches to the view CustomDialog already inflated, found as the first child
        // of the content frame, rather than inflating a second copy.
        val root = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val binding = DialogAddConfigTextBinding.bind(root)

        binding.button1.setOnClickListener { v: View ->
            val cs = binding.editText.getText()
            // The text is trimmed before the blank check, so "  " counts as empty and " a " is
            // delivered as "a". A blank entry shows a toast and leaves the dialog open.
            val text = cs.trim().toString()
            if (text.isBlank()) {
                ToastUtil.showResourceWithDuration(ResourceIds.configTextEmptyTip, -1, 0)
                return@setOnClickListener
            }
            // The dialog is closed before the listener receives the text.
            dismissDialog(activity, dialog)
            listener.onConfirm(text)
        }
        binding.button.setOnClickListener { v: View? ->
            dismissDialog(
                activity,
                dialog
            )
        }
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)

        val window = dialog.window
        window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    /**
     * Loading variant with an animated image. Glide loads the image into the layout's ImageView
     * only when a new dialog is built; a reused dialog is just reshown. New dialogs cannot be
     * cancelled by the user.
     */
    fun showLoadingDialog(context: Context?, dialog: Dialog?): Dialog? {
        var resultDialog = dialog
        if (context == null) {
            return null
        }
        if (resultDialog == null) {
            resultDialog = Dialog(context, StringResourceIds.loadingDialogStyle)
            val binding = DialogLoadingBeatsBinding.inflate(LayoutInflater.from(context))
            resultDialog.setContentView(binding.getRoot())
            Glide.with(context)
                .load(DrawableRes.loadingBeatsImage)
                .into(binding.imageView)
            resultDialog.setCancelable(false)
            resultDialog.show()
        } else {
            resultDialog.show()
        }
        return resultDialog
    }

    fun showExitDialog(activity: Activity?, listener: View.OnClickListener) {
        if (activity == null) return

        // The trigger event is recorded on every call, before the dialog is built.
        AdEventTracker.getInstance(activity).trackEvent("退出广告触发", "退出广告触发")

        val dialog = CustomDialog(activity, LayoutIds.dialogExit)
        val root = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val binding = DialogExitBinding.bind(root)

        // The native ad is placed only when the exit ad has finished loading and ads are not
        // disabled for the app. Otherwise its container is set to GONE so it takes no space.
        val changeTheme = VideoEditorApplication.getInstance().isAdsDisabled()
        if (AdmobAdvancedNAdForExit.getInstance()
                .isLoaded() && !changeTheme
        ) {
            NativeAdsAddUtils.addNAdsForExit(activity, binding.relativeLayout)
        } else {
            binding.relativeLayout.visibility = View.GONE
        }
        // The button closes the dialog first and then forwards the clicked view to the caller's
        // listener.
        binding.button.setOnClickListener { v: View? ->
            dismissDialog(
                activity,
                dialog
            )
            listener.onClick(v)
        }
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        // Anchored to the bottom of the screen, unlike the centred config-text, media-limit and
        // about dialogs.
        window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    fun showMediaLimitDialog(
        activity: Activity?,
        current: Int,
        total: Int,
        listener: SimpleClickListener
    ) {
        if (activity == null) return
        val dialog = CustomDialog(activity, LayoutIds.dialogMediaSelectLimitIntelligent)
        val root = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val binding = DialogMediaSelectLimitIntelligentBinding.bind(root)

        val oldText = activity.getResources().getString(ResourceIds.mediaLimitMessage)
        // The template receives two arguments: the total as a string and a "current/total"
        // fraction. For example, current 3 and total 5 produce the arguments "5" and "3/5".
        val messageText = java.lang.String.format(oldText, total.toString(), current.toString() + "/" + total)
        binding.messageText.setText(messageText)
        // Only the negative button notifies the listener. The positive button just closes the
        // dialog and records its own event.
        binding.negativeButton.setOnClickListener { v: View? ->
            dismissDialog(activity, dialog)
            listener.onConfirm()
            AdEventTracker.getInstance(activity)
                .trackEvent(
                    "智能节拍未达到推荐次数弹窗点击不继续添加",
                    "智能节拍未达到推荐次数弹窗点击不继续添加"
                )
        }
        binding.positiveButton.setOnClickListener { v: View? ->
            dismissDialog(activity, dialog)
            AdEventTracker.getInstance(activity)
                .trackEvent(
                    "智能节拍未达到推荐次数弹窗点击继续添加",
                    "智能节拍未达到推荐次数弹窗点击继续添加"
                )
        }
        // The appearance event is recorded once per call, before show().
        AdEventTracker.getInstance(activity)
            .trackEvent(
                "智能节拍未达到推荐次数弹窗出现",
                "智能节拍未达到推荐次数弹窗出现"
            )
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    /**
     * Returns the shown dialog so the caller can close it after handling a submission, because a
     * submit with a new name does not dismiss it here. Returns null for a null context.
     */
    fun showEditDialog(
        context: Context?,
        myVideoEntity: VideoItem,
        onClickListener: TextSubmitListener
    ): Dialog? {
        if (context == null) {
            return null
        }
        val dialog = CustomDialog(context, LayoutIds.dialogEdit)
        val root = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val binding = DialogEditBinding.bind(root)

        val newName = myVideoEntity.newName
        // The current name is prefilled and selected on focus so that typing replaces it. The
        // keyboard is requested 200 ms later through a posted runnable, after the dialog has had
        // time to appear.
        binding.editText.setText(newName)
        binding.editText.setSelectAllOnFocus(true)
        binding.editText.requestFocus()
        binding.editText.postDelayed({ showSoftKeyboard(context, binding) }, 200)
        binding.firstTextView.setOnClickListener { v: View? ->
            dismissDialogSafely(
                context,
                dialog
            )
        }
        // The ready callback hides the keyboard through KeyboardHelper whenever CustomDialog
        // invokes onReady.
        dialog.setReadyListener(EditDialogCallback(binding))
        // The trimmed name is checked in this order. A blank name and then a name rejected by
        // FileHelper.isInvalidFileName each show their own toast and keep the dialog open. An
        // unchanged name just closes the dialog. Any other name goes to the listener.
        binding.secondTextView.setOnClickListener { v: View? ->
            val fileName = binding.editText.getText().toString().trim()
            if (fileName.isBlank()) {
                ToastUtil.showResource(ResourceIds.nameEmptyTip)
            } else if (FileHelper.isInvalidFileName(
                    fileName
                )
            ) {
                ToastUtil.showResource(ResourceIds.nameInvalidTip)
            } else if (fileName == newName) {
                dismissDialogSafely(
                    context,
                    dialog
                )
            } else {
                // The text is read and trimmed again here, which gives the same value as fileName.
                // The EditText is passed along so the caller can act on the field.
                onClickListener.onSubmit(
                    binding.editText.getText().toString().trim(), binding.editText
                )
            }
        }

        dialog.show()
        return dialog
    }

    fun showAboutDialog(context: Context?) {
        if (context == null) return
        val dialog = CustomDialog(context, LayoutIds.dialogSettingAbout)
        val root = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val binding = DialogSettingAboutBinding.bind(root)

        val copyright = context.getResources().getString(ResourceIds.versionLabel)
        val versionName = DeviceUtil2.getVersionName(context)
        binding.copyrightText.setText(copyright + " " + versionName)
        binding.versionText.setText(
            context.getResources()
                .getString(ResourceIds.aboutContent)
        )
        binding.closeButton.setOnClickListener { v: View? ->
            dismissDialogSafely(
                context,
                dialog
            )
        }

        // Unlike the other content dialogs, this one is explicitly made cancelable, so Back closes
        // it as well.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val window = dialog.window
        window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    /**
     * 弹出键盘
     */
    private fun showSoftKeyboard(
        context: Context,
        binding: DialogEditBinding
    ) {
        // Runs from the delayed post in showEditDialog. SHOW_FORCED keeps the keyboard open until
        // it is explicitly hidden.
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(
            binding.editText,
            InputMethodManager.SHOW_FORCED
        )
    }

    /**
     * Receives the trimmed, non-blank text from the config-text dialog.
     */
    fun interface TextConfirmListener {
        fun onConfirm(text: String?)
    }

    /**
     * Invoked only from the media-limit dialog's negative button.
     */
    fun interface SimpleClickListener {
        fun onConfirm()
    }

    /**
     * Receives the trimmed new name, which is never blank and differs from the old name, together
     * with the field it came from.
     */
    fun interface TextSubmitListener {
        fun onSubmit(text: String?, editText: EditText?)
    }

    /**
     * Ready listener for the edit dialog. It holds the binding only to reach its EditText.
     */
    private class EditDialogCallback constructor(private val binding: DialogEditBinding) :
        CustomDialog.OnReadyListener {
        override fun onReady() {
            KeyboardHelper.hideKeyboard(binding.editText)
        }
    }
}
