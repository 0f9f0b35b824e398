/*
 * Shows a user's saved videos, or audio when studioType is 1, in a list that the view model fills
 * once on the first resume. The fragment copies each list emission into videoList, which the
 * adapter shares, so row positions in the listeners index straight into it. A tap either marks a
 * row when the host is in mode 1 or asks the view model to check the file with a flag. The answer
 * comes back on the result LiveData, where flag 1 shares, 2 deletes, 3 renames and any other flag
 * opens the file. Batch deletion runs through showDeleteConfirm and then queryResult, which also
 * resets the host's tab.
 */
package com.obsavel.videoeditor.mvvm.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.keyboard.ClickUtil
import com.dradelor.component.base.BaseFragment
import com.obsavel.tapslide.R
import com.obsavel.tapslide.databinding.FragmentMyStudioBinding
import com.obsavel.tapslide.databinding.LayoutMyStudioNullBinding
import com.obsavel.videoeditor.mvvm.ui.activity.ConfigMusicActivity
import com.obsavel.videoeditor.mvvm.ui.activity.MediaSelectActivity
import com.obsavel.videoeditor.mvvm.ui.activity.MyStudioActivity
import com.obsavel.videoeditor.mvvm.ui.adapter.MyStudioAdapter
import com.obsavel.videoeditor.mvvm.viewmodel.MyStudioViewModel
import app.video.VideoItem
import app.common.DeviceUtil2
import app.common.DialogHelper
import app.common.DialogUtils
import app.common.EditorType
import app.common.MediaStoreHelper
import app.common.FileProviderHelper
import app.common.PageType
import app.common.PopupMenuHelper
import app.common.ShareUtil
import app.common.ToastUtil
import java.io.File

/**
 * The empty constructor lets the system recreate the fragment; newInstance uses the secondary
 * constructor instead.
 */
class MyStudioFragment() : BaseFragment(), View.OnClickListener {
    /**
     * Set in onCreateView, which runs before onActivityCreated reads it.
     */
    private lateinit var binding: FragmentMyStudioBinding
    private var adapter: MyStudioAdapter? = null
    /**
     * Keeps the rename dialog so the flag-3 result handler can dismiss it.
     */
    private var dialog: Dialog? = null

    // Host activity handed in at creation; getActivity() is used for the attached one
    private var activity: MyStudioActivity? = null
    /**
     * A value of 1 selects the audio texts and the audio create path; any other value uses the
     * video ones.
     */
    private var studioType = 0
    /**
     * Makes the list load only on the first resume of this instance, not on every return to the
     * screen.
     */
    private var resumeLoaded = false
    /**
     * The adapter holds this same list object, so clearing it, refilling it and notifying updates
     * the rows.
     */
    private var videoList = ArrayList<VideoItem>()
    /**
     * Rows marked in selection mode, passed to queryVideoList for batch deletion.
     */
    private val selectedItems = ArrayList<VideoItem>()
    private val viewModel: MyStudioViewModel by viewModels()

    companion object {
        fun newInstance(activity: MyStudioActivity?, type: Int) = MyStudioFragment(activity, type)
    }

    /**
     * The type also goes into the arguments, which a fragment that the system recreates through
     * the empty constructor reads back; its activity is then the attached one.
     */
    constructor(activity: MyStudioActivity?, type: Int) : this() {
        this.activity = activity
        this.studioType = type
        arguments = Bundle().apply { putInt("studioType", type) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A recreated fragment has no activity field from the empty constructor, so it is read
        // again from the attached activity.
        activity = getActivity() as? MyStudioActivity
        // The arguments take priority, and the field is the fallback when there are no arguments.
        studioType = arguments?.getInt("studioType") ?: studioType
        adapter = MyStudioAdapter(videoList, studioType)
        binding.studioRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.studioRecyclerView.adapter = adapter
        binding.studioRecyclerView.itemAnimator = DefaultItemAnimator()
        binding.studioRecyclerView.setHasFixedSize(true)
        // Child clicks reach setOnItemChildClickListener only for view ids registered here.
        adapter?.addChildClickViewIds(R.id.rl_play_video)
        adapter?.addChildClickViewIds(R.id.iv_studio_more)
        adapter?.setOnItemClickListener { _, _, position ->
            if (ClickUtil.isFastDoubleClick()) return@setOnItemClickListener
            val item = videoList[position]
            // In mode 1 a tap only marks the row. Otherwise flag 0 is sent, which lands in the
            // observer's open branch.
            if (activity?.mode == 1) {
                item.isSelect = 1
                selectedItems.add(item)
                this.adapter?.notifyItemChanged(position)
            } else {
                viewModel.checkVideoFile(context, item, 0, studioType, false)
            }
        }
        adapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.rl_play_video) {
                val item = videoList[position]
                // Flag 1: the observer shares the file if it exists and drops the row if it does
                // not.
                viewModel.checkVideoFile(context, item, 1, studioType, false)
            } else if (view.id == R.id.iv_studio_more && context != null) {
                // The popup's first action deletes after a confirmation, and its second opens the
                // rename dialog.
                PopupMenuHelper.showPopupMenu(context, view, object:PopupMenuHelper.MenuActionListener {
                    override fun onFirstAction() {
                        DialogUtils.showMessageDialog(
                            context,
                            context?.getString(R.string.delete_title),
                            context?.getString(R.string.delete_confirm),
                            false
                        ) {
                            val item = videoList[position]
                            viewModel
                                .deleteVideo(context, item, 2, studioType, true)
                        }
                    }

                    override fun onSecondAction() {
                        val item = videoList[position]
                        dialog = DialogHelper
                            .showEditDialog(context, item, object : DialogHelper.TextSubmitListener {
                                override fun onSubmit(textContent: String?, editText: EditText?) {
                                    // Flag 3. If the dialog passes no EditText, the submit is
                                    // dropped through the return.
                                    viewModel.renameVideo(
                                        context,
                                        textContent.orEmpty(),
                                        item,
                                        3,
                                        editText ?: return,
                                        studioType,
                                        true
                                    )
                                }
                            })
                    }
                })
            }
        }
        // Returns true so the long press is consumed. Ad rows, where adType is not 0, do nothing.
        adapter?.setOnItemLongClickListener { adapter, _, position ->
            val item = videoList[position]
            if (item.adType != 0) return@setOnItemLongClickListener true
            // Enters selection only from mode 0, and the selection is reset to just this row.
            if (activity?.mode == 0) {
                if (getActivity() != null) {
                    (getActivity() as MyStudioActivity).setMode(1, studioType)
                }
                item.isSelect = 1
                selectedItems.clear()
                selectedItems.add(item)
                adapter.notifyItemChanged(position)
            }
            true
        }
        val nullView = LayoutInflater.from(context)
            .inflate(R.layout.layout_my_studio_null, binding.studioRecyclerView, false)
        val layoutMyStudioNullBinding = LayoutMyStudioNullBinding.bind(nullView)
        // The adapter shows this view while the list is empty.
        adapter?.setEmptyView(nullView)
        if (studioType == 1) {
            layoutMyStudioNullBinding.secondText
                .setText(resources.getString(R.string.leatv_create_new_audio))
        } else {
            layoutMyStudioNullBinding.secondText
                .setText(resources.getString(R.string.video_layout_vb))
        }

        val liveData1 = viewModel.videoList
        // Bound to viewLifecycleOwner so the observer stops when the view is destroyed. A null
        // emission leaves the current rows as they are.
        liveData1.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                videoList.clear()
                videoList.addAll(it)
                adapter?.notifyDataSetChanged()
            }
        })

        val liveData2 = viewModel.result
        liveData2.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Each flag matches the one the request passed in. The file-exists checks remove
                // rows whose file is gone.
                when (it.flag) {
                    1 -> {
                        if (it.isFileExist) {
                            ShareUtil.shareVideo(
                                context,
                                it.myVideoEntity.filePath,
                                "share"
                            )
                        } else {
                            adapter?.remove(it.myVideoEntity)
                        }
                    }
                    2 -> {
                        if (it.deleteResult) {
                            adapter?.remove(it.myVideoEntity)
                        }
                    }
                    3 -> {
                        if (!it.isFileExist) {
                            adapter?.remove(it.myVideoEntity)
                        } else if (it.isAlreadyExist) {
                            context?.let { ctx ->
                                ToastUtil.show(
                                    ctx.resources
                                        .getString(R.string.file_name_exists)
                                )
                            }
                        } else {
                            // Once the file exists and the name is free, the dialog is dismissed
                            // whether or not the rename succeeded.
                            if (it.renameResult) {
                                val pos = adapter?.getItemPosition(it.myVideoEntity)
                                pos?.let { adapter?.notifyItemChanged(it) }
                            }
                            DialogHelper.dismissDialogSafely(context, dialog)
                        }
                    }
                    else -> {
                        if (it.isFileExist) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            val type = MediaStoreHelper.getMimeType(it.myVideoEntity.videoName)
                            val mypath = it.myVideoEntity.filePath
                            var uri = FileProviderHelper.getUriForPath(context, mypath)
                            // From Android N a FileProvider content URI is used with a read grant.
                            // Older versions use a file URI from fileRealPath, and a null or blank
                            // path leaves the intent without data.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                intent.setDataAndType(uri, type)
                            } else {
                                it.fileRealPath?.let { path ->
                                    if (!path.isBlank()) {
                                        intent.setDataAndType(
                                            Uri.fromFile(
                                                File(it.fileRealPath)
                                            ),
                                            type
                                        )
                                    }
                                }
                            }
                            startActivity(Intent.createChooser(intent, "Open"))
                        } else {
                            adapter?.remove(it.myVideoEntity)
                        }
                    }
                }
            }
        })
        layoutMyStudioNullBinding.firstText.setOnClickListener(this)
        val liveData3 = viewModel.queryResult
        liveData3.observe(viewLifecycleOwner, Observer {
            // On true, every selected row is removed. The host's tab is reset either way.
            if (it) {
                for (item in selectedItems) {
                    adapter?.remove(item)
                }
            }
            if (getActivity() != null) {
                (getActivity() as MyStudioActivity).resetToFirstTab()
            }
        })
    }

    override fun onClick(v: View?) {
        // Only the empty view's create button triggers anything here.
        if (v?.id == R.id.myStudioNullFirstText) {
            // Audio goes to media selection for MP3 conversion, and the host finishes afterwards.
            if (studioType == 1) {
                MediaSelectActivity.start(getActivity(),1, EditorType.TransformToMp3,null,null)
                getActivity()?.finish()
            } else {
                // Only the editor path checks the memory. The type-1 path goes straight to media
                // selection.
                if (DeviceUtil2.hasEnoughMemory(context)) {
                    ConfigMusicActivity.start(context, EditorType.IntelligentEditor, PageType.MyStudio.code)
                    getActivity()?.finish()
                } else {
                    ToastUtil.showResource(R.string.dialog_no_space)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMyStudioBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        if (!resumeLoaded) {
            resumeLoaded = true
            // Passes studioType so the view model loads the matching media kind.
            viewModel.loadVideoList(getActivity(), studioType, true)
        }
    }

    /**
     * Clears the mark on every row and empties the selection, then redraws all rows.
     */
    fun clearSelection() {
        for (item in videoList) {
            item.isSelect = 0
        }
        selectedItems.clear()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Nothing happens without a context. On confirm, the selected rows go to queryVideoList, and
     * its answer arrives on queryResult.
     */
    fun showDeleteConfirm() {
        context?.let { innerContext ->
            DialogUtils.showMessageDialog(
                innerContext,
                innerContext.getString(R.string.delete_title),
                innerContext.getString(R.string.delete_confirm),
                false
            ) { _ ->
                viewModel.queryVideoList(context, selectedItems, studioType, true)
            }
        }
    }
}
