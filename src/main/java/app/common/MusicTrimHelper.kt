/*
 * Lets the user pick a start and end trim point for one music track inside a full-screen window
 * overlay, then hands the chosen range back through the ActivityResultListener. loadMusic builds
 * waveform samples through AudioWaveForm and posts them to a main-looper Handler, which feeds the
 * wave view and sets duration and endTime. showPromptOnce attaches the overlay, and initViews
 * wires its buttons, drag handles, zoom and scroll events to this class. startTime, endTime,
 * duration, currentPosition, seeking and waveReady are shared by the player callbacks, the UI
 * listeners and the handler. cancel clears waveReady, after which queued wave, line and beat
 * messages are ignored.
 */
package app.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf
import com.obsavel.videoeditor.view.customwaveview.EnAudioLineScrollView

import hl.productor.aveditor.ffmpeg.AudioWaveForm

import wave.AudioFrameMeta
import wave.DisplayStyle
import wave.DragSelection
import wave.OnDragListener
import wave.OnScrollTimeListener
import wave.OnWaveScaleListener
import wave.StyleGravity

import org.greenrobot.eventbus.EventBus
import config.ErrorInfo
import event.TrimEvent
import player.VideoEditorPlayer
import cache.CacheManager
import com.obsavel.tapslide.R

import enjoy.log.Logger as EnjoyLogger

import com.obsavel.libenjoyvideoeditor.util.SystemUtility

/**
 * 音频裁剪逻辑
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
class MusicTrimHelper(
    private val context: Context?,
    private var player: VideoEditorPlayer?,
    private var callback: ActivityResultListener?
) : View.OnClickListener {
    private val TAG = "MusicSetWaveNewHelper"

    /**
     * 消息定义
     */
    private val MSG_INIT = 100
    /**
     * MSG_WAVE_END carries the full waveform list, MSG_LINE a resampled list after zooming and
     * MSG_BEATS_END a SparseIntArray of beats; MSG_DISMISS carries nothing.
     */
    private val MSG_WAVE_END = 101
    private val MSG_BEATS_END = 102
    private val MSG_LINE = 103
    private val MSG_DISMISS = 104

    /**
     * 布局管理器
     */
    private var windowManager: WindowManager? = null
    /**
     * The inflater and popupView are created once, on the first showPopup, and the same view is
     * re-added on later showings.
     */
    private var layoutInflater: LayoutInflater? = null
    private var popupView: View? = null

    /**
     * 布局组件
     */
    private var waveView: EnAudioLineScrollView? = null
    /**
     * First-use hint, shown only until the trim prompt preference flag has been stored.
     */
    private var tipLayout: LinearLayout? = null
    private var nameText: TextView? = null
    private var startTimeText: TextView? = null
    private var endTimeText: TextView? = null; // 结束时间
    private var beatsLayout: LinearLayout? = null
    private var beatsCountText: TextView? = null; // 节拍个数
    private var currentTimeText: TextView? = null; // 当前播放进度
    private var confirmButton: Button? = null
    private var cancelButton: LinearLayout? = null
    private var playButton: ImageButton? = null // 播放
    private var startDecButton: ImageButton? = null// 起始开始-100毫秒
    private var startIncButton: ImageButton? = null// 起始开始+100毫秒
    private var endDecButton: ImageButton? = null; // 结尾-100毫秒
    private var endIncButton: ImageButton? = null; // 结尾+100毫秒

    /**
     * 记录音频信息
     */
    private var musicInfo: MusicInf? = null
    /**
     * Copied into every returned SoundEntity.
     */
    private val defaultVolume: Int = 100

    /**
     * 音频开始、结束裁剪位置(毫秒)
     */
    private var startTime: Int = 0
    /**
     * Both times are milliseconds into the track; an endTime of 0 means no end is set, which
     * disables looping in onPlaybackProgress.
     */
    private var endTime: Int = 0
    /**
     * Track length in ms. It starts at 1, is set from the player in initViews and is then replaced
     * by sample count × 100 when the waveform arrives.
     */
    private var duration: Int = 1
    /**
     * Last time reported by the wave view's scroll listener; it is the resume point in playTrimmed
     * and the scroll target after zooming.
     */
    private var currentPosition: Int = 0

    /**
     * 播放
     */
    private var loop: Boolean = true
    /**
     * Gate for asynchronous work: wave, line and beat results are dropped while this is false, and
     * cancel sets it false.
     */
    private var waveReady = false
    private var editorMode: String? = null
    /**
     * Copied to the returned SoundEntity; showPromptOnce resets it to false.
     */
    private var isFromVideo = false
    private var waveForm: AudioWaveForm? = null
    /**
     * True between issuing a seek and the next ordinary progress tick, so onPlaybackProgress does
     * not seek again while the player is still jumping.
     */
    private var seeking = false
    private var followPlayback = true

    /**
     * 节拍
     */
    private var beatsList: ArrayList<Int>? = null
    /**
     * When true, confirm requires at least one beat inside the range and the beat times are
     * returned with the result.
     */
    private var useBeats = false
    /**
     * Blocking progress dialog shown while the waveform is built with beats off; it is closed by
     * MSG_DISMISS.
     */
    private var dialog: Dialog? = null
    /**
     * Reused for every addView of the overlay.
     */
    private val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()

    fun isWaveReady(): Boolean {
        return waveReady
    }

    /**
     * Only fills an empty player slot; once a player is set, later calls are ignored.
     */
    fun setPlayer(newPlayer: VideoEditorPlayer?) {
        if (this.player == null && newPlayer != null) {
            this.player = newPlayer
        }
    }

    /**
     * Stores the track, queues MSG_INIT and marks the wave as ready. For a non-empty path it opens
     * a non-cancelable dialog when beats are off and starts AudioWaveForm with the cache
     * directory; its callbacks become handler messages, so the view updates run on the main
     * looper.
     */
    fun loadMusic(musicInf: MusicInf, editorMode: String, useBeats: Boolean) {
        this.musicInfo = musicInf
        this.useBeats = useBeats
        this.editorMode = editorMode
        this.mHandler.sendEmptyMessage(MSG_INIT)
        waveReady = true

        if (TextUtils.isEmpty(musicInf.path)) return
        beatsCountText?.text = ""

        if (!useBeats) {
            if (dialog != null) {
                dialog = DialogHelper.showNonCancelableDialog(context, dialog)
            } else {
                dialog = DialogHelper.showNonCancelableDialog(context, null)
            }
        }
        waveForm = AudioWaveForm(context,
            musicInf.path, StoragePaths.getCacheDir(), false, object : AudioWaveForm.AudioWaveFormListener {
                // Routed through mHandler so the dialog is dismissed on the main looper.
                override fun onAudioWaveExit(audioWaveForm: AudioWaveForm?) {
                    val message = Message()
                    message.what = MSG_DISMISS
                    message.obj = null
                    mHandler.sendMessage(message)
                }

                override fun onBeatsInited(audioWaveForm: AudioWaveForm) {
                }

                // Reads the decoded samples from time 0 in blocks of ten and stamps each one at
                // (block + index / 10) × 1000 ms, which is 100 ms per sample; for example, index 4
                // of block 3 gets 3400 ms. A short last block still advances the block counter by
                // one.
                override fun onInited(audioWaveForm: AudioWaveForm) {
                    // A cancel before decoding finishes drops the result.
                    if (!waveReady) return
                    val beatsData = ArrayList<AudioFrameMeta>()
                    var sp: Short
                    audioWaveForm.seek(0, 10.0)
                    var offset = 0
                    var ret: Int
                    while (true) {
                        val sample_buffer_size = 10
                        val buf = ShortArray(sample_buffer_size)
                        ret = audioWaveForm.getSampleData(buf, sample_buffer_size)
                        // A zero or negative count ends the loop, so if the first read returns
                        // nothing, an empty list is posted.
                        if (ret <= 0) {
                            break
                        }

                        for (i in 0 until ret) {
                            sp = buf[i]
                            beatsData.add(
                                AudioFrameMeta(
                                    sp,
                                    ((offset.toFloat() + i.toFloat() / sample_buffer_size.toFloat()) * 1000).toLong(),
                                    false
                                )
                            )
                        }
                        offset += 1
                    }
                    EnjoyLogger.info("波形图 count:" + beatsData.size)
                    // The list goes to the main-looper handler as MSG_WAVE_END, where its size
                    // sets duration.
                    val message = Message()
                    message.what = MSG_WAVE_END
                    message.obj = beatsData
                    mHandler.sendMessage(message)
                }
            })
    }

    /**
     * 播放进度
     */
    fun onPlaybackProgress(playPosition: Int) {
        // Keeps playback inside [startTime, endTime]: positions before the start jump to 400 ms
        // past it, and positions at or after a set end loop back to the start. Example with start
        // 5000 and end 8000: a tick at 3000 seeks to 5400, and a tick at 8100 seeks to 5000.
        if (!waveReady && waveView == null) {
            return
        }
        playButton?.isSelected = true
        currentTimeText?.text = SystemUtility.getTimeMinSecFormt(playPosition)

        // The seeking flag stops repeated seeks while ticks from before the jump are still
        // arriving.
        if (playPosition < startTime && !seeking) {
            seeking = true
            player?.seekTo((startTime + 400).toLong())
            waveView?.scrollToTime(startTime)
            return
        }

        // endTime in 1..playPosition is true only when an end has been set (above 0) and playback
        // has reached it.
        if (endTime in 1..playPosition) {
            seeking = true
            player?.seekTo(startTime.toLong())
            waveView?.scrollToTime(startTime)
            return
        }

        // A tick exactly 100 ms after currentPosition moves the wave only when no seek is pending
        // and playback is at least 100 ms past the start; it leaves seeking untouched.
        if (playPosition - currentPosition == 100) {
            if (!seeking && playPosition - startTime >= 100) {
                waveView?.scrollToTime(playPosition)
            }
            return
        }

        // Any other tick follows the playhead and ends the seeking state.
        waveView?.scrollToTime(playPosition)
        seeking = false
    }

    /**
     * Pauses only a playing player, but always shows the play button as not playing.
     */
    fun pausePlayback() {
        if (player != null && player!!.isPlaying()) {
            player?.pause()
        }
        playButton?.isSelected = false
    }

    /**
     * Pushes the current start and end as music_start and music_end after each range change; the
     * confirmed result is sent separately by returnMusicResult.
     */
    private fun sendResult() {
        val intent = Intent()
        intent.putExtra("music_start", startTime)
        intent.putExtra("music_end", endTime)
        callback?.onActivityResult(0, 3, intent)
    }

    /**
     * Moves only the display, never the player. When playback is stopped or outside the range, the
     * time label and the wave jump to the start or end edge; while playing inside the range,
     * nothing changes.
     */
    fun seekToEdge(showStart: Boolean) {
        var position = if (player != null) player!!.getCurrentPosition() else 0
        if (position < startTime || position >= endTime || player == null || !player!!.isPlaying()) {
            position = if (showStart) startTime else endTime
            currentTimeText?.text = SystemUtility.getTimeMinSecFormt(position)

            EnjoyLogger.debug(
                "mHandler-1111-- " + endTime + "   duratioin:" + duration + "-------" + player?.getDuration()
            )
            waveView?.scrollToTime(position)
        }
    }

    /**
     * Needs a track path. It resets per-session state, shows the overlay and only then stores the
     * prompt flag. Because initViews reads the flag before it is written, the tip is visible on
     * the first showing only.
     */
    fun showPromptOnce() {
        val path = musicInfo?.path
        if (path != null) {
            isFromVideo = false
            waveReady = true
            beatsList = null
            showPopup()
            CacheManager.putBoolean(context, "shared_pref_beats_dialog_trim_prompt", true)
        }
    }

    /**
     * Shows or hides the beat counter, hands a non-empty beat map to the wave view and recounts
     * beats in range. A non-empty map that arrives while waveReady is false returns before the
     * TrimEvent is posted; every other call posts it.
     */
    fun setBeats(sparse: SparseIntArray?, useBeats: Boolean) {
        this.useBeats = useBeats
        if (useBeats) {
            beatsLayout?.visibility = View.VISIBLE
        } else {
            beatsLayout?.visibility = View.GONE
        }

        if (sparse != null && sparse.size() != 0) {
            if (!waveReady) return
            waveView?.setBeats(sparse)

            EnjoyLogger.info("mHandler-STATE_BEATS_END--")
            updateBeatsInRange()
        }

        EventBus.getDefault().post(TrimEvent(10009, null))
    }

    /**
     * Like seekToEdge, but it also seeks the player and sets seeking; it does nothing while the
     * player is already playing inside the range.
     */
    fun seekTo(showStart: Boolean) {
        val currentPos = if (player != null) player!!.getCurrentPosition() else 0
        if (currentPos >= startTime &&
            currentPos < endTime &&
            player != null &&
            player!!.isPlaying()
        ) {
            return
        }
        seeking = true
        val seekTime = if (showStart) startTime else endTime
        currentTimeText?.text = SystemUtility.getTimeMinSecFormt(seekTime)

        player?.seekTo(seekTime.toLong())
        waveView?.scrollToTime(seekTime)
    }

    /**
     * Clearing waveReady makes pending handler messages and the zoom worker drop their results.
     * The overlay is removed only when the context is a live Activity and the view is still
     * attached, and only then is the TrimEvent posted.
     */
    fun cancel() {
        waveView?.release()
        seeking = false
        if (player != null && player!!.isPlaying()) {
            player?.stop()
        }
        waveReady = false
        if (context !is Activity) return
        if (!context.isFinishing && !VideoEditorApplication.isActivityDestroyed(context)) {
            if (popupView?.parent == null) return
            dismissPopup()
            EventBus.getDefault().post(TrimEvent(10009, null))
        }
    }

    /**
     * Routes every overlay button and both time labels; all of them are bound in
     * bindWaveListeners.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.btn_cancel) {
            cancel()
            callback?.onActivityResult(Activity.RESULT_CANCELED, 0, null)
        } else if (id == R.id.btn_confirm) {
            // With beats on, confirm is refused until updateBeatsInRange has found at least one
            // beat inside the range.
            if (!useBeats || beatsList != null && !beatsList!!.isEmpty()) {
                if (musicInfo != null) {
                    musicInfo!!.trimStatrTime = startTime
                }
                if (musicInfo != null) {
                    musicInfo!!.trimEndTime = endTime
                }
                returnMusicResult(musicInfo)
            } else {
                ToastUtil.showResource(R.string.fri_people_clound_on_beats)
            }
        } else if (id == R.id.btn_play) {
            if (player != null && player!!.isPlaying()) {
                pausePlayback()
            } else {
                // Playback starts through playTrimmed so that it begins inside the range.
                playTrimmed()
                playButton?.isSelected = true
            }
        } else if (id == R.id.start_dec) {
            adjustTrim(true, true)
        } else if (id == R.id.start_inc) {
            adjustTrim(true, false)
        } else if (id == R.id.end_dec) {
            adjustTrim(false, true)
        } else if (id == R.id.end_inc) {
            adjustTrim(false, false)
        } else if (id == R.id.tv_start_time || id == R.id.tv_end_time) {
            showTimePicker()
        }
    }

    /**
     * 隐藏提示信息
     */
    private fun hideTipOnTouch(linearLayout: LinearLayout, view: View, motionEvent: MotionEvent): Boolean {
        // Hides the tip on any touch and returns true, so the touch is consumed by the tip layer.
        linearLayout.visibility = View.GONE
        linearLayout.performClick()
        return true
    }

    /**
     * Requires a non-null context and player, and casts the context to Activity. The overlay is
     * added to the window only when it is not already attached, but initViews runs on every call
     * and resets the range to 0 through the player duration. A null context or player falls
     * through to an error toast.
     */
    private fun showPopup() {
        if (context != null && player != null) {
            if (!(context as Activity).isFinishing && !VideoEditorApplication.isActivityDestroyed(context)) {
                if (layoutInflater == null) {
                    layoutInflater = context.getSystemService("layout_inflater") as LayoutInflater
                    popupView = layoutInflater!!.inflate(R.layout.layout_music_trim_wave, null)
                }
                if (windowManager == null) {
                    windowManager = context.getSystemService("window") as WindowManager
                }
                layoutParams.type = 2
                layoutParams.format = -3
                layoutParams.flags = 1032
                layoutParams.gravity = 17
                layoutParams.x = 0
                layoutParams.y = 0
                layoutParams.width = -1
                layoutParams.height = -1
                if (popupView?.parent == null) {
                    try {
                        if (windowManager != null) {
                            windowManager!!.addView(popupView, layoutParams)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        e.printStackTrace()
                        ToastUtil.showAtGravity("Open Error!" + ErrorInfo.suffix, 0)
                    }
                }
                initViews(popupView)
                return
            }
        }
        ToastUtil.showAtGravity("Open Error!", 0)
    }

    /**
     * removeViewImmediate detaches the overlay synchronously; exceptions are only printed.
     */
    private fun dismissPopup() {
        try {
            if (windowManager != null) {
                windowManager!!.removeViewImmediate(popupView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks up the overlay's views, sizes the wave line to 52 dp high with an 8 dp top margin, and
     * resets startTime to 0 and both duration and endTime to the player's duration. A missing wave
     * view stops setup before any button is bound.
     */
    private fun initViews(view: View?) {
        if (view == null) return
        tipLayout = view.findViewById(R.id.ll_trim_tip)
        waveView = view.findViewById(R.id.audioLineScroll)
        if (waveView == null) return

        val gestureItemLine = waveView!!.getAudioLineView()
        gestureItemLine.setDisplayStyle(DisplayStyle.RECT)
        gestureItemLine.setStyleGravity(StyleGravity.CENTER)
        waveView!!.initLineView()
        val layoutParams = gestureItemLine.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.height = DensityUtil.dp2px(context, 52.0f)
        layoutParams.topMargin = DensityUtil.dp2px(context, 8.0f)
        layoutParams.bottomMargin = 0
        gestureItemLine.layoutParams = layoutParams

        nameText = view.findViewById(R.id.tv_music_name)
        startTimeText = view.findViewById(R.id.tv_start_time)
        endTimeText = view.findViewById(R.id.tv_end_time)
        currentTimeText = view.findViewById(R.id.tv_current_time)
        startDecButton = view.findViewById(R.id.start_dec)
        startIncButton = view.findViewById(R.id.start_inc)
        endDecButton = view.findViewById(R.id.end_dec)
        endIncButton = view.findViewById(R.id.end_inc)
        beatsLayout = view.findViewById(R.id.ll_beats)
        beatsCountText = view.findViewById(R.id.tv_beats_count)
        playButton = view.findViewById(R.id.btn_play)
        confirmButton = view.findViewById(R.id.btn_confirm)
        cancelButton = view.findViewById(R.id.btn_cancel)
        if (playButton != null) {
            playButton!!.isSelected = player != null && player!!.isPlaying()
        }

        val promptShown = CacheManager.getBoolean(
            context,
            "shared_pref_beats_dialog_trim_prompt", false
        )
        // On first use the tip covers the overlay, and playback is paused until the tip is touched
        // away.
        if (promptShown) {
            val linearLayout = tipLayout
            linearLayout?.visibility = View.GONE
        } else {
            if (player != null && player!!.isPlaying()) {
                pausePlayback()
            }
            val linearLayout = tipLayout
            if (linearLayout != null) {
                linearLayout.visibility = View.VISIBLE
                linearLayout.isClickable = true
                linearLayout.setOnTouchListener { view1, motionEvent ->
                    hideTipOnTouch(linearLayout, view1, motionEvent)
                }
            }
        }

        if (nameText != null) {
            nameText?.text = musicInfo?.name.toString()
        }

        // These player-based values hold only until MSG_WAVE_END sets duration from the sample
        // count and endTime from the right drag handle.
        duration = if (player != null) player!!.getDuration() else 0
        endTime = duration
        startTime = 0

        if (startTimeText != null) {
            startTimeText!!.text = SystemUtility.getTimeMinSecFormt(startTime)
        }
        if (endTimeText != null) {
            endTimeText!!.text = SystemUtility.getTimeMinSecFormt(endTime)
        }

        bindWaveListeners()
        if (waveView != null) {
            waveView!!.setLineTopBottomShow(false)
        }
        if (beatsLayout != null) {
            beatsLayout!!.visibility = View.GONE
        }
    }

    /**
     * Keeps the start label and the wave view's start handle in step with startTime;
     * updateEndPosition does the same for the end.
     */
    private fun updateStartPosition() {
        if (startTimeText != null) {
            startTimeText!!.text = SystemUtility.getTimeMinSecFormt(startTime)
        }
        if (waveView != null) {
            waveView!!.updateStartTime(startTime)
        }
    }

    /**
     * Chooses where to resume. Inside the range and more than 200 ms before the end, the player
     * seeks only when it is more than 400 ms away from currentPosition. Near the end, it restarts
     * at the start. Outside the range, it starts 400 ms past the start. Example with range
     * 0..10000: currentPosition 3000 with the player at 1000 seeks to 3400, and currentPosition
     * 9900 seeks to 0.
     */
    private fun playTrimmed() {
        seeking = true
        if (currentPosition >= startTime && currentPosition <= endTime) {
            val diff = Math.abs(currentPosition - endTime)
            when {
                diff > 200 -> {
                    val gap = Math.abs((if (player != null) player!!.getCurrentPosition() else 0) - currentPosition)
                    if (gap > 400) {
                        player?.seekTo((currentPosition + 400).toLong())
                    }
                }
                else -> player?.seekTo(startTime.toLong())
            }
        } else {
            player?.seekTo((startTime + 400).toLong())
        }
        player?.play()
    }

    /**
     * 时间改变
     */
    private fun showTimePicker() {
        // Opens a time picker seeded with the current position, the full duration and the drag
        // handles' times. Its click view carries the picked start and end in its tag. Only a real
        // change updates the handles, seeks to the start, reports the range and recounts beats.
        if (player == null) return
        var leftTime = 0
        var rightTime = 0
        if (waveView != null && waveView!!.getAudioLineView() != null) {
            leftTime = waveView!!.getAudioLineView().getLeftDragTime().toInt()
        }
        if (waveView != null && waveView!!.getAudioLineView() != null) {
            rightTime = waveView!!.getAudioLineView().getRightDragTime().toInt()
        }
        DialogUtils.showTimePickerDialog(context, View.OnClickListener { view ->
            // tag 为 [开始时间, 结束时间]
            val times = view.tag as IntArray
            var changed = false
            if (times[0] != startTime) {
                startTime = times[0]
                updateStartPosition()
                changed = true
            }
            if (times[1] != endTime) {
                endTime = times[1]
                updateEndPosition()
                changed = true
            }
            // An unchanged pick leaves the player and the range alone.
            if (!changed) return@OnClickListener
            seekTo(true)
            if (callback != null) {
                sendResult()
                updateBeatsInRange()
            }
            // When paused, the label shows the new start because no progress tick will update it.
            if (player != null && !player!!.isPlaying()) {
                currentTimeText?.text = SystemUtility.getTimeMinSecFormt(startTime)
            }
        }, null, currentPosition, 0, duration, leftTime, rightTime, false, 0, 7)
    }

    /**
     * Packs the confirmed range into a SoundEntity, taking loop and volume from this helper's
     * fields. An empty or inverted range (endTime ≤ startTime) returns the whole duration as
     * end_time; for example, start 5000 and end 5000 give end_time = duration.
     */
    private fun returnMusicResult(musicInf: MusicInf?) {
        if (musicInf == null) return
        val item = SoundEntity()
        item.gVideoStartTime = 0
        item.soundId = musicInf.soundId
        var name = musicInf.name
        item.name = name
        name = musicInf.path
        item.local_path = name
        item.path = name
        item.start_time = musicInf.trimStatrTime.toLong()
        item.end_time = (if (endTime <= startTime) duration else musicInf.trimEndTime).toLong()
        item.duration = duration.toLong()
        item.isLoop = loop
        item.volume = defaultVolume
        item.musicTimeStamp = musicInf.musicTimeStamp
        item.isFromVideo = isFromVideo

        if (musicInf.music_type == 2) {
            item.music_type = 2
        }
        // Stamps the time of use; a track with songId 0 also takes its duration and formatted time
        // from this trim session.
        musicInf.last_time = System.currentTimeMillis()
        if (musicInf.songId == 0L) {
            val itemDuration = item.duration
            musicInf.duration = itemDuration.toInt()
            musicInf.time = SystemUtility.getTimeMinSecFormt(itemDuration.toInt())
        }

        val sendIntent = Intent()
        sendIntent.putExtra("item", item)
        // Beat times are attached only in beats mode, as last computed by updateBeatsInRange.
        if (useBeats) {
            sendIntent.putExtra("beatsTime", beatsList)
        }
        sendIntent.putExtra("musicInfo", musicInf)
        callback?.onActivityResult(0, 2, sendIntent)
    }

    /**
     * 调节时间
     */
    private fun adjustTrim(isStart: Boolean, decrement: Boolean) {
        // Pauses, nudges one edge by 100 ms, then reports the new range and recounts beats only
        // when a callback is present.
        pausePlayback()

        if (isStart) adjustStartOrEnd(true, decrement)
        else adjustStartOrEnd(false, decrement)

        if (callback != null) {
            sendResult()
            updateBeatsInRange()
        }
    }

    /**
     * 调节时间
     */
    private fun adjustStartOrEnd(isStart: Boolean, decrement: Boolean) {
        // 开始时间±100毫秒
        if (isStart) {
            // The start steps down 100 ms while above 0 and is clamped at 0, so 50 becomes 0; it
            // steps up only while it is below endTime.
            if (decrement) {
                if (startTime > 0) {
                    startTime -= 100
                }
                if (startTime < 0) {
                    startTime = 0
                }
            } else {
                if (startTime < endTime) {
                    startTime += 100
                }
            }

            // After a start change, seekTo moves the display and the player to the start edge.
            updateStartPosition()
            seekTo(true)
        } else {
            // The end steps down only while above startTime and steps up only while below
            // duration. Both paths clamp to duration, so with duration 10050 an end of 10000 rises
            // to 10050, not 10100.
            if (decrement) {
                if (endTime > startTime) {
                    endTime -= 100
                }

                if (endTime > duration) {
                    endTime = duration
                }
            } else {
                if (endTime > startTime && endTime < duration) {
                    endTime += 100
                }

                if (endTime > duration) {
                    endTime = duration
                }
            }

            updateEndPosition()
            seekTo(false)
        }
    }

    private fun updateEndPosition() {
        if (waveView != null) {
            waveView!!.updateEndTime(endTime)
        }
        if (endTimeText != null) {
            endTimeText!!.text = SystemUtility.getTimeMinSecFormt(endTime)
        }
    }

    /**
     * Rebuilds beatsList from the wave view's displayed beats, keeping times strictly after
     * startTime and up to endTime. Example: range 1000..3000 with beats 1000, 1500, 3000 and 3500
     * keeps 1500 and 3000 and shows a count of 2. With beats off it does nothing, and beatsList
     * keeps its old value.
     */
    fun updateBeatsInRange() {
        if (useBeats) {
            val filtered = ArrayList<Int>()
            val beats = waveView?.getShowBeatsTime()
            if (beats != null) {
                for (value in beats) {
                    if (value <= endTime && startTime <= value && value > startTime) {
                        filtered.add(value)
                    }
                }
            }

            beatsList = filtered
            beatsCountText?.text = filtered.size.toString()
            EnjoyLogger.info("------------------------updateShowTrimBeatsTime")
        }
    }

    /**
     * Binds every overlay button to onClick and connects the wave view's drag, zoom and scroll
     * events to the shared range and position fields.
     */
    private fun bindWaveListeners() {
        startDecButton?.setOnClickListener(this)
        startIncButton?.setOnClickListener(this)
        endDecButton?.setOnClickListener(this)
        endIncButton?.setOnClickListener(this)
        playButton?.setOnClickListener(this)
        confirmButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
        startTimeText?.setOnClickListener(this)
        endTimeText?.setOnClickListener(this)

        waveView?.setOnLeftDragListener(object : OnDragListener {
            // The start handle's value is taken as it is on release; while dragging, only the
            // label changes.
            override fun onDragEnd(view: View, dragView: DragSelection, color: Int, touchProgress: Long) {
                startTime = touchProgress.toInt()
                seekTo(true)
                sendResult()
                updateBeatsInRange()
            }

            override fun onDragging(view: View, dragView: DragSelection, color: Int, type: Int, touchProgress: Long) {
                startTimeText?.text = SystemUtility.getTimeMinSecFormt(touchProgress.toInt())
                pausePlayback()
            }
        })

        waveView?.setOnRightDragListener(object : OnDragListener {
            override fun onDragEnd(view: View, dragView: DragSelection, color: Int, touchProgress: Long) {
                // The end handle is capped at duration on release.
                endTime = Math.min(touchProgress.toInt(), duration)
                seekTo(false)
                sendResult()
                updateBeatsInRange()
            }

            override fun onDragging(view: View, dragView: DragSelection, color: Int, type: Int, touchProgress: Long) {
                endTimeText?.text = SystemUtility.getTimeMinSecFormt(touchProgress.toInt())
                pausePlayback()
            }
        })

        waveView?.setOnScaleListener(object : OnWaveScaleListener {
            override fun onScaleStart(view: View?) {
                followPlayback = false
            }

            // On zoom end, a single-thread pool reads zoom samples from the start of the track and
            // spreads them evenly over duration. With duration 60000 and zoom 600, each step is
            // 100 ms, so sample 5 lands at 500 ms. The list comes back as MSG_LINE, and meanwhile
            // the wave scrolls to currentPosition.
            override fun onScaleEnd(view: View?, wave: Float, point: Int, zoom: Int) {
                followPlayback = true
                pausePlayback()
                ThreadUtil.getThreadPool(1).execute {
                    // A cancel before the worker runs skips the resampling.
                    if (!waveReady) return@execute
                    val sampleCount = zoom
                    val waveData = ArrayList<AudioFrameMeta>()
                    val buf = ShortArray(sampleCount)
                    // A missing waveform yields zero samples and an empty line list.
                    val count = waveForm?.seekGetSampleData(0, 0, buf, sampleCount) ?: 0
                    var sp: Short
                    val step = this@MusicTrimHelper.duration.toDouble() / sampleCount.toDouble()
                    for (i in 0 until count) {
                        sp = buf[i]
                        if (sp < 0) {
                            Logger.debug("audio", "wave height: " + sp.toInt())
                        }
                        waveData.add(
                            AudioFrameMeta(sp, (i.toDouble() * step / 100.0 * 100.0).toLong(), false)
                        )
                    }

                    Logger.debug("audio", "wave data count:" + waveData.size)
                    val message = Message()
                    message.what = MSG_LINE
                    message.obj = waveData
                    mHandler.sendMessage(message)
                }
                waveView?.scrollToTime(currentPosition)
            }
        })

        waveView?.setOnScrollTimeListener(object : OnScrollTimeListener {
            override fun onScroll(view: View?, viewId: Int, line: Int, isCallbackPlayer: Boolean, time: Long) {
                // Scrolls reported as player-driven pause playback.
                if (isCallbackPlayer) {
                    pausePlayback()
                }
                currentTimeText?.text = SystemUtility.getTimeMinSecFormt(time.toInt())
                // currentPosition follows scrolling except while a scale is under way.
                if (followPlayback) {
                    currentPosition = time.toInt()
                }
            }
        })
    }

    /**
     * Runs on the main looper, so wave, line and dialog updates reach the views on the UI thread
     * whichever thread posted them. The wave, line and beat branches check waveReady, so results
     * that arrive after cancel are dropped.
     */
    private val mHandler = Handler(Looper.getMainLooper(), object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == MSG_INIT) {
                return false
            }

            if (msg.what == MSG_WAVE_END) {
                // Also drops the waveform when the overlay views were never set up.
                if (!waveReady || endTimeText == null) return true

                val listData = msg.obj as List<AudioFrameMeta>
                // Each sample stands for 100 ms, so 600 samples give a duration of 60000 ms.
                duration = listData.size * 100
                EnjoyLogger.debug("mHandler-STATE_END-- $endTime   duratioin:$duration-------" + player?.getDuration())
                if (waveView != null) {
                    waveView!!.setWaveData(listData)
                    // After 500 ms, endTime is taken from the right drag handle, or from the new
                    // duration if the line view is absent, and beats are recounted.
                    waveView!!.postDelayed({
                        val audioLineView = waveView?.getAudioLineView()
                        val dragTime = if (audioLineView != null) {
                            audioLineView.getRightDragTime().toInt()
                        } else {
                            duration
                        }
                        endTime = dragTime
                        if (endTimeText != null) {
                            endTimeText!!.text = SystemUtility.getTimeMinSecFormt(endTime)
                        }
                        updateBeatsInRange()
                    }, 500L)
                }
                return false
            }

            if (msg.what == MSG_BEATS_END) {
                if (!waveReady) return true
                if (waveView != null) {
                    waveView?.setBeats(msg.obj as SparseIntArray)
                }

                EnjoyLogger.debug("mHandler-STATE_BEATS_END--")
                // Beats are recounted 2000 ms after the wave view receives them.
                waveView?.postDelayed({ updateBeatsInRange() }, 2000L)
                return false
            }

            if (msg.what == MSG_DISMISS) {
                DialogHelper.dismissDialogSafely(context, dialog)
                // Clearing the reference makes the next loadMusic create a new dialog instead of
                // passing this one back in.
                dialog = null
                return false
            }

            if (msg.what == MSG_LINE) {
                if (!waveReady) return true

                // A null payload is ignored.
                val lineData = msg.obj ?: return true
                if (waveView != null) {
                    val audioLineView = waveView!!.getAudioLineView()
                    if (audioLineView != null) {
                        audioLineView.updateWaveData(lineData as List<AudioFrameMeta>)
                    }
                }
            }

            return false
        }
    })
}
