/*
 * Lets the user pick media in two steps: a three-column grid of directories, then a grid of the
 * files in the directory they tap. Loading is started by the storage or media permission check;
 * both permission callbacks ask the view model to load categories. The items LiveData refills
 * categoryList, and loadState shows or hides the progress wheel and the refresh spinner. Tapping a
 * directory copies its files into detailList and swaps the visible panel. Tapping a file passes it
 * to the hosting MediaSelectActivity, with photos checked for size and format first;
 * showCategoryList and isDetailVisible let callers switch back and see which panel is showing.
 */
package com.obsavel.videoeditor.mvvm.ui.fragment

import tracking.AdEventTracker
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.obsavel.tapslide.databinding.FragmentMediaSelectCategoryBinding
import com.obsavel.videoeditor.base.BaseStoragePermissionFragment
import com.obsavel.videoeditor.mvvm.model.bean.MediaDirectoryBean
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import com.obsavel.videoeditor.mvvm.ui.activity.MediaSelectActivity
import com.obsavel.videoeditor.mvvm.ui.adapter.MediaSelectCategoryAdapter
import com.obsavel.videoeditor.mvvm.ui.adapter.MediaSelectCategoryDetailAdapter
import com.obsavel.videoeditor.mvvm.viewmodel.MediaSelectCategoryViewModel
import app.common.EditorType
import app.common.FileHelper
import enjoy.log.Logger
import permission.StoragePermissionHelper
import com.obsavel.tapslide.R
import state.LoadState
import event.EventLogger

class MediaSelectCategoryFragment : BaseStoragePermissionFragment() {

    /**
     * Runs after a check of existing permission; categories are requested whether or not
     * permission was granted, and isGranted is passed on so the view model can handle the denied
     * case.
     */
    override fun onStoragePermissionChecked(
        isGranted: Boolean,
        mode: Int,
        callback: Boolean,
        mediaType: Int
    ) {
        super.onStoragePermissionChecked(isGranted, mode, callback, mediaType)
        viewModel.loadCategories(context, isGranted, mediaType)
    }

    /**
     * Runs when a permission request is answered, and loads categories the same way as the checked
     * path, so both routes end in one load call.
     */
    override fun onStoragePermissionResult(
        isGranted: Boolean,
        mode: Int,
        callback: Boolean,
        mediaType: Int
    ) {
        super.onStoragePermissionResult(isGranted, mode, callback, mediaType)
        viewModel.loadCategories(context, isGranted, mediaType)
    }

    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentMediaSelectCategoryBinding

    /**
     * The adapters are built on these list instances, so they are cleared and refilled in place
     * and never reassigned; a new list would leave the adapters showing the old one.
     */
    private val categoryList = mutableListOf<MediaDirectoryBean>()
    private val detailList = mutableListOf<VideoFileData>()
    private val viewModel: MediaSelectCategoryViewModel by viewModels()
    /**
     * Read from the same "mediaType" argument as mediaTypeArg but with a different default: with
     * no argument this is 1, which the file click handler treats as video, while mediaTypeArg is
     * 0.
     */
    private var mediaType = 1
    private var mediaTypeArg = 0
    /**
     * Neither this nor selectLimit is changed here, so the permission helper always receives false
     * and 0.
     */
    private var allowMultiSelect = false
    private var selectLimit = 0
    private var categoryAdapter: MediaSelectCategoryAdapter? = null
    private var detailAdapter: MediaSelectCategoryDetailAdapter? = null
    /**
     * True only while the file panel is shown; set by a directory tap and cleared by
     * showCategoryList.
     */
    private var detailVisible = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMediaSelectCategoryBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so it
        // never touches a destroyed binding.
        viewModel.items.observe(viewLifecycleOwner) { list ->
            list?.let {
                categoryList.clear()
                categoryList.addAll(it)
                categoryAdapter?.notifyDataSetChanged()
            }
        }

        // Loading shows the wheel; any other state besides success and failure is ignored.
        viewModel.loadState.observe(viewLifecycleOwner) { loadState ->
            when (loadState) {
                is LoadState.LoadStateLoading -> {
                    binding.progressWheel.visibility = View.VISIBLE
                }

                is LoadState.LoadStateSuccess, is LoadState.LoadStateFailure -> {
                    // Both must stop the pull-to-refresh spinner as well as hide the wheel, or the
                    // spinner keeps turning.
                    binding.refreshLayout.isRefreshing = false
                    binding.progressWheel.visibility = View.GONE
                }

                else -> {

                }
            }
        }
    }

    private fun initViews() {
        mediaType = arguments?.getInt("mediaType", 1) ?: 1
        mediaTypeArg = arguments?.getInt("mediaType",0) ?: 0

        // 获取页面数据
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13 (TIRAMISU) the storage permission check is used, otherwise the
            // media permission check; its answer comes back through onStoragePermissionChecked or
            // onStoragePermissionResult, which starts the first load.
            StoragePermissionHelper.checkStoragePermission(
                this,
                false,
                selectLimit,
                allowMultiSelect,
                mediaType
            )
        } else {
            StoragePermissionHelper.checkMediaPermission(
                this,
                false,
                selectLimit,
                allowMultiSelect,
                mediaType
            )
        }

        binding.refreshLayout.setColorSchemeResources(R.color.colorPrimary)
        // Pull-to-refresh reruns the same permission check, which reloads the categories; the
        // spinner is stopped by the loadState observer.
        binding.refreshLayout.setOnRefreshListener {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                StoragePermissionHelper.checkStoragePermission(
                    this,
                    false,
                    selectLimit,
                    allowMultiSelect,
                    mediaType
                )
            } else {
                StoragePermissionHelper.checkMediaPermission(
                    this,
                    false,
                    selectLimit,
                    allowMultiSelect,
                    mediaType
                )
            }
        }
        // Directories go into mediaRecyclerView and their files into categoryRecyclerView.
        categoryAdapter = MediaSelectCategoryAdapter(mediaType, categoryList)
        binding.mediaRecyclerView.layoutManager = GridLayoutManager(context, 3)
        binding.mediaRecyclerView.adapter = categoryAdapter
        binding.mediaRecyclerView.itemAnimator = DefaultItemAnimator()
        binding.mediaRecyclerView.setHasFixedSize(true)

        detailAdapter = MediaSelectCategoryDetailAdapter(mediaType, detailList)
        binding.categoryRecyclerView.layoutManager = GridLayoutManager(context, 3)
        binding.categoryRecyclerView.adapter = detailAdapter
        binding.categoryRecyclerView.itemAnimator = DefaultItemAnimator()
        binding.categoryRecyclerView.setHasFixedSize(true)

        //音乐库不需要添加headerView
        if (mediaTypeArg!=EditorType.TransformToMp3.value) {
            // The header is inflated twice because one view can have only one parent, so each
            // adapter needs its own copy; passing the recycler view with attachToRoot false only
            // supplies layout params.
            val layoutResId = R.layout.edittoolbar_padding_header
            var headerView = LayoutInflater.from(context)
                .inflate(layoutResId, binding.mediaRecyclerView, false)
            categoryAdapter?.setHeaderView(headerView)

            headerView = LayoutInflater.from(context)
                .inflate(layoutResId, binding.mediaRecyclerView, false)
            detailAdapter?.setHeaderView(headerView)
        }


        categoryAdapter?.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getItemOrNull(position)
            // A null item or one that is not a MediaDirectoryBean is ignored.
            if (data is MediaDirectoryBean) {
                Logger.info(data.toString())
                val list = data.videoFileDataList
                list?.let {
                    // A directory whose file list is null or empty leaves the category panel in
                    // place.
                    if (it.isNotEmpty()) {
                        detailList.clear()
                        detailList.addAll(it)
                        detailAdapter?.notifyDataSetChanged()
                        detailVisible = true
                        binding.headerLayout.visibility = View.VISIBLE
                        binding.refreshLayout.visibility = View.GONE
                    }
                }
            }
        }

        detailAdapter?.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getItemOrNull(position)
            if (data is VideoFileData) {
                // A file with no stored path ignores the click, even though the path is not used
                // afterwards.
                val path = data.filePathSaveInDb
                path?.let {
                    // Only mediaType 1 takes the video branch; every other value is handled as a
                    // photo.
                    if (mediaType == 1) {
                        // 视频
                        AdEventTracker.getInstance(context).logEvent(
                            "media_select_video_item_click",
                            "视频选择页面点击item")
                        // The cast assumes the host is MediaSelectActivity; any other host throws
                        // ClassCastException.
                        activity?.let {
                            (it as MediaSelectActivity).onFileSelected(
                                data
                            )
                        }
                    } else {
                        // 图片
                        AdEventTracker.getInstance(context).logEvent(
                            "media_select_photo_item_click",
                            "图片选择页面点击item")
                        // 10 * 1024 * 1024 is 10,485,760 bytes, so a photo larger than 10 MiB is
                        // rejected with a message.
                        if (data.size > 10 * 1024 * 1024) {
                            AdEventTracker.getInstance(context).logEvent(
                                "media_select_photo_item_click_size_not_support",
                                "图片选择页面点击item-文件大小不支持")
                            EventLogger.show(R.string.photo_size_not_support)
                        } else {
                            // The second element of the split name is used as the extension:
                            // "a.jpg" goes to addClip, while "a.BMP" (case-insensitive match), "a"
                            // and a blank extension are rejected as unsupported formats.
                            val fileInfo = FileHelper.splitFileName(data.name)
                            val ext = fileInfo[1]
                            if (ext != null && (!ext.isBlank() && !ext.equals("bmp", true))) {
                                activity?.let { (it as MediaSelectActivity).addClip(data) }
                            } else {
                                AdEventTracker.getInstance(context).logEvent(
                                    "media_select_photo_item_click_format_not_support",
                                    "不支持该图片文件的格式")
                                EventLogger.show(R.string.photo_format_not_support)
                            }
                        }
                    }
                }
            }
        }

        // The fragment starts on the category panel with the file panel hidden.
        showCategoryList()
    }

    fun isDetailVisible(): Boolean {
        return detailVisible
    }

    /**
     * detailList is not cleared, so the file panel keeps the previous directory's files until
     * another directory is tapped.
     */
    fun showCategoryList() {
        detailVisible = false
        binding.headerLayout.visibility = View.GONE
        binding.refreshLayout.visibility = View.VISIBLE
    }
}
