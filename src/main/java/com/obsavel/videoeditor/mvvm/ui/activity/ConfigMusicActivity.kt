/*
 * Lets the user pick a music track from three tabbed pages, previews it through a single
 * VideoEditorPlayer, and passes the chosen sound on to the editor or the media picker. Selecting a
 * track in onMusicSelected builds a MusicTrimHelper on first use, loads beats from a cached file
 * or asks BeatsViewModel to detect them, and starts playback; the two LiveData observers in
 * setupUI feed detected beats back into the same helper. A daemon Timer task polls the player
 * every 100 ms and posts messages to a main-looper Handler, which forwards progress or completion
 * to the helper. musicStart and musicEnd hold the trim range in milliseconds and are shared by the
 * timer task, the trim helper callback and the prepared listener. EventBus registration in
 * setupEnvironment is paired with unregistration in onDestroy.
 */
package com.obsavel.videoeditor.mvvm.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import cache.CacheManager
import com.google.android.material.tabs.TabLayout
import com.dradelor.component.base.BaseActivity
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.tapslide.databinding.ActivityConfigMusicNewBinding
import com.obsavel.videoeditor.mvvm.model.bean.BeatsResponse
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import com.obsavel.videoeditor.mvvm.ui.adapter.MainPagerAdapter
import com.obsavel.videoeditor.mvvm.ui.fragment.ConfigMusicFragment
import com.obsavel.videoeditor.mvvm.viewmodel.BeatsViewModel
import com.obsavel.videoeditor.view.CustomViewPager
import app.common.BeatParser
import app.common.DialogHelper
import app.common.EditorType
import app.common.MusicTrimHelper
import app.common.PageType
import app.common.ResultCode
import app.common.ToastUtil
import app.database.MusicHistoryDb
import event.TrimEvent
import hl.productor.ijk.media.player.IMediaPlayer
import enjoy.log.Logger
import player.VideoEditorPlayer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.obsavel.libenjoyvideoeditor.util.SystemUtility
import com.obsavel.tapslide.R
import java.util.Timer
import java.util.TimerTask

/**
 * Implements View.OnClickListener only for the back button, which is the single id checked in
 * onClick.
 */
class ConfigMusicActivity : BaseActivity(), View.OnClickListener {
    private lateinit var binding: ActivityConfigMusicNewBinding
    /**
     * Holds the three pages created in setupUI, indexed 0 to 2 in the same order as the tabs.
     */
    private val fragments = mutableListOf<ConfigMusicFragment>()
    private var pagerAdapter: MainPagerAdapter? = null

    /**
     * Compared against EditorType.IntelligentEditor.value to decide whether beats are loaded and
     * whether a confirmed track goes to MediaSelectActivity or back to the editor.
     */
    private var editorBeatType = EditorType.IntelligentEditor.value
    private var fromType = PageType.HOME.code
    /**
     * Overwritten from the REQUEST_CODE extra; a value of 12 makes setupUI open the first tab.
     */
    private var launchRequestCode = 1001
    private var launchResultCode = 1001


    private var musicPlayer: VideoEditorPlayer? = null
    private var musicController: MusicTrimHelper? = null
    private var soundHelper: MusicHistoryDb? = null
    /**
     * Read when starting playback for setLooping, and by the progress task to choose between
     * seeking back to musicStart and signalling completion.
     */
    private var loopPlayback = false
    /**
     * Trim range in milliseconds; musicEnd is first taken from the track's time string and, if
     * that gives 0, from the player duration once prepared.
     */
    private var musicStart = 0
    private var musicEnd = 0
    private var dialog: Dialog? = null
    private var selectedMusic: MusicInf? = null


    private val viewModel: BeatsViewModel by viewModels()

    private var videoFileData: VideoFileData? = null
    private var mediaDatabase: MediaDatabase? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfigMusicNewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Intent extras must be read before setupUI, which uses launchRequestCode and fromType to
        // choose the starting tab, and before the block below, which needs videoFileData.
        setupEnvironment()
        initPlayer()
        setupUI()
        initHandler()
        // 处理音乐文件并启动编辑
        if (fromType == PageType.MediaDealSuccess.code && videoFileData != null) {
            // Builds a MusicInf from the imported file so it goes through the same selection path
            // as a track picked from a page; type and isplay are cleared before the call.
            val musicInf = MusicInf()
            musicInf.name = videoFileData!!.name
            musicInf.artist = videoFileData!!.album
            musicInf.path = videoFileData!!.path
            musicInf.duration = videoFileData!!.duration.toInt()
            musicInf.time = SystemUtility.getTimeMinSecFormt(musicInf.duration)
            musicInf.type = false
            musicInf.isplay = false
            onMusicSelected(musicInf)
        }

    }

    private fun setupEnvironment() {
        // A missing extra leaves mediaDatabase null, and that null is passed on unchanged to
        // EditorActivity.setEditorResult.
        mediaDatabase = intent.getSerializableExtra("serializableMediaData") as MediaDatabase?
        videoFileData = intent.getParcelableExtra("videoFileData") as VideoFileData?
        editorBeatType = intent.getIntExtra("editorBeatTypeValue", EditorType.IntelligentEditor.value)
        fromType = intent.getIntExtra("fromTypeValue", PageType.HOME.code)
        launchRequestCode = intent.getIntExtra("REQUEST_CODE", launchRequestCode)
        launchResultCode = intent.getIntExtra("RESULT_CODE", launchResultCode)
        // Must be balanced by the unregister call in onDestroy.
        EventBus.getDefault().register(this)
    }

    private fun initHandler() {
        // Bound to the main looper so that messages posted from the timer thread reach
        // musicController on the UI thread.
        playerHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    0  // 播放进度更新
                    -> if (null != musicController) {
                        // arg1 carries the player position set by PlaybackProgressTask; arg2,
                        // which holds the duration, is not read here.
                        val time = msg.arg1
                        musicController?.onPlaybackProgress(time)
                    }

                    1  // 播放完成
                    -> {
                        if (null != musicController) {
                            // On reaching the end of the range, playback is paused and the helper
                            // is moved to an edge, with false passed to seekToEdge.
                            musicController?.pausePlayback()
                            musicController?.seekToEdge(false)
                        }

                    }

                    else -> {}
                }
            }
        }
    }

    private fun setupUI() {

        // The second argument gives the page index 0, 1 or 2 and matches the order of the tabs
        // added below.
        val fragment1 = ConfigMusicFragment.newInstance(this, 0)
        val fragment2 = ConfigMusicFragment.newInstance(this, 1)
        val fragment3 = ConfigMusicFragment.newInstance(this, 2)


        // 添加到列表
        fragments.add(fragment1)
        fragments.add(fragment2)
        fragments.add(fragment3)


        pagerAdapter = MainPagerAdapter(supportFragmentManager, fragments)
        binding.viewPager?.adapter = pagerAdapter
        // A limit of 2 keeps both other pages alive around the current one, so none of the three
        // is destroyed while switching tabs.
        binding.viewPager?.offscreenPageLimit = 2

        val tab1 = binding.tabLayout?.newTab()?.setText(R.string.music_tab_first)
        val tab2 = binding.tabLayout?.newTab()?.setText(R.string.music_tab_second)
        val tab3 = binding.tabLayout?.newTab()?.setText(R.string.music_tab_third)

        binding.tabLayout?.addTab(tab1!!)
        binding.tabLayout?.addTab(tab2!!)
        binding.tabLayout?.addTab(tab3!!)
        // 设置ViewPager
        binding.viewPager?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout))
        binding.tabLayout?.addOnTabSelectedListener(PagerTabSelectedListener(binding.viewPager))

        // Request code 12 takes priority over the MediaDealSuccess origin; with neither, the pager
        // stays on its default page.
        if (launchRequestCode == 12) {
            binding.viewPager.currentItem = 0
        } else if (fromType == PageType.MediaDealSuccess.code) {
            binding.viewPager.currentItem = 1
        }

        binding.backButton.setOnClickListener(this)

        // First stage of beat detection. A successful BeatsResponse carries a waveform file name
        // and a save key, which start the second stage only while the helper reports its wave as
        // ready. Any other value shows a failure toast and cancels the helper.
        viewModel.resultLiveData.observe(this) {
            val downloadBeat = it as? BeatsResponse
            if (null == downloadBeat || downloadBeat.code != ResultCode.SUCCESS.code) {
                ToastUtil.showResource(R.string.beats_detect_failed)
                musicController?.cancel()
                return@observe
            }

            Logger.error("------------------------downloadBeatDataWrap")
            musicController?.let { musicController ->
                val waveformFilename = downloadBeat.data
                val saveKey = downloadBeat.saveKey
                if (musicController.isWaveReady()) {
                    viewModel.startBeatDetection(this, waveformFilename, saveKey)
                }
            }
        }

        // Second stage of beat detection. The result is the beats text, parsed by BeatParser and
        // handed to the helper; null or empty text is treated as a failure in the same way as
        // above.
        viewModel.dataLiveData.observe(this) {
            val result = it as? String
            if (TextUtils.isEmpty(result)) {
                ToastUtil.showResource(R.string.beats_detect_failed)
                musicController?.cancel()
                return@observe
            }

            Logger.info("------------------------setBeatsData")
            musicController?.setBeats(BeatParser.parseBeats(result), true)
        }
    }

    /**
     * Set in initHandler and used by the timer task and the completion listener; a post made
     * before it is set is skipped by the safe call.
     */
    private var playerHandler: Handler? = null

    private fun initPlayer() {
        // 创建新的播放器实例
        musicPlayer = VideoEditorPlayer(this, false)
    }

    /**
     * 在此解析出音乐的时间长度
     * @param timeStr 时间字符串
     * @return 时间（ms单位）
     */
    private fun parseTimeToMillis(timeStr: String?): Int {
        // Expects minutes:seconds.tenths, because the fraction digit is multiplied by 100. For
        // example, "03:25.4" gives 3*60000 + 25*1000 + 4*100 = 205400 ms. A null string yields 0,
        // which later lets onPlayerPrepared fill musicEnd from the player duration.
        if (timeStr == null) return 0

        val timeParts = timeStr.split(":")
        val secondsParts = timeParts[1].split(".")

        // A non-numeric part makes parseInt throw, and the catch then returns 0.
        return try {
            val minutes = Integer.parseInt(timeParts[0])
            val seconds = Integer.parseInt(secondsParts[0])
            val milliseconds = Integer.parseInt(secondsParts[1])

            minutes * 60 * 1000 + seconds * 1000 + milliseconds * 100
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Any non-null player produces message 1, the same message the progress task sends when it
     * reaches musicEnd.
     */
    private fun onPlayerCompletion(musicPlayer: ConfigMusicActivity, player: IMediaPlayer?) {
        if (null != player) {
            // 通知播放完成
            val msg = Message()
            msg.what = 1
            playerHandler?.sendMessage(msg)
        }
    }

    private fun onPlayerError(player: IMediaPlayer?, i: Int, i1: Int): Boolean {
        Logger.error("Music onError()1")
        // Returning false reports the error to the player as not handled.
        return false
    }

    private fun onPlayerPrepared(
        musicPlayer: ConfigMusicActivity,
        videoPlayer: VideoEditorPlayer,
        player: IMediaPlayer?,
    ) {
        Logger.debug("Music onPrepared()1")
        try {
            // Playback starts automatically only when this preference is true; onResume checks the
            // same key.
            val isTrimPrompt = CacheManager.getBoolean(
                musicPlayer,
                "shared_pref_beats_dialog_trim_prompt",
                false
            )
            if (isTrimPrompt) {
                videoPlayer.play()
            }
            // A zero end means the time string gave no length, so the full player duration becomes
            // the end of the range.
            if (musicEnd == 0) {
                musicEnd = videoPlayer.duration
            }
        } catch (e: Exception) {
            Logger.error(e.toString())
        }
    }

    /**
     * 数据播放进度定时器
     */
    private var progressTimer: Timer? = null

    /**
     * 播放进度控制
     */
    private var progressTask: PlaybackProgressTask? = null

    /**
     * Runs every 100 ms on the timer's background thread, and all UI work goes through
     * playerHandler messages. When the position reaches musicEnd, it either seeks back to
     * musicStart when looping or posts the completion message. With musicEnd at 0, any position
     * counts as reaching the end.
     */
    inner class PlaybackProgressTask : TimerTask() {
        override fun run() {
            try {
                if (null != musicPlayer) {
                    // The elvis return leaves run early if the player has become null between the
                    // check and the call.
                    if (musicPlayer?.isPlaying() ?: return) {
                        val time = musicPlayer?.currentPosition
                        val duration = musicPlayer?.duration
                        Logger.info("time:" + time + "duration:" + duration + "music_end:" + musicEnd)

                        val msg = Message()
                        msg.what = 0
                        // A null position or duration is sent as 0.
                        msg.arg1 = time ?: 0
                        msg.arg2 = duration ?: 0
                        playerHandler?.sendMessage(msg)

                        if ((time ?: 0) >= musicEnd) {
                            Logger.info("reach end_time" + musicEnd + "seekTo start_time" + musicStart)
                            if (loopPlayback) {
                                musicPlayer?.seekTo(musicStart.toLong())
                            } else {
                                val msg2 = Message()
                                msg2.what = 1
                                playerHandler?.sendMessage(msg2)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.error(e.toString())
            }
        }
    }

    // 选中 tab 时切换 ViewPager 页面
    class PagerTabSelectedListener internal constructor(pager: CustomViewPager) : TabLayout.ViewPagerOnTabSelectedListener(pager)

    /**
     * 播放指定路径的音乐
     */
    private fun startPlayback(inputPath: String?) {
        /**
         * Reuses the one player: it is stopped and released, pointed at the new path, given fresh
         * listeners, and prepared before volume and looping are applied. The shared timer then
         * gets a new progress task after the old one is cancelled, so only one task posts progress
         * at a time.
         */
        try {
            if (musicPlayer != null) {
                musicPlayer?.apply {
                    // 先停止播放
                    stop()
                    release()

                    // 设置新的音频源
                    setDataSource(inputPath)

                    // 设置播放器的监听器
                    setOnPreparedListener { player ->
                        onPlayerPrepared(this@ConfigMusicActivity, this, player)
                    }

                    setOnErrorListener { player, i, i1 ->
                        onPlayerError(player, i, i1)
                    }

                    setOnCompletionListener { player ->
                        onPlayerCompletion(this@ConfigMusicActivity, player)
                    }
                    // 准备播放器
                    prepare()
                    // 设置音量
                    setVolume(1f, 1f)
                    // 设置循环播放
                    setLooping(loopPlayback)

                    // 初始化播放进度定时器
                    if (progressTimer == null) {
                        // The true argument makes the timer thread a daemon, so it does not keep
                        // the process alive.
                        progressTimer = Timer(true)
                    }
                    // purge removes cancelled tasks from the timer queue.
                    progressTimer?.purge()
                    progressTask?.cancel()
                    progressTask = null
                    val task = PlaybackProgressTask()
                    progressTask = task
                    // Starts with no delay and repeats every 100 ms, which sets how often progress
                    // messages reach the helper.
                    progressTimer?.schedule(task, 0, 100)
                }
            }
        } catch (e: Exception) {
            Logger.error(e.toString())
        }
    }

    /**
     * 停止进度定时器
     */
    private fun stopProgressTimer() {
        // The task is cancelled before the timer, and both fields are set to null so that a later
        // startPlayback creates a new timer.
        try {
            if (progressTask != null) {
                progressTask?.cancel()
                progressTask = null
            }
            if (progressTimer != null) {
                progressTimer?.cancel()
                progressTimer = null
            }
        } catch (e: Exception) {
            Logger.error(e.toString())
        }
    }

    /**
     * 选中音乐，播放音乐
     *
     * @param musicInf
     */
    fun onMusicSelected(musicInf: MusicInf?) {
        // A null track is ignored without changing the current selection or playback.
        if (null == musicInf) {
            return
        }

        selectedMusic = musicInf
        val player = musicPlayer
        // The controller and the history database are created on the first selection only, and
        // only if the player exists; later selections reuse them.
        if (null == musicController && null != player) {
            // 创建音乐播放控制
            soundHelper = MusicHistoryDb(this@ConfigMusicActivity)
            // Callback codes: 1 replays the passed item over its full length, 2 confirms the
            // selection, and 3 only updates the trim range from music_start and music_end.
            musicController = MusicTrimHelper(this@ConfigMusicActivity, player) { requestCode, resultCode, data ->
                if (resultCode == 1) {
                    if (data != null) {
                        val item = data.getSerializableExtra("item") as MusicInf?
                        musicStart = 0
                        musicEnd = parseTimeToMillis(item?.time)
                        startPlayback(item?.path)
                    }
                } else if (resultCode == 2) {
                    // The track is saved to history before the code branches on editor type.
                    selectedMusic?.let { soundHelper?.saveHistory(it) }
                    if (editorBeatType == EditorType.IntelligentEditor.value) {
                        val beatsTime = data!!.getIntegerArrayListExtra("beatsTime")
                        val item = data.getSerializableExtra("item") as SoundEntity?
                        if (beatsTime != null && beatsTime.size > 0) {
                            if (fromType == PageType.Editor.code) {
                                EventBus.getDefault().post(TrimEvent(10006, null))
                            }
                            // Performs the same hand-off as the 1003 result in onActivityResult;
                            // when the origin is the editor, TrimEvent 10006 is posted first.
                            MediaSelectActivity.start(this@ConfigMusicActivity, 2, EditorType.IntelligentEditor, item, beatsTime)
                        }
                    } else {
                        val item = data!!.getSerializableExtra("item") as SoundEntity?
                        if (item != null) {
                            // Returns the sound to the editor together with the media database
                            // received at launch, then closes the activity.
                            EditorActivity.setEditorResult(this@ConfigMusicActivity, mediaDatabase, item, null)
                            finish()
                        }
                    }
                } else if (resultCode == 3) {
                    musicStart = data!!.getIntExtra("music_start", 0)
                    musicEnd = data.getIntExtra("music_end", 0)
                }
            }
        }

        val controller = musicController
        if (null != controller) {
            // 加载/设置音乐
            controller.loadMusic(
                musicInf = musicInf,
                editorMode = "",
                useBeats = editorBeatType == EditorType.IntelligentEditor.value
            )
            controller.setPlayer(musicPlayer)
            controller.showPromptOnce()
            if (editorBeatType == EditorType.IntelligentEditor.value) {
                // A non-empty cache path means beats were computed before and can be parsed
                // directly. Otherwise detection starts in the view model, and its results arrive
                // through the observers in setupUI.
                val cachePath = BeatParser.getCachePathForFile(this, musicInf.path)
                if (!TextUtils.isEmpty(cachePath)) {
                    val beats = BeatParser.parseBeats(cachePath)
                    controller.setBeats(beats, true)
                } else {
                    viewModel.detectBeats(this, musicInf)
                }
            }
        }

        // Each selection resets the range to the whole track, discarding any trim from the
        // previous track, before playback of the new path starts.
        musicStart = 0
        musicEnd = parseTimeToMillis(musicInf.time)
        startPlayback(musicInf.path)
    }

    /**
     * 打开素材分类
     */
    fun openMaterialCategory() {
        // The bundle tags the request with this class and the editor type; the result comes back
        // to onActivityResult under request code 1003.
        val bundle = Bundle()
        bundle.putString("categoryTitle", this.getString(R.string.material_category_title))
        bundle.putInt("category_type", 1)
        bundle.putString("category_tag", "ConfigMusicActivity")
        bundle.putInt("editorBeatTypeValue", editorBeatType)
        MaterialCategoryActivity.startForResult(this, bundle, 1003)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data intent is ignored, and request codes other than 1003 have no effect.
        if (data != null) {
            when (requestCode) {
                1003 -> {
                    if (editorBeatType == EditorType.IntelligentEditor.value) {
                        val beatsTime = data.getIntegerArrayListExtra("beatsTime")
                        val item = data.getSerializableExtra("item") as SoundEntity?
                        if (!beatsTime.isNullOrEmpty()) {
                            if (fromType == PageType.Editor.code) {
                                EventBus.getDefault().post(TrimEvent(10006, null))
                            }
                            MediaSelectActivity.start(this@ConfigMusicActivity, 2, EditorType.IntelligentEditor, item, beatsTime)
                        }
                    } else {
                        val item = data.getSerializableExtra("item") as SoundEntity?
                        if (item != null) {
                            EditorActivity.setEditorResult(this, mediaDatabase, item, null)
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        val controller = musicController
        // While the helper reports its wave as ready, the back action cancels the helper instead
        // of leaving the activity.
        if (null != controller && controller.isWaveReady()) {
            controller.cancel()
            return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.backButton) {
            // Stops playback before finishing; releasing the player and stopping the timer are
            // left to onDestroy.
            if (musicPlayer != null) {
                musicPlayer?.stop()
            }
            finish()
        }
    }

    override fun onDestroy() {
        // Teardown order: the helper is cancelled, the player is stopped and released, the timer
        // is stopped, and the EventBus registration is removed, all before the superclass call.
        val controller = musicController
        if (null != controller && controller.isWaveReady()) {
            controller.cancel()
        }
        if (musicPlayer != null) {
            try {
                musicPlayer?.stop()
                musicPlayer?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        stopProgressTimer()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TrimEvent) {
        // Code 10007 closes the activity, 10008 shows a loading dialog while the helper's wave is
        // ready, and 10009 dismisses that dialog; other codes are ignored.
        if (event.code == 10007) {
            finish()
        } else if (event.code == 10008) {
            if (null != musicController && musicController?.isWaveReady() == true) {
                // The previous dialog is passed in and the returned one is kept, so a later 10009
                // event can dismiss it.
                dialog = DialogHelper.showLoadingDialog(this, dialog)
                return
            }
        } else if (event.code == 10009) {
            DialogHelper.dismissDialog(this, dialog)
            return
        }
    }

    override fun onPause() {
        try {
            // Pausing is skipped when nothing is playing, and exceptions from the player are
            // printed and ignored.
            if (musicPlayer != null && musicPlayer?.isPlaying() == true) {
                musicPlayer?.pause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Playback resumes only when the trim prompt preference is true, the same rule used
            // when the player becomes prepared.
            if (musicPlayer != null && musicPlayer?.isPlaying() == false) {
                val isTrimPrompt = CacheManager.getBoolean(this, "shared_pref_beats_dialog_trim_prompt", false)
                if (isTrimPrompt) {
                    musicPlayer?.play()
                }
            }
        } catch (e: Exception) {
            Logger.error(e.toString())
        }
    }

    companion object {
        /**
         * 启动Intent
         */
        fun start(
            context: Context?,
            editorBeatType: EditorType,
            fromType: Int,
        ) {
            // A null context does nothing. This variant sets no request code, so launchRequestCode
            // and launchResultCode keep their default of 1001.
            context?.let {
                val intent = Intent(it, ConfigMusicActivity::class.java).apply {
                    putExtra("editorBeatTypeValue", editorBeatType.value)
                    putExtra("fromTypeValue", fromType)
                }
                it.startActivity(intent)
            }
        }

        /**
         * 带视频文件的启动Intent
         */
        fun startWithVideo(
            context: Context?,
            editorBeatType: EditorType,
            fromType: Int,
            videoFileData: VideoFileData?,
        ) {
            context?.let {
                val intent = Intent(it, ConfigMusicActivity::class.java).apply {
                    putExtra("editorBeatTypeValue", editorBeatType.value)
                    putExtra("fromTypeValue", fromType)
                    // The file data is read back in setupEnvironment. With a MediaDealSuccess
                    // origin, onCreate selects it immediately and the second tab opens.
                    putExtra("videoFileData", videoFileData)
                }
                it.startActivity(intent)
            }
        }

        /**
         * 启动Activity并返回结果
         * @param activity Activity实例
         * @param editorBeatType 编辑器类型
         * @param fromType 来源类型
         * @param requestCode 请求码
         */
        fun startForResult(
            activity: Activity?,
            editorBeatType: Int,
            fromType: Int,
            mediaDb: MediaDatabase,
            requestCode: Int,
        ) {
            // The request code is stored under both REQUEST_CODE and RESULT_CODE. The caller's
            // media database is also passed, so a chosen sound can be returned with it.
            activity?.let {
                val intent = Intent(it, ConfigMusicActivity::class.java).apply {
                    putExtra("editorBeatTypeValue", editorBeatType)
                    putExtra("fromTypeValue", fromType)
                    putExtra("REQUEST_CODE", requestCode)
                    putExtra("RESULT_CODE", requestCode)
                    putExtra("serializableMediaData", mediaDb)
                }
                // 使用 startActivityForResult 方法
                it.startActivityForResult(intent, requestCode)
            }
        }
    }

}
