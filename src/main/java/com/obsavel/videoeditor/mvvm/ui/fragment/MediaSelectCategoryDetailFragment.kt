/*
 * Shows the media of one category in a three-column grid and sends the tapped item to the host
 * MediaSelectActivity. The list is read once, when the view is created, from the shared
 * StateHolder.INSTANCE.items; there is no observer or refresh, so later changes to that holder are
 * not shown. Clicks on videos (mediaType 1) are checked for duration and extension before
 * onFileSelected. Any other type is handled as a photo, checked for size and extension before
 * addClip, the same way as in the all-media screen.
 */
package com.obsavel.videoeditor.mvvm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.dradelor.component.base.BaseFragment
import com.obsavel.tapslide.databinding.LayoutRecyclerSingleViewBinding
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import com.obsavel.videoeditor.mvvm.ui.activity.MediaSelectActivity
import com.obsavel.videoeditor.mvvm.ui.adapter.MediaSelectCategoryDetailAdapter
import com.obsavel.tapslide.R
import event.EventLogger
import tracking.AdEventTracker
import app.state.StateHolder
import app.common.FileHelper

class MediaSelectCategoryDetailFragment : BaseFragment() {

    // ViewBinding
    private lateinit var binding: LayoutRecyclerSingleViewBinding

    // 媒体文件列表
    private val items: MutableList<VideoFileData> = mutableListOf()

    // 适配器实例
    private var adapter: MediaSelectCategoryDetailAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // binding is assigned here and read by initView from onViewCreated, so this must run
        // first.
        binding = LayoutRecyclerSingleViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * 初始化界面数据
     *
     */
    private fun initView() {
        // 读取媒体文件集合数据
        val videoList = StateHolder.INSTANCE.items
        // When arguments are null or the key is absent, mediaType is 1, which selects the video
        // branch below.
        val mediaType = arguments?.getInt("mediaType", 1) ?: 1
        if (!videoList.isNullOrEmpty()) {
            // Only VideoFileData entries are copied out of the shared holder, and any other
            // element is skipped. A null or empty holder leaves the grid empty. items is filled
            // before the adapter is built and is not cleared, so each onViewCreated call adds to
            // what the list already holds.
            items.addAll(videoList.filterIsInstance<VideoFileData>())
        }
        adapter = MediaSelectCategoryDetailAdapter(mediaType, items)
        binding.recyclerView.layoutManager = GridLayoutManager(context, 3)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.recyclerView.setHasFixedSize(true)
        // Positions that return null or a non-VideoFileData item are ignored.
        adapter?.setOnItemClickListener { adapter, _, position ->
            val video = adapter.getItemOrNull(position)
            if (video is VideoFileData) {
                video.run {
                    // Items without a filePathSaveInDb produce no event and no message.
                    if (filePathSaveInDb != null) {
                        when (mediaType) {
                            1 -> {
                                AdEventTracker.getInstance(context)
                                    .logEvent(
                                        "media_select_video_item_click",
                                        "\u89c6\u9891\u9009\u62e9\u9875\u9762\u70b9\u51fbitem"
                                    )

                                //判断文件时长*时间：如果文件时长超长不处理
                                if (duration > 2 * 60 * 1000) {
                                    // Reached when duration is greater than 2 * 60 * 1000 =
                                    // 120,000. A value of exactly 120,000 passes on to the format
                                    // check.
                                    AdEventTracker.getInstance(context)
                                        .logEvent(
                                            "media_select_video_item_click_duration_not_support",
                                            "\u89c6\u9891\u9009\u62e9\u9875\u9762\u70b9\u51fbitem-\u6587\u4ef6\u65f6\u957f\u4e0d\u652f\u6301"
                                        )
                                    EventLogger.instance.log(
                                        R.string.ic_video_too_long
                                    )

                                } else {
                                    // Index 1 of splitFileName's result is treated as the
                                    // extension. A null or blank value is rejected outright.
                                    val suf: String? =
                                        FileHelper.splitFileName(name)[1]
                                    // Each test is a case-insensitive suffix match, so "clip.AVI"
                                    // is rejected. Because these are suffix checks rather than
                                    // equality, any extension ending in one of these letters, such
                                    // as "dv", is also rejected.
                                    if (suf.isNullOrBlank() || suf.endsWith(
                                            "agp", true
                                        ) || suf.endsWith(
                                            "mpg", true
                                        ) || suf.endsWith(
                                            "wmv", true
                                        ) || suf.endsWith(
                                            "avi", true
                                        ) || suf.endsWith(
                                            "gif", true
                                        ) || suf.endsWith(
                                            "ogv", true
                                        ) || suf.endsWith(
                                            "dv", true
                                        ) || suf.endsWith(
                                            "3gp", true
                                        ) || suf.endsWith(
                                            "afs", true
                                        )
                                    ) {
                                        //不支持的格式
                                        AdEventTracker.getInstance(context)
                                            .logEvent(
                                                "media_select_video_item_click_format_not_support",
                                                "\u4e0d\u652f\u6301\u8be5\u89c6\u9891\u6587\u4ef6\u7684\u683c\u5f0f"
                                            )
                                        // After a rejection nothing is forwarded to the activity.
                                        // Only the tracking event and this message are produced.
                                        EventLogger.instance.log(
                                            R.string.add_video_error_2
                                        )

                                    } else if (activity != null) {
                                        (activity as MediaSelectActivity).onFileSelected(video)
                                    }
                                }
                            }
                            else -> {
                                AdEventTracker.getInstance(context)
                                    .logEvent(
                                        "media_select_photo_item_click", "\u56fe\u7247\u9009\u62e9\u9875\u9762\u70b9\u51fbitem"
                                    )
                                // The same strict limit as the all-media screen: 10,485,760 bytes.
                                // A photo of 10,485,761 bytes is refused.
                                if (size > 10 * 1024 * 1024) {
                                    AdEventTracker.getInstance(context)
                                        .logEvent(
                                            "media_select_photo_item_click_size_not_support",
                                            "\u56fe\u7247\u9009\u62e9\u9875\u9762\u70b9\u51fbitem-\u6587\u4ef6\u5927\u5c0f\u4e0d\u652f\u6301"
                                        )
                                    EventLogger.instance.log(
                                        R.string.photo_size_not_support
                                    )
                                } else {
                                    val suf: String? =
                                        FileHelper.splitFileName(name)[1]
                                    // Photos with a blank extension, or one ending in "bmp" in any
                                    // letter case, are refused. Everything else reaches addClip
                                    // when the activity is attached.
                                    if (suf.isNullOrBlank() || suf.endsWith("bmp", true)) {
                                        AdEventTracker.getInstance(context)
                                            .logEvent(
                                                "media_select_photo_item_click_format_not_support",
                                                "\u4e0d\u652f\u6301\u8be5\u56fe\u7247\u6587\u4ef6\u7684\u683c\u5f0f"
                                            )
                                        EventLogger.instance.log(
                                            R.string.photo_format_not_support
                                        )
                                    } else if (activity != null) {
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
