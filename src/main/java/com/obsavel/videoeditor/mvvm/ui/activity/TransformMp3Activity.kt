/*
 * Lets the user pick a time range of a video and hand it to the audio export screen, previewing
 * the video in a player drawn on a GL surface view. Surface creation opens the player, while
 * player listener callbacks and a 50 ms timer task only post numbered messages to a main-looper
 * handler, which owns all view updates, the trim labels and the seek bar. The range lives in
 * trimStartTime and trimEndTime, in player milliseconds; seek-bar handle drags and the four step
 * buttons change it, and exportAudio reads it. Destroying the surface releases the player, and
 * onRestart flags the next prepare cycle so playback state is rebuilt when the surface returns.
 */
package com.obsavel.videoeditor.mvvm.ui.activity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.RelativeLayout
import com.dradelor.component.base.BaseActivity
import com.obsavel.libenjoyvideoeditor.IMediaPlayListener
import com.obsavel.libenjoyvideoeditor.tool.ToolsExportType
import com.obsavel.libenjoyvideoeditor.util.SurfaceUtils
import com.obsavel.libenjoyvideoeditor.util.SystemUtility
import com.obsavel.tapslide.databinding.ActivityTransformMp3Binding
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import com.obsavel.videoeditor.view.TrimToolSeekBar
import app.common.ToastUtil
import hl.productor.avplayer.GLSurfaceVideoView
import hl.productor.ijk.media.player.IMediaPlayer
import device.info.ScreenInfo
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import enjoy.log.Logger
import player.VideoEditorPlayer
import app.resid.IdRes
import app.resid.ResourceIds
import org.greenrobot.eventbus.ThreadMode
import event.TrimEvent

/**
 * 视频提取音频
 */
class TransformMp3Activity : BaseActivity(), View.OnClickListener, IMediaPlayListener {

    private lateinit var context: Context
    private lateinit var binding: ActivityTransformMp3Binding
    /**
     * Comes from the "videoFileData" extra; its path feeds the player, and its filePathSaveInDb
     * feeds the seek bar and guards onCreate and drag-release handling.
     */
    private var videoFileData: VideoFileData? = null
    /**
     * Non-null from openPlayer until releasePlayer. ProgressTask reads it on the timer thread, but
     * only this class can assign it.
     */
    var player: VideoEditorPlayer? = null
        private set
    /**
     * Export only proceeds when this is TO_AUDIO; onCreate overwrites the default from the
     * "exportType" extra.
     */
    private var exportType: ToolsExportType = ToolsExportType.TO_AUDIO
    /**
     * Last position read by ProgressTask, in player milliseconds; it is -1 until the first tick.
     */
    var currentPosition: Int = -1
    /**
     * Clip length. It stays -1 until the prepared message supplies a positive value, and that
     * branch runs only while this is not positive, so later prepare cycles keep the first value.
     */
    var duration: Int = -1
    var trimStartTime: Int = 0
    /**
     * Zero means no end has been chosen yet; the prepared handler, ProgressTask and exportAudio
     * each replace zero with duration.
     */
    var trimEndTime: Int = 0
    /**
     * Last normalized handle positions on the seek bar, from 0 to 1. They are used to drop range
     * callbacks that moved less than 0.005.
     */
    private var minValueLast = 0f
    private var maxValueLast = 0f
    /**
     * Handle captured on touch down (0 for start, 1 for end), so that release seeks with the
     * handle that started the drag.
     */
    private var handle = 0
    private var isDraging = false
    /**
     * Set once playVideo has started the current player; it blocks further automatic starts until
     * onRestart clears it.
     */
    private var playOver = false
    private var isPrepared = false
    /**
     * Set by onRestart when the player was released, so the first progress tick after re-preparing
     * shows the trim span instead of the full duration.
     */
    private var isRestart = false
    /**
     * True from the prepared message until the first progress tick, which then pauses and rewinds
     * the fresh player.
     */
    private var playStarted = false

    private var timer: Timer? = null
    private var progressTask: ProgressTask? = null
    /**
     * Passed into SurfaceUtils.changeSurfaceSize on each size change and replaced by the value it
     * returns.
     */
    private var width_liveWindow = 0

    /**
     * Runs on the timer thread every 50 ms. It touches only the activity's fields and player, and
     * defers all view work to handler through message 16390.
     */
    class ProgressTask(private var activity: TransformMp3Activity) : TimerTask() {
        override fun run() {
            try {
                if (activity.player == null) return
                // Nothing is sent while paused, so the UI keeps showing the last position.
                if (activity.player!!.isPlaying()) {
                    var position = activity.player!!.getCurrentPosition()
                    // Only an exact zero is refilled here; the initial -1 is left for the prepared
                    // message to replace.
                    if (activity.duration == 0) {
                        activity.duration = activity.player!!.getDuration()
                    }
                    // A negative position is treated as being at the trim start, or at 0 if the
                    // start is negative.
                    if (position < 0) {
                        position = if (activity.trimStartTime >= 0) activity.trimStartTime else 0
                    }

                    activity.currentPosition = position
                    if (activity.trimEndTime <= 0) activity.trimEndTime = activity.duration
                    //判断是否播放到截取的结束时间
                    val isOver = position + 50 >= activity.trimEndTime
                    if (isOver) {
                        activity.player!!.seekTo(activity.trimStartTime.toLong())
                        activity.player!!.pause()
                    }
                    // The handler reads currentPosition together with obj; arg1 and arg2 carry the
                    // position and duration alongside.
                    val msg = Message()
                    msg.obj = isOver
                    // progress update
                    msg.what = 16390
                    msg.arg1 = position
                    msg.arg2 = activity.duration
                    activity.handler.sendMessage(msg)
                }
            } catch (e: Exception) {
                // Exceptions are logged and swallowed, because an uncaught exception in a
                // TimerTask would end the Timer's thread and stop all later ticks.
                Logger.debug(e.toString())
            }

        }
    }

    /**
     * Builds a new player on each surface creation and registers this activity as every listener,
     * so player events become handler messages. It then starts asynchronous preparation, and
     * onPrepared drives playback from there.
     */
    private fun openPlayer(path: String?) {
        try {
            player = VideoEditorPlayer(this, true)
            player!!.setOnCompletionListener(this)

            player!!.setOnErrorListener(this)

            player!!.setOnInfoListener(this)

            player!!.setOnPreparedListener(this)

            player!!.setOnVideoSizeChangedListener(this)

            player!!.setOnBufferingUpdateListener(this)

            player!!.reset()

            player!!.setDataSource(path)

            player!!.prepareAsync()

            // The view is bound after prepareAsync. The lookup is treated as nullable, so a
            // missing view just leaves the player unbound.
            val textureView = findViewById<GLSurfaceVideoView>(IdRes.videoView)
            textureView?.setPlayer(player!!)
        } catch (e: IOException) {
            Logger.debug(e.toString())
        }

    }

    /**
     * Ties the player's lifetime to the surface: the player is opened when the surface is created
     * and released when it is destroyed.
     */
    private fun initSurfaceCallback() {
        val mSurfaceHolder = (findViewById<GLSurfaceVideoView>(IdRes.videoView)).holder
        mSurfaceHolder?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                openPlayer(videoFileData?.path)
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                releasePlayer()
            }
        })
    }

    /**
     * Main-looper handler that applies every player and timer event to the UI, so listener
     * callbacks and ProgressTask never touch views directly. Codes: 16389 prepared, 16390
     * progress, 16386 completion, 16387 error, 16391 size change, and 10 seek bar redraw; 16385
     * buffering and 16388 info are ignored.
     */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // player prepared
                16389 -> {
                    isPrepared = true
                    playStarted = true
                    val extra: Int = msg.arg2
                    // Only the first prepare with a known length sets up the seek bar. After
                    // onRestart, duration is already positive, so the existing range is kept.
                    if (duration <= 0 && extra > 0) {
                        // The seek bar also receives this handler, which gives it a way to post
                        // messages here.
                        binding.seekBar.loadVideo(extra, handler)
                        duration = extra
                        // An unset end becomes the full length; for example, a 60000 ms clip
                        // starts with the range 0..60000.
                        if (trimEndTime == 0) trimEndTime = duration
                        if (!progressStarted) {
                            binding.textView2.text =
                                SystemUtility.getTimeMinSecFormt(duration)
                            progressStarted = true
                        }
                        binding.textView1.text =
                            SystemUtility.getTimeMinSecFormt(duration)
                        binding.seekBar.setRange(trimStartTime, trimEndTime, duration)
                    }
                    // Starts playback only while playOver is still false, which holds for a new
                    // activity or after onRestart.
                    playVideo()
                    binding.seekBar.setTriming(false)
                }
                16385 -> {}
                // progress update
                16390 -> {
                    // progressStarted gates a one-time setup of the end label and range, which is
                    // shared with the prepared branch.
                    if (!progressStarted) {
                        binding.textView2.text =
                            SystemUtility.getTimeMinSecFormt(duration)
                        binding.seekBar.setRange(trimStartTime, trimEndTime, duration)
                        progressStarted = true
                    }
                    // Progress is the fraction of the trim span already played. For example, start
                    // 2000, end 12000 and position 7000 give 5000 / 10000 = 0.5. The guard skips
                    // positions before the start and an empty span.
                    if (currentPosition - trimStartTime >= 0 && trimEndTime - trimStartTime > 0) {
                        binding.textView1.text =
                            SystemUtility.getTimeMinSecFormt(currentPosition)
                        val pro: Float =
                            (currentPosition - trimStartTime).toFloat() / (trimEndTime - trimStartTime)
                        binding.seekBar.setProgress(pro)
                    }
                    val isOver: Boolean = msg.obj as Boolean
                    // ProgressTask has already paused and rewound the player; here the UI is reset
                    // to show the trim length and the play icon.
                    if (isOver) {
                        binding.seekBar.setTriming(true)
                        binding.seekBar.setProgress(0.0f)
                        binding.imageView1.visibility = View.VISIBLE
                        binding.textView1.text =
                            SystemUtility.getTimeMinSecFormt(trimEndTime - trimStartTime)
                    }
                    // On the first tick after a prepare, the fresh player is paused and rewound,
                    // so the screen opens paused with the play icon until the user taps play.
                    if (playStarted) {
                        playStarted = false
                        binding.imageView1.visibility = View.VISIBLE
                        player?.apply {
                            pause()
                            seekTo(0)
                        }
                        // After a restart, the label shows the trim span and the bar keeps the
                        // position within it. On first open, the label shows the whole duration
                        // and progress is zero.
                        if (isRestart) {
                            isRestart = false
                            binding.textView1.text =
                                SystemUtility.getTimeMinSecFormt(trimEndTime - trimStartTime)
                            if (currentPosition - trimStartTime >= 0 && trimEndTime - trimStartTime > 0) {
                                val pro =
                                    (currentPosition - trimStartTime).toFloat() / (trimEndTime - trimStartTime)
                                binding.seekBar.setProgress(pro)
                            }
                        } else {
                            binding.textView1.text =
                                SystemUtility.getTimeMinSecFormt(duration)
                            binding.seekBar.setProgress(0.0f)
                        }
                        binding.seekBar.setTriming(true)
                    }
                }
                // playback completed
                16386 -> {
                    // Completion rewinds to the trim start rather than to 0, and puts the seek bar
                    // back into trim mode.
                    binding.imageView1.visibility = View.VISIBLE
                    binding.textView1.text =
                        SystemUtility.getTimeMinSecFormt(trimEndTime - trimStartTime)
                    player?.seekTo(trimStartTime.toLong())
                    binding.seekBar.setProgress(0.0f)
                    binding.seekBar.setTriming(true)
                }
                // playback error
                16387 -> {
                    // Any player error closes the screen after showing a toast.
                    ToastUtil.showMessage(
                        resources.getString(ResourceIds.playFailed),
                        -1, 1
                    )
                    finish()
                }
                10 -> binding.seekBar.invalidate()
                // video size changed
                16391 -> {
                    val liveWindow1 =
                        this@TransformMp3Activity.findViewById<SurfaceView>(IdRes.videoView)
                    // The message's width and height are not read here; the helper receives the
                    // player itself and the last width.
                    width_liveWindow = SurfaceUtils.changeSurfaceSize(
                        context,
                        player,
                        liveWindow1,
                        0,
                        width_liveWindow
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Wires every button to onClick, and wires the trim seek bar to the trim fields.
     */
    private fun initViews() {
        // -1 is MATCH_PARENT, and the height equals the screen width, which gives a square preview
        // area.
        binding.relativeLayout.layoutParams =
            RelativeLayout.LayoutParams(-1, ScreenInfo.getScreenWidth(this))
        binding.imageButton.setOnClickListener(this)
        binding.imageView.setOnClickListener(this)
        binding.relativeLayout.setOnClickListener(this)
        binding.imageButton3.setOnClickListener(this)
        binding.imageButton4.setOnClickListener(this)
        binding.imageButton1.setOnClickListener(this)
        binding.imageButton2.setOnClickListener(this)
        binding.seekBar.setVideoPath(videoFileData?.filePathSaveInDb)
        binding.seekBar.setSeekBarListener(object : TrimToolSeekBar.SeekBarListener {

            // Converts a handle's normalized position into milliseconds, then acts on the touch
            // phase. Down pauses playback and starts a drag; move seeks the preview to the moving
            // edge; up or cancel seeks once more with the handle captured on down.
            override fun onRangeChanged(
                seekBar: TrimToolSeekBar,
                minValue: Float, maxValue: Float, handle: Int, motionEvent: MotionEvent?
            ) {
                if (player == null) return
                if (handle == 0) {
                    // Jitter filter: for a 60000 ms clip, 0.005 equals 300 ms, so smaller moves
                    // are dropped before any seeking.
                    if (Math.abs(minValueLast - minValue) < 0.005f) return
                    Logger.info("TrimActivity.initTrim.onSeekBar minValueLast:$minValueLast minValue:$minValue")
                    minValueLast = minValue
                    // For example, duration 60000 and minValue 0.25 give trimStartTime 15000. The
                    // end is pushed up so the start never passes it.
                    trimStartTime = (duration * minValue).toInt()
                    if (trimStartTime > trimEndTime) trimEndTime = trimStartTime
                } else {
                    // Any handle other than 0 updates the end, which is clamped so it never falls
                    // below the start.
                    if (Math.abs(maxValueLast - maxValue) < 0.005f) return
                    Logger.info("TrimActivity.initTrim.onSeekBar maxValueLast:$maxValueLast maxValue:$maxValue")
                    maxValueLast = maxValue
                    trimEndTime = (duration * maxValue).toInt()
                    if (trimEndTime < trimStartTime) trimEndTime = trimStartTime
                }
                // Actions follow the MotionEvent codes: 0 down, 1 up, 2 move, 3 cancel. A null
                // event matches none of them, so only the trim values change.
                when (motionEvent?.action) {
                    0 -> {
                        binding.textView1.text =
                            SystemUtility.getTimeMinSecFormt(trimEndTime - trimStartTime)
                        // A handle of -1 means the touch hit neither handle, so no drag starts and
                        // the release branch does nothing.
                        if (handle != -1) {
                            val currentPlayer = player!!
                            if (currentPlayer.isPlaying()) {
                                binding.seekBar.setProgress(0.0f)
                                player!!.pause()
                                binding.seekBar.setTriming(true)
                                binding.imageView1.visibility = View.VISIBLE
                            }
                            this@TransformMp3Activity.handle = handle
                            isDraging = true
                        } else {
                            isDraging = false
                        }
                    }
                    2 -> {
                        binding.textView1.text =
                            SystemUtility.getTimeMinSecFormt(trimEndTime - trimStartTime)
                        if (handle == 0) {
                            binding.textView3.text =
                                SystemUtility.getTimeMinSecFormt(trimStartTime)
                            player!!.seekTo(trimStartTime.toLong())
                        } else if (handle == 1) {
                            binding.textView2.text =
                                SystemUtility.getTimeMinSecFormt(trimEndTime)
                            player!!.seekTo(trimEndTime.toLong())
                        }
                        Logger.info("trimStartTime $trimStartTime,trimEndTime $trimEndTime")
                    }
                    // Only a drag that began on a handle seeks again on release.
                    1, 3 -> if (isDraging) {
                        videoFileData?.apply {
                            if (filePathSaveInDb.isNullOrBlank())
                                // Because apply is inline, this return leaves onRangeChanged
                                // itself, skipping the release update when the stored path is
                                // blank.
                                return

                            binding.textView1.text =
                                SystemUtility.getTimeMinSecFormt(trimEndTime - trimStartTime)
                            if (this@TransformMp3Activity.handle == 0) {
                                binding.textView3.text =
                                    SystemUtility.getTimeMinSecFormt(trimStartTime)
                                player!!.seekTo(trimStartTime.toLong())
                            } else if (this@TransformMp3Activity.handle == 1) {
                                binding.textView2.text =
                                    SystemUtility.getTimeMinSecFormt(trimEndTime)
                                player!!.seekTo(trimEndTime.toLong())
                            }
                            Logger.info("Start mediaPlayer play. to get real timestamp after seek")
                        }
                    }
                }
            }

            // Maps the bar's fraction inside the trim span back to a time. For example, start
            // 2000, end 12000 and progress 0.3 seek to 2000 + 3000 = 5000.
            override fun onProgressChanged(seekBar: TrimToolSeekBar, progress: Float) {
                val trimTime = trimStartTime + ((trimEndTime - trimStartTime) * progress).toInt()
                player?.apply {
                    seekTo(trimTime.toLong())
                }
            }
        })
    }

    /**
     * Reads both extras written by start and builds the views, then waits for the surface callback
     * to open the player. Registering with EventBus lets a TrimEvent close this screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTransformMp3Binding.inflate(layoutInflater)
        setContentView(binding.root)
        context = this
        videoFileData = intent.getParcelableExtra("videoFileData")
        exportType =
            intent.getSerializableExtra("exportType") as ToolsExportType
        if (videoFileData?.filePathSaveInDb.isNullOrBlank()) {
            Logger.debug("----------------------filePathSaveInDb  isNullOrBlank")
            finish()
        }

        initViews()
        initSurfaceCallback()
        EventBus.getDefault().register(this)
        (findViewById<GLSurfaceVideoView>(IdRes.videoView)).visibility = View.VISIBLE
    }


    /**
     * Delivered on the main thread; code 10006 closes this screen and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TrimEvent) {
        when (event.code) {
            10006 -> finish()
        }
    }

    /**
     * 变更开始时间
     * @param isSubtract 增加或者减少
     * @param benginRemove 是不是变更开始时间,默认是移动结束时间
     */
    private fun adjustTrim(benginRemove: Boolean, isSubtract: Boolean) {
        // Each step moves one edge by 100 ms while playback is paused. It then redraws the labels
        // and range and rewinds to the new start, so the preview matches the range.
        player?.pause()
        binding.imageView1.visibility = View.VISIBLE
        binding.seekBar.setTriming(true)
        if (benginRemove) {
            //移动开始时间
            if (isSubtract) {
                // For example, a start of 50 minus one step gives -50, which the next line clamps
                // to 0.
                if (trimStartTime > 0) {
                    trimStartTime -= 100
                }
                if (trimStartTime < 0) trimStartTime = 0
            } else {
                if (trimStartTime < trimEndTime) {
                    trimStartTime += 100
                }
            }
        } else {//移动结束时间
            if (isSubtract) {
                // The end moves back only while it is after the start. The clamp to duration also
                // covers an end that was set past the clip length.
                if (trimEndTime > trimStartTime) {
                    trimEndTime -= 100
                }
                if (trimEndTime > duration) {
                    trimEndTime = duration
                }
            } else {
                // For example, duration 10000 and an end of 9950 step to 10050, which is then
                // clamped back to 10000. An end already at duration does not move.
                if (trimEndTime > trimStartTime && trimEndTime < duration) {
                    trimEndTime += 100
                }
                if (trimEndTime > duration) {
                    trimEndTime = duration
                }
            }
        }
        binding.textView3.text = SystemUtility.getTimeMinSecFormt(trimStartTime)
        binding.textView2.text =
            SystemUtility.getTimeMinSecFormt(trimEndTime)
        binding.textView1.text =
            SystemUtility.getTimeMinSecFormt(trimEndTime - trimStartTime)
        binding.seekBar.setRange(
            trimStartTime, trimEndTime,
            duration
        )

        // Progress resets because the player is rewound to the new start below.
        binding.seekBar.setProgress(0.0f)
        player?.seekTo(trimStartTime.toLong())
    }


    /**
     * 提取音频
     */
    private fun exportAudio() {

        player?.apply {
            if (isPlaying()) {
                pause()
                binding.seekBar.setTriming(true)
            }
        }
        // Falls back to the whole clip when no end was ever set.
        if (trimEndTime == 0) trimEndTime = duration

        val beginTime = trimStartTime
        val endTime = trimEndTime
        // Spans of 100 ms or less, which is one adjust step, are rejected with a toast. For
        // example, 2000..2100 is refused and 2000..2101 proceeds.
        if ((endTime - beginTime) <= 100) {
            ToastUtil.showMessage(
                context.getResources().getString(ResourceIds.trimTooShort),
                -1, 1
            )
            return
        }
        // The chosen range and export type are passed on; this screen does not finish here.
        MediaDealingActivity.start(
            this@TransformMp3Activity, videoFileData, beginTime, endTime, exportType
        )
    }

    /**
     * Play toggles between pause and resume. The four step buttons call adjustTrim with which edge
     * to move and in which direction.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when {
            id == IdRes.btnBack -> {
                finish()
            }
            id == IdRes.btnPlay -> {
                player?.apply {
                    if (isPlaying()) {
                        pause()
                        binding.seekBar.setTriming(true)
                        binding.imageView1.visibility = View.VISIBLE
                    } else {
                        val PLAY_TOLERANCE = 50
                        // Resuming within 50 ms of the trim end restarts from the trim start. For
                        // example, an end of 10000 and a position of 9970 differ by 30, so
                        // playback rewinds first.
                        if (Math.abs(getCurrentPosition() - trimEndTime) <= PLAY_TOLERANCE) {
                            seekTo(trimStartTime.toLong())
                        }
                        setVolume(1.0f, 1.0f)
                        play()
                        // This is a no-op once the first prepare cycle has set playOver. After
                        // that, play() above is what resumes playback.
                        playVideo()
                        binding.seekBar.setTriming(false)
                        binding.imageView1.visibility = View.GONE
                    }
                }
            }

            id == IdRes.btnExport -> {
                player?.apply {
                    pause()
                }
                // Only TO_AUDIO leads to export; other types just pause.
                if (exportType == ToolsExportType.TO_AUDIO) {
                    exportAudio()
                }

            }
            //开始时间往前
            id == IdRes.btnStartMinus -> adjustTrim(true, true)
            //开始时间往后
            id == IdRes.btnStartPlus -> adjustTrim(true, false)
            //结束时间往前
            id == IdRes.btnEndMinus -> adjustTrim(false, true)
            //结束时间往后
            id == IdRes.btnEndPlus -> adjustTrim(false, false)
            else -> {}
        }
    }

    /**
     * This listener method and the ones below only package their arguments into messages, so all
     * handling runs on the main looper.
     */
    override fun onCompletion(player: IMediaPlayer?) {
        val message = Message()
        message.obj = player
        message.what = 16386
        handler.sendMessage(message)
    }


    override fun onError(player: IMediaPlayer?, what: Int, extra: Int): Boolean {
        val message = Message()
        message.obj = player
        message.what = 16387
        message.arg1 = what
        message.arg2 = extra
        handler.sendMessage(message)
        // Returning true tells the player the error was handled.
        return true
    }

    /**
     * Stops and releases the current player, and clears the field once release succeeds. After
     * that, ProgressTask and the click handlers see null. Failures are only printed.
     */
    private fun releasePlayer() {
        val mPlayer = player
        try {
            if (mPlayer != null) {
                mPlayer.stop()
                mPlayer.release()
                player = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onInfo(player: IMediaPlayer?, what: Int, extra: Int): Boolean {
        val message = Message()
        message.obj = player
        message.what = 16388
        message.arg1 = what
        message.arg2 = extra
        handler.sendMessage(message)
        return true
    }

    override fun onPrepared(player: IMediaPlayer) {
        val message = Message()
        message.obj = player
        message.what = 16389
        // The duration travels in arg2, which the prepared branch reads as the clip length.
        message.arg2 = player.duration.toInt()
        handler.sendMessage(message)
    }

    override fun onVideoSizeChanged(
        player: IMediaPlayer?, width: Int, height: Int, sarNum: Int,
        sarDen: Int
    ) {
        val message = Message()
        message.obj = player
        message.what = 16391
        message.arg1 = width
        message.arg2 = height
        handler.sendMessage(message)
    }

    override fun onBufferingUpdate(player: IMediaPlayer?, percent: Int) {
        val message = Message()
        message.obj = player
        message.what = 16385
        message.arg1 = percent
        handler.sendMessage(message)
    }

    /**
     * Starts playback once per player cycle, and only after prepare. It also starts the progress
     * timer, which drives all progress messages.
     */
    private fun playVideo() {
        if (player != null && !playOver && isPrepared) {
            player?.apply {
                play()
                playOver = true
                this@TransformMp3Activity.startProgressTimer()
                binding.imageView1.visibility = View.GONE
            }
        }
    }

    /**
     * Keeps a single daemon Timer across calls: an existing one is purged and a missing one is
     * created. Any prior task is cancelled before a new one is scheduled to run every 50 ms
     * starting now, so one ProgressTask polls at a time.
     */
    private fun startProgressTimer() {
        if (timer != null) {
            timer!!.purge()
        } else {
            timer = java.util.Timer(true)
        }
        if (progressTask != null) {
            try {
                progressTask!!.cancel()
                progressTask = null
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        progressTask = ProgressTask(this@TransformMp3Activity)
        timer!!.schedule(progressTask!!, 0, 50)
    }

    /**
     * Teardown order: drop the seek bar frames, discard pending handler messages, release the
     * player, stop the timer, and unregister from EventBus. All steps share one try, so an
     * exception skips the rest, but super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            if (binding.seekBar != null) {
                binding.seekBar.recycleFrames()
            }
            this.handler.removeCallbacksAndMessages(null)
            releasePlayer()
            stopProgressTimer()
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            Logger.debug(e.toString())
        }

        super.onDestroy()
    }

    companion object {
        /**
         * Sends the two extras that onCreate reads; a null context does nothing.
         */
        fun start(
            context: Context?,
            videoFileData: VideoFileData,
            toolsExportType: ToolsExportType,
        ) {
            if (context == null) return
            val intent = Intent(context, TransformMp3Activity::class.java)
            intent.putExtra("videoFileData", videoFileData)
            intent.putExtra("exportType", toolsExportType)
            context.startActivity(intent)
        }
    }

    /**
     * Stop the Timer and Cancel the Progress Task
     */
    private fun stopProgressTimer() {
        // Cancelling the Timer ends its thread, and the fields are nulled so startProgressTimer
        // builds fresh ones.
        try {
            if (progressTask != null) {
                progressTask!!.cancel()
                progressTask = null
            }

            if (timer != null) {
                timer!!.cancel()
                timer = null
            }
        } catch (e: Exception) {
            Logger.debug(e.toString())
        }

    }

    /**
     * Set once the end label and range have been shown by the first prepared or progress message;
     * nothing resets it.
     */
    private var progressStarted = false

    /**
     * Pauses while the screen is not visible; the player itself stays until its surface is
     * destroyed.
     */
    override fun onStop() {
        super.onStop()
        player?.apply {
            pause()
            binding.seekBar.setTriming(true)
        }
    }

    /**
     * If the player was released while the activity was stopped, clears playOver so the next
     * prepare plays again, and marks the restart for the progress handler.
     */
    override fun onRestart() {
        super.onRestart()
        if (player == null) {
            isRestart = true
            playOver = false
        }
    }
}
