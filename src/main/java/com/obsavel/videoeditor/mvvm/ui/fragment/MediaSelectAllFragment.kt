/*
 * Displays every media file of one kind in a three-column grid and forwards the chosen item to the
 * host MediaSelectActivity. Loading is started by a storage or media permission check. Both
 * permission callbacks pass their arguments to the view model's loadMedia, and the results come
 * back through two LiveData streams: one refills the shared item list and the other drives the
 * progress wheel and refresh spinner. A click on a video (mediaType 1) goes straight to
 * onFileSelected. Any other type is treated as a photo and passes size and format checks before
 * addClip.
 */
package com.obsavel.videoeditor.mvvm.ui.fragment

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.obsavel.tapslide.databinding.LayoutRecyclerViewProgressBinding
import com.obsavel.videoeditor.base.BaseStoragePermissionFragment
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import com.obsavel.videoeditor.mvvm.ui.activity.MediaSelectActivity
import com.obsavel.videoeditor.mvvm.ui.adapter.MediaSelectAllAdapter
import com.obsavel.videoeditor.mvvm.viewmodel.MediaSelectAllViewModel
import app.common.EditorType
import com.obsavel.tapslide.R
import app.resid.LayoutIds
import app.resid.ResourceIds
import event.EventLogger
import tracking.AdEventTracker
import permission.StoragePermissionHelper
import state.LoadState
import app.common.FileHelper

class MediaSelectAllFragment : BaseStoragePermissionFragment() {

    // ViewBinding
    private lateinit var binding: LayoutRecyclerViewProgressBinding

    // 当前Activity传递的参数
    private var mediaType = 1

    // 当前Activity传递的参数
    private var editorBeatType = 0

    // ViewModel实例
    private val mediaSelectAllViewModel: MediaSelectAllViewModel by viewModels()

    // 媒体文件列表
    private val items: MutableList<VideoFileData> = mutableListOf()

    // 读取指定类型媒体文件的类型
    private var storageRequestType = 0

    // 读取媒体文件的标识
    private var storageFlag = false

    // 适配器实例
    private var adapter: MediaSelectAllAdapter? = null

    /**
     * The whole list is replaced on each emission, so a full notifyDataSetChanged is used rather
     * than per-item notifications, which is why the lint warning is suppressed.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before the observers are attached, so a result posted during the
        // permission check is not lost: LiveData hands its latest value to a new observer once the
        // view lifecycle is active.
        initView()
        mediaSelectAllViewModel.items.observe(viewLifecycleOwner) {
            if (it != null) {
                // items is the same list object handed to the adapter in initView. It is cleared
                // and refilled in place rather than reassigned, so the adapter keeps pointing at
                // the current data. A null emission leaves the previous list on screen.
                items.clear()
                items.addAll(it)
                adapter?.notifyDataSetChanged()
            }
        }
        // Loading shows the progress wheel. Success and Failure hide it and stop the refresh
        // spinner.
        mediaSelectAllViewModel.loadState.observe(viewLifecycleOwner) {
            when (it) {
                is LoadState.LoadStateLoading -> {
                    binding.progressWheel.visibility = View.VISIBLE
                }

                is LoadState.LoadStateSuccess, is LoadState.LoadStateFailure -> {
                    binding.refreshLayout.isRefreshing = false
                    binding.progressWheel.visibility = View.GONE
                }
            }
        }
    }

    override fun onStoragePermissionChecked(
        granted: Boolean, requestCode: Int, permission: Boolean, operateType: Int
    ) {
        // Both this callback and onStoragePermissionResult forward the same arguments to
        // loadMedia, so granted, requestCode and operateType decide in the view model whether
        // anything is read.
        super.onStoragePermissionChecked(granted, requestCode, permission, operateType)
        mediaSelectAllViewModel.loadMedia(context, granted, requestCode, permission, operateType)
    }

    override fun onStoragePermissionResult(
        granted: Boolean, requestCode: Int, permission: Boolean, operateType: Int
    ) {
        super.onStoragePermissionResult(granted, requestCode, permission, operateType)
        mediaSelectAllViewModel.loadMedia(context, granted, requestCode, permission, operateType)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // binding must be set here because initView, called from onViewCreated, reads it straight
        // away.
        binding = LayoutRecyclerViewProgressBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * 初始化界面数据
     *
     */
    private fun initView() {
        arguments?.let {
            // Missing arguments keep the defaults: mediaType 1 (the video branch of the click
            // handler) and editorBeatType 0.
            mediaType = it.getInt("mediaType", 1)
            editorBeatType = it.getInt("editorBeatTypeValue", 0)
        }

        // 读取媒体文件集合数据
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13 (TIRAMISU) the storage permission path is used, and from 13 on the
            // media permission path, because the platform split media access into separate
            // permissions there. The arguments are the same as in onRefresh.
            StoragePermissionHelper.checkStoragePermission(
                this,
                false, storageRequestType, storageFlag, mediaType
            )
        } else {
            StoragePermissionHelper.checkMediaPermission(
                this,
                false, storageRequestType, storageFlag, mediaType
            )
        }
        binding.refreshLayout.setColorSchemeResources(R.color.colorAccent)
        // A pull gesture goes through onRefresh, which repeats the permission request. The spinner
        // is cleared only by a Success or Failure load state.
        binding.refreshLayout.setOnRefreshListener { onRefresh() }
        // The adapter receives the mutable items list that the items observer refills.
        adapter = MediaSelectAllAdapter(mediaType, items)
        binding.recyclerView.layoutManager = GridLayoutManager(context, 3)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.recyclerView.setHasFixedSize(true)
        // The header view is added for every editor type except TransformToMp3.
        if (editorBeatType != EditorType.TransformToMp3.value) {
            adapter?.setHeaderView(
                LayoutInflater.from(context)
                    .inflate(LayoutIds.headerLayout, binding.recyclerView, false)
            )
        }
        adapter?.setOnItemClickListener { adapter, _, position ->
            val video = adapter.getItemOrNull(position)
            if (video is VideoFileData) {
                video.run {
                    // Items with a null filePathSaveInDb are ignored without feedback or tracking.
                    if (filePathSaveInDb != null) {
                        when (mediaType) {
                            1 -> {
                                AdEventTracker.getInstance(context)
                                    .logEvent(
                                        "media_select_video_item_click",
                                        "\u89c6\u9891\u9009\u62e9\u9875\u9762\u70b9\u51fbitem"
                                    )
                                if (activity != null) {
                                    (activity as MediaSelectActivity).onFileSelected(video)
                                }
                            }
                            else -> {
                                AdEventTracker.getInstance(context)
                                    .logEvent(
                                        "media_select_photo_item_click", "\u56fe\u7247\u9009\u62e9\u9875\u9762\u70b9\u51fbitem"
                                    )
                                // The limit is 10 * 1024 * 1024 = 10,485,760 bytes and the
                                // comparison is strict. A 12 MiB photo (12,582,912) is rejected
                                // with a toast-style log, while one of exactly 10,485,760 passes.
                                if (size > 10 * 1024 * 1024) {
                                    AdEventTracker.getInstance(context)
                                        .logEvent(
                                            "media_select_photo_item_click_size_not_support",
                                            "\u56fe\u7247\u9009\u62e9\u9875\u9762\u70b9\u51fbitem-\u6587\u4ef6\u5927\u5c0f\u4e0d\u652f\u6301"
                                        )
                                    EventLogger.instance
                                        .log(R.string.photo_size_not_support)
                                } else {
                                    // Index 1 of splitFileName's result is taken as the extension.
                                    // A null or blank value counts as unsupported, and "bmp" is
                                    // matched case-insensitively, so "scan.BMP" is rejected as
                                    // well.
                                    val suf: String? =
                                        FileHelper.splitFileName(name)[1]
                                    if (suf.isNullOrBlank() || suf.endsWith("bmp", true)) {
                                        AdEventTracker.getInstance(context)
                                            .logEvent(
                                                "media_select_photo_item_click_format_not_support",
                                                "\u4e0d\u652f\u6301\u8be5\u56fe\u7247\u6587\u4ef6\u7684\u683c\u5f0f"
                                            )
                                        EventLogger.instance.log(
                                            R.string.photo_format_not_support
                                        )
                                    } else {
                                        // Valid photos go to addClip, while videos in the branch
                                        // above go to onFileSelected. The activity is checked for
                                        // null so a click after detachment does nothing.
                                        if (activity != null) {
                                            (activity as MediaSelectActivity).addClip(video)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 下拉刷新数据
     *
     */
    private fun onRefresh() {
        // Pull-to-refresh repeats the same permission request as initView, and the reload arrives
        // through the permission callbacks. The spinner is cleared on a Success or Failure state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            StoragePermissionHelper.checkStoragePermission(
                this,
                false, storageRequestType, storageFlag, mediaType
            )
        } else {
            StoragePermissionHelper.checkMediaPermission(
                this,
                false, storageRequestType, storageFlag, mediaType
            )
        }
    }
}
