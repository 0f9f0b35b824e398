/*
 * Shows the result page after a media file is processed, in either video or MP3 form. onCreate
 * reads the intent extras and then builds the views, because the view setup depends on the path
 * and the MP3 flag. ShareResultViewModel loads the file details, and two observers use them. One
 * observer fills in the name, save path, duration and size; the other shows the loading dialog or
 * hides it. A single click handler routes by view id to going back to the studio, sharing, opening
 * the file in a chooser or opening the editor.
 */
package com.obsavel.videoeditor.mvvm.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.common.DeviceUtil2
import app.common.DialogHelper
import app.common.EditorType
import app.common.FileHelper
import app.common.MediaStoreHelper
import app.common.FileProviderHelper
import app.common.PageType
import app.common.ShareUtil
import app.common.ToastUtil
import app.resid.DrawableRes
import app.resid.IdRes
import app.resid.ResourceIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dradelor.component.base.BaseActivity
import com.obsavel.tapslide.databinding.ActivityMediaDealSuccessBinding
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import com.obsavel.videoeditor.mvvm.viewmodel.ShareResultViewModel
import tracking.AdEventTracker
import analytics.AnalyticsHelper
import state.LoadState
import java.util.Locale

/**
 * 处理视频结果页面
 */
class MediaDealSuccessActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate before initViews runs, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityMediaDealSuccessBinding
    /**
     * 保存文件
     */
    private var filePath: String? = null

    /**
     * 视频时长
     */
    private var videoDuration: String? = null

    /**
     * 是否转换为MP3
     */
    private var transformToMp3: Boolean? = false

    /**
     * The same dialog is passed back to DialogHelper each time, and the one it returns is kept so
     * a later dismiss targets the dialog that is showing.
     */
    private var dialog: Dialog? = null
    /**
     * Stays null until the videoData observer fires, so before that openFile does nothing and the
     * edit button passes null on.
     */
    private var videoData: VideoFileData? = null

    /**
     * 读取 intent extras
     */
    private fun readIntentExtras() {
        // A missing string extra leaves the field null, and a missing boolean extra gives false.
        videoDuration = intent.getStringExtra("videoDuration")
        filePath = intent.getStringExtra("path")
        transformToMp3 = intent.getBooleanExtra("isTransformToMp3", false)
    }

    private fun initViews() {
        with(binding) {
            // The field is nullable, so it is compared with true; in MP3 mode a fixed cover
            // replaces the file thumbnail.
            if (transformToMp3 == true) {
                Glide.with(this@MediaDealSuccessActivity).load(DrawableRes.ic_mp3_cover).placeholder(DrawableRes.bg_default).error(DrawableRes.bg_default).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView)
                secondImageView.visibility = View.GONE
                boldButton.visibility = View.VISIBLE
            } else {
                // If filePath is null or cannot be decoded, Glide shows the bg_default error
                // drawable.
                Glide.with(this@MediaDealSuccessActivity).load(filePath).placeholder(DrawableRes.bg_default).error(DrawableRes.bg_default).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView)
                boldButton.visibility = View.GONE
            }

            // All four views share onClick, which dispatches on IdRes ids; any id that matches no
            // branch is ignored.
            imageButton.setOnClickListener(this@MediaDealSuccessActivity)
            secondImageButton.setOnClickListener(this@MediaDealSuccessActivity)
            secondLayout.setOnClickListener(this@MediaDealSuccessActivity)
            boldButton.setOnClickListener(this@MediaDealSuccessActivity)

            // The third argument is true when no duration extra was given, which is the case where
            // showFileInfo falls back to the loaded duration.
            shareViewModel.loadVideoData(this@MediaDealSuccessActivity, filePath, videoDuration.isNullOrBlank(), true)
            shareViewModel.videoData.observe(this@MediaDealSuccessActivity) {
                videoData = it
                DialogHelper.dismissDialog(this@MediaDealSuccessActivity, dialog)
                showFileInfo(it)
            }
            shareViewModel.loadState.observe(this@MediaDealSuccessActivity) {
                when (it) {
                    is LoadState.LoadStateLoading -> {
                        // The returned dialog is stored so that the success, failure or data
                        // callbacks dismiss the same instance.
                        dialog = DialogHelper.showDialog(this@MediaDealSuccessActivity, dialog)
                    }

                    is LoadState.LoadStateSuccess, is LoadState.LoadStateFailure -> {
                        DialogHelper.dismissDialog(this@MediaDealSuccessActivity, dialog)
                    }
                }
            }
        }
    }

    /**
     * 返回工作室
     */
    private fun returnToStudio() {
        // Tab 1 is chosen for MP3 output and tab 0 otherwise; finish removes this page so back
        // navigation does not return to it.
        MyStudioActivity.startWithTab(this, true, if (transformToMp3 == true){1}else{0})
        finish()
    }

    /**
     * 打开文件
     * @param mVideoData VideoFileData?
     */
    private fun openFile(mVideoData: VideoFileData?) {
        val intent = Intent(Intent.ACTION_VIEW)
        mVideoData?.let {
            val fileMimeType: String = MediaStoreHelper.getMimeType(it.name)
            val outputUri = FileProviderHelper.getUriForPath(this, it.getFilePathSaveInDb())
            // From Android N on, the read-grant flag lets the chosen app open the content URI;
            // assigning flags replaces any flags already set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.setDataAndType(outputUri, fileMimeType)
            } else {
                intent.setDataAndType(outputUri, fileMimeType)
            }
            // When mVideoData is null, no chooser is shown.
            startActivity(Intent.createChooser(intent, "Open"))
        }
    }

    /**
     * 显示文件信息
     * @param mVideoData VideoFileData?
     */
    private fun showFileInfo(mVideoData: VideoFileData?) {

        mVideoData?.let {
            binding.mediumText.text = it.name
            // The label string and the stored path are simply concatenated, with no separator
            // added.
            var path = resources.getString(ResourceIds.save_path_label)
            path += it.path
            binding.secondRegularText.text = path

            val fileSize = FileHelper.formatSize(it.size, 1073741824L)
            // The duration passed in the intent takes precedence. Otherwise a positive loaded
            // duration is used, and if neither exists regularText keeps its current text.
            if (!videoDuration.isNullOrBlank()) {
                binding.regularText.text = "$videoDuration($fileSize )"
            } else if (it.duration > 0) {
                // The duration is read as milliseconds. For example, 125000 shows as
                // 02:05.
                binding.regularText.text = "${String.format(Locale.CHINA, "%02d:%02d", it.duration / 60000, it.duration / 1000 % 60)}($fileSize )"

            }
        }
    }

    private val shareViewModel: ShareResultViewModel by viewModels()

    /**
     * The super call runs first, and then returnToStudio opens the studio and finishes this
     * activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        @Suppress("DEPRECATION")
        returnToStudio()
    }

    override fun onClick(view: View?) {
        // A null view matches no branch, so the click does nothing.
        when (view?.id) {
            //返回工作室
            IdRes.btn_back_studio -> {
                returnToStudio()
            }
            //分享视频
            IdRes.btn_share -> ShareUtil.shareVideo(this, filePath, "share")
            //打开文件
            IdRes.btn_open_file -> {
                openFile(videoData)
            }
            //去编辑
            IdRes.btn_edit -> {
                // The editor opens only when DeviceUtil2 reports enough memory; otherwise a
                // storage warning toast is shown.
                if (DeviceUtil2.hasEnoughMemory(this)) {
                    if (transformToMp3==true){
                        // This tracking event is recorded only in MP3 mode.
                        AdEventTracker.getInstance(this).trackEvent(
                            "视频转MP3导出完成页点击去编辑",
                            "视频转MP3导出完成页点击去编辑"
                        )
                    }
                    // videoData can still be null here if loading has not finished.
                    ConfigMusicActivity.startWithVideo(
                        this,
                        EditorType.IntelligentEditor,
                        PageType.MediaDealSuccess.code,
                        videoData
                    )
                    finish()
                } else {
                    ToastUtil.showResource(ResourceIds.storage_not_enough)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMediaDealSuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Because onCreate runs again whenever the activity is recreated, this event can be logged
        // more than once.
        AnalyticsHelper.logEvent("EXPORT_SUCCESS")
        // This must run before initViews, which reads transformToMp3, filePath and videoDuration.
        readIntentExtras()
        initViews()
    }
}
