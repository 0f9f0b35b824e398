/*
 * Lets the user pick videos or images into a MediaDatabase shown in a storyboard, then opens the
 * editor or returns the project to the editor that opened this screen. onCreate reads the intent
 * extras into fields, and onStart builds the two-tab pager once; after that, the public addClip
 * and onFileSelected methods take the user's picks. The Done button checks the clip count against
 * the mode's rules and asks MediaSelectViewModel to load or check the database. LiveData from the
 * view model then drives the loading dialog and the hand-off in launchEditor. In TransformToMp3
 * mode the storyboard is hidden, and a picked file goes through loadMediaInfo and detailBeanData
 * to TransformMp3Activity.
 */
package com.obsavel.videoeditor.mvvm.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.tool.ToolsExportType
import com.obsavel.tapslide.databinding.ActivityMediaSelectBinding
import com.obsavel.videoeditor.base.BaseStoragePermissionActivity
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import com.obsavel.videoeditor.mvvm.ui.adapter.MainPagerAdapter
import com.obsavel.videoeditor.mvvm.ui.fragment.MediaSelectAllFragment
import com.obsavel.videoeditor.mvvm.ui.fragment.MediaSelectCategoryFragment
import com.obsavel.videoeditor.mvvm.viewmodel.MediaSelectViewModel
import com.obsavel.videoeditor.view.StoryBoardView
import event.TrimEvent
import app.common.DialogHelper
import app.common.DialogUtils
import app.common.EditorType
import app.common.ToastUtil
import enjoy.log.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tracking.AdEventTracker
import com.obsavel.tapslide.R
import state.LoadState

/**
 * 媒体选择 Activity
 */
class MediaSelectActivity : BaseStoragePermissionActivity() {

    /**
     * Inflated in onCreate; initPager runs later from onStart, so the binding is always set by the
     * time it is used there.
     */
    private lateinit var binding: ActivityMediaSelectBinding

    private var mainPagerAdapter: MainPagerAdapter? = null

    /**
     * Holds an EditorType.value from the intent; it decides whether the storyboard shows, the
     * clip-count limits, and which editor start method is used.
     */
    private var editorBeatType: Int = 0
    /**
     * Stays null in TransformToMp3 mode unless the intent carried one; in every other mode
     * onCreate creates it if absent.
     */
    private var mediaDatabase: MediaDatabase? = null
    /**
     * Set to true whenever a clip is added, deleted or moved.
     */
    private var needsRefresh: Boolean = false
    private var loadingDialog: Dialog? = null

    private var soundEntity: SoundEntity? = null
    /**
     * Beat times for IntelligentEditor; the required clip count is its size plus one, so 5 beats
     * need 6 clips.
     */
    private var beatsTime: ArrayList<Int>? = null

    /**
     * Empty until initPager fills it; index 0 is the all-media fragment and index 1 the category
     * fragment, an order handleBack relies on.
     */
    private val fragments = ArrayList<Fragment>()
    private var mediaType: Int = 1

    private val viewModel: MediaSelectViewModel by viewModels()

    /**
     * Both fragments receive the same Bundle, carrying mediaType and editorBeatTypeValue under the
     * keys onCreate reads from the intent.
     */
    private fun initPager() {
        val bundle = Bundle()
        bundle.putInt("mediaType", mediaType)
        bundle.putInt("editorBeatTypeValue", editorBeatType)
        val allFragment = MediaSelectAllFragment()
        allFragment.setArguments(bundle)
        val categoryFragment = MediaSelectCategoryFragment()
        categoryFragment.setArguments(bundle)

        fragments.add(allFragment)
        fragments.add(categoryFragment)
        mainPagerAdapter = MainPagerAdapter(supportFragmentManager, fragments)
        binding.viewPager?.adapter = mainPagerAdapter
        // A limit of 2 keeps both pages alive, so the category fragment keeps its state while the
        // user is on the other tab.
        binding.viewPager?.offscreenPageLimit = 2
        val tabAll = binding.tabLayout?.newTab()?.setText(R.string.all)
        val tabCategory = binding.tabLayout?.newTab()?.setText(R.string.category)
        binding.tabLayout?.addTab(tabAll!!)
        binding.tabLayout?.addTab(tabCategory!!)
        // The two listeners sync the pager and the tabs in both directions, so swiping and tapping
        // stay consistent.
        binding.viewPager?.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout))
        binding.tabLayout?.addOnTabSelectedListener(object :
            TabLayout.ViewPagerOnTabSelectedListener(binding.viewPager) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The super call switches the pager page; only the tracking below is added.
                super.onTabSelected(tab)
                when (tab.position) {
                    0 -> {
                        AdEventTracker.getInstance(baseContext)
                            .track("MEDIA_SELECT_CLICK_ALL", "媒体选择页面点击全部")
                    }
                    1 -> {
                        AdEventTracker.getInstance(baseContext)
                            .track("MEDIA_SELECT_CLICK_ALL", "媒体选择页面点击相册")
                    }
                }
            }
        })

        binding.backButton?.setOnClickListener {
            handleBack()
        }

        viewModel.loadState.observe(this) { state ->
            if (state is LoadState.LoadStateLoading) {
                // showDialog's return value is stored so that the later dismiss targets the same
                // dialog.
                loadingDialog = DialogHelper.showDialog(this, loadingDialog)
            } else {
                DialogHelper.dismissDialog(this, loadingDialog)
            }
        }
        // A true value means the view model finished loading the database, so the editor is
        // opened.
        viewModel.items.observe(this) { success ->
            if (success) {
                launchEditor()
            }
        }
        viewModel.checkResult.observe(this) { success ->
            if (success) {
                // The storyboard is redrawn from mediaDatabase before leaving, so it matches the
                // database that is handed on.
                refreshClipList(mediaDatabase)
                launchEditor()
            }
        }

        // Receives the result of loadMediaInfo, which onFileSelected requests.
        viewModel.detailBeanData.observe(this) { bean ->

            val mediaInfoHelper = bean.mediaInfoHelper
            if (bean.videoFileData == null || mediaInfoHelper == null) {
                return@observe
            }
            // An empty audio codec name is taken to mean the video has no sound, so a toast is
            // shown instead of the conversion.
            if (TextUtils.isEmpty(mediaInfoHelper.getAudioCodecName())) {
                ToastUtil.showResourceWithDuration(R.string.tip_transform_video_silent, -1, 1)
            } else {
                val videoFileData = bean.videoFileData
                TransformMp3Activity.start(this, videoFileData, ToolsExportType.TO_AUDIO)
            }

        }



        binding.imageView?.setOnClickListener {
            startActivity(Intent(this, GooglePayListActivity::class.java))
            AdEventTracker.getInstance(baseContext)
                .track("点击选择文件页VIP图标", "点击选择文件页VIP图标")
        }


        // The storyboard and the Done button are set up only in modes that build a clip list.
        if (editorBeatType != EditorType.TransformToMp3.value) {
            binding.storyBoardView.visibility = View.VISIBLE
            binding.storyBoardView.setOnDeleteClipListener(object :
                StoryBoardView.OnDeleteClipListener {
                override fun onClipDeleted(path: MediaClip) {
                    needsRefresh = true
                    if (binding.storyBoardView != null && binding.storyBoardView.sortClipAdapter != null) {
                        binding.storyBoardView.sortClipAdapter.notifyDataSetChanged()
                    }
                }
            })
            // The positions are not used; updateIndex renumbers the clips after a drag reorders
            // them.
            binding.storyBoardView.setMoveListener({ fromPosition, toPosition ->
                mediaDatabase?.let {
                    needsRefresh = true
                    it.updateIndex()
                }
            }
            )

            // In IntelligentEditor mode the counter shows "selected/required"; 3 clips with 5
            // beats show "3/6".
            binding.storyBoardView.setOnSelectedUpdateListener {
                if (editorBeatType == EditorType.IntelligentEditor.value) {
                    if (beatsTime != null && it != null) {
                        it.setText("${binding.storyBoardView.sortClipAdapter.items.size}/${beatsTime!!.size + 1}")
                    }
                }
            }

            findViewById<TextView>(R.id.tv_select_done).visibility = View.VISIBLE
            // Done rules: the required count is 6, or beats plus one in IntelligentEditor. With 0
            // clips a toast is shown. With too few clips a dialog appears, and both dialogs'
            // confirm paths still proceed. Extra clips are rejected only in IntelligentEditor.
            // Otherwise checkDatabase is called.
            findViewById<TextView>(R.id.tv_select_done).setOnClickListener {
                mediaDatabase?.let { database ->
                    val clipSize = database.clipList.size
                    var standardClipSize = 6
                    if (editorBeatType == EditorType.IntelligentEditor.value && beatsTime != null) {
                        standardClipSize = beatsTime!!.size + 1
                    }
                    if (clipSize == 0) {
                        ToastUtil.showMessage(
                            getResources().getString(R.string.ic_please_select_video),
                            -1,
                            1)
                    } else if (clipSize < standardClipSize) {
                        if (editorBeatType == EditorType.IntelligentEditor.value) {
                            DialogHelper.showMediaLimitDialog(this@MediaSelectActivity,
                                clipSize,
                                standardClipSize, object : DialogHelper.SimpleClickListener {
                                    override fun onConfirm() {
                                        // The required count is passed so the view model can fill
                                        // the clip list up to it; the outcome arrives through the
                                        // items observer.
                                        viewModel.loadDatabase(mediaDatabase,
                                            standardClipSize,
                                            true)
                                    }

                                })
                        } else {
                            val content: String = getString(R.string.ic_micro_video_too_short)
                            DialogUtils.showConfirmDialogWithButtonText(
                                this@MediaSelectActivity,
                                "",
                                content,
                                false,
                                false,
                                { v -> mediaDatabase?.let { viewModel.checkDatabase(it, false) } },
                                null,
                                { dialog, keyCode, event ->
                                    dialog.dismiss()
                                    // Returning false leaves the key event unconsumed after the
                                    // dialog is dismissed.
                                    false
                                },
                                true,
                                getString(R.string.ic_cancel),// 取消
                                getString(R.string.ic_ok) // 确定
                            )
                        }
                    } else if (editorBeatType == EditorType.IntelligentEditor.value && clipSize > standardClipSize) {
                        ToastUtil.showResource(R.string.ic_audio_limit_hint)
                    } else {
                        mediaDatabase?.let {
                            viewModel.checkDatabase(it, false)
                        }
                    }
                }
            }
            // Draws any clips the database already holds, such as a project passed in by the
            // editor.
            refreshClipList(mediaDatabase)
        } else {
            binding.storyBoardView.visibility = View.GONE
        }


    }

    /**
     * On the category tab with a detail view open, back returns to the category list instead of
     * closing the screen.
     */
    private fun handleBack() {
        val position = binding.tabLayout?.selectedTabPosition
        if (position == 1 && fragments.size >= 2) {
            // The cast holds because initPager adds the category fragment second.
            val fragment = fragments.get(1) as MediaSelectCategoryFragment
            if (fragment.isDetailVisible()) {
                fragment.showCategoryList()
                return
            }
        }
        finish()
    }

    private fun launchEditor() {
        // videoMode is reset to -1 on every hand-off, before either branch runs.
        mediaDatabase?.videoMode = -1
        if (isFromEditor) {
            // Result code 4 returns the database under the same extra key that onCreate reads it
            // from.
            setResult(4, Intent().putExtra("serializableImgData", mediaDatabase))
            finish()
            return
        }
        if (editorBeatType == EditorType.IntelligentEditor.value) {
            EditorActivity.startEditorWithSound(this, mediaDatabase, editorBeatType, soundEntity,
                beatsTime)
        } else {
            EditorActivity.startEditor(this, mediaDatabase, editorBeatType)
        }
    }


    /**
     * 刷新剪辑列表
     */
    private fun refreshClipList(mediaDatabase: MediaDatabase?) {
        // Does nothing when there is no database, as in TransformToMp3 mode.
        if (binding.storyBoardView != null && mediaDatabase != null) {
            binding.storyBoardView.setData(mediaDatabase.clipList)
            binding.storyBoardView.sortClipAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 添加视频或图片到轨道
     */
    fun addClip(videoFileData: VideoFileData) {
        // Does nothing when mediaDatabase is null, so picks are ignored in TransformToMp3 mode
        // without a passed project.
        mediaDatabase?.let { database ->
            if (editorBeatType == EditorType.IntelligentEditor.value) {
                if (beatsTime == null) {
                    ToastUtil.showMessage(getResources().getString(R.string.ic_select_limit_hint),
                        -1,
                        1)
                    return
                }
                // The check uses > rather than >=, so with 5 beats, adding is allowed up to a
                // total of 6 clips (beats plus one); the seventh is refused.
                if (database.clipList.size > beatsTime!!.size) {
                    ToastUtil.showMessage(getResources().getString(R.string.ic_select_limit_hint),
                        -1,
                        1)
                    return
                }
            }

            val videoPath = videoFileData.path
            // addClipToSlideShow returns a code. Codes 1, 2 and 6 show a toast, and code 7 is only
            // logged. Any other value counts as success, and only that path marks the list changed
            // and redraws it.
            val nErrorType = database.addClipToSlideShow(videoPath)
            if (nErrorType == 1) {
                ToastUtil.showMessage(getResources().getString(R.string.add_video_error_1),
                    -1,
                    1)
            } else if (nErrorType == 2) {
                ToastUtil.showMessage(getResources().getString(R.string.add_video_error_2), -1, 1)
            } else if (nErrorType == 6) {
                ToastUtil.showResourceWithDuration(R.string.ic_video_too_long, -1, 1)
            } else if (nErrorType == 7) {
                // pro版本提示
                Logger.error("------------------- 只支持Pro版4K视频支持------")
            } else {
                needsRefresh = true
                refreshClipList(mediaDatabase)
            }
        }
    }

    /**
     * 将选中的文件交给 ViewModel 处理
     */
    fun onFileSelected(videoFileData: VideoFileData?) {
        // A null videoFileData gives a null path, so null and blank paths never reach the view
        // model.
        val filePathSaveInDb = videoFileData?.getFilePathSaveInDb()
        if (!filePathSaveInDb.isNullOrBlank()) {
            viewModel.loadMediaInfo(videoFileData, true)
        }
    }

    /**
     * The system back key follows the same rules as the on-screen back button.
     */
    override fun onBackPressed() {
        handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMediaSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registration is paired with the unregister call in onDestroy, which keeps onEvent
        // delivered only while the activity exists.
        EventBus.getDefault().register(this)

        // These keys match the extras written by start; mediaType defaults to 1 and editorBeatType
        // to 0.
        mediaType = intent.getIntExtra("mediaType", 1)
        editorBeatType = intent.getIntExtra("editorBeatTypeValue", 0)
        // The editor opens this screen on its project (request 4): picks join it, Done hands it back.
        isFromEditor = intent.hasExtra("serializableImgData")
        if (isFromEditor) {
            mediaDatabase = intent.getSerializableExtra("serializableImgData") as MediaDatabase?
        }
        // TransformToMp3 mode needs no clip list, so no database, sound or beats are prepared.
        if (editorBeatType != EditorType.TransformToMp3.value) {
            if (mediaDatabase == null) {
                mediaDatabase = MediaDatabase()
            }
            if (editorBeatType == EditorType.IntelligentEditor.value) {
                soundEntity = intent.getSerializableExtra("soundEntity") as SoundEntity?
                beatsTime = intent.getIntegerArrayListExtra("beatsTime")
            }
            // Runs once per creation, on either a passed-in or a new database, before any clip is
            // added.
            mediaDatabase?.clearCachePictrueFinished()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TrimEvent) {
        // Only events with code 10005 close this screen; any other code is ignored.
        if (event.getCode() == 10005) {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, so the empty check builds the pager only
        // once per instance.
        if (fragments.isEmpty()) {
            initPager()
        }
    }

    /**
     * These flags are static and shared by every instance; onCreate overwrites isFromEditor each
     * time, so the newest screen's value wins.
     */
    companion object {
        /** Set by the editor when it opens this screen to add clips to its project. */
        @JvmField
        var isFromEditor = false

        /** Set when clips were added for the editor; the editor clears it. */
        @JvmField
        var isCameraClipAdded = false

        /**
         * @param mediaType      媒体类型
         * @param editorBeatType                  选择类型
         * @param intelligentParams               智能卡点传入
         * @param integers                        节拍时间
         */
        fun start(
            mContext: Context?, mediaType: Int, editorBeatType: EditorType,
            intelligentParams: SoundEntity? = null,
            integers: ArrayList<Int>? = null
        ) {
            // A null context starts nothing; the sound and beats extras are written only for
            // IntelligentEditor, matching what onCreate reads.
            if (mContext != null) {
                val intent = Intent(mContext, MediaSelectActivity::class.java)
                intent.putExtra("mediaType", mediaType)
                intent.putExtra("editorBeatTypeValue", editorBeatType.value)
                if (editorBeatType == EditorType.IntelligentEditor) {
                    intent.putExtra("soundEntity", intelligentParams)
                    intent.putExtra("beatsTime", integers)
                }
                mContext.startActivity(intent)
            }
        }
    }
}
