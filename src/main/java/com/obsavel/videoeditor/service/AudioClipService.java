/*
 * Plays a list of SoundEntity music clips through one MediaPlayer so the audio follows a
 * Renderer's timeline. The timeline is kept in milliseconds in timeline, while the renderer
 * reports seconds. startPlay starts a 50 ms timer whose task, holding the service lock, picks the
 * clip covering timeline, builds a player for it through initPlayer, starts or pauses it with the
 * renderer, restarts looping trims and corrects drift with syncWithVideo. Callers move the
 * position with seekAudio2. onPrepared and seekAudio2 seek to the render time wrapped into the
 * clip's trim, and onSeekComplete pulls the renderer toward the music through syncTapSlide.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.Editor;
import com.obsavel.videoeditor.clip.MediaClip;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.volume.VolumeController;

import media.render.engine.Renderer;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xvideo.videoeditor.database.SoundEntity;

/**
 * 新音乐多段播放的Service
 */
public class AudioClipService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener {
    /**
     * START_STICKY asks the system to recreate the service after it is killed, without
     * redelivering the intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    /**
     * Handed out by onBind so clients in the same process can call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public AudioClipService getService() {
            return AudioClipService.this;
        }
    }

    private enum PlayMode {
        NORMAL, // 正常播放状态下的初始化
        SEEK, // seek状态下的初始化
    }

    /**
     * Records how initPlayer was last called; onPrepared uses SEEK together with a false
     * seekPlaying to leave the new player prepared and seeked but not started.
     */
    private PlayMode playMode = PlayMode.NORMAL;

    /**
     * 音乐控件 mediaplayer
     */
    private MediaPlayer mediaPlayer;

    /**
     * 时间渲染器
     */
    private Renderer renderer;

    private Timer timer = null;
    private PlayTimerTask timerTask = null;

    /**
     * Set when a loop restart pauses the renderer; onSeekComplete then resumes the renderer once
     * and clears it.
     */
    private boolean resumeAfterSeek = false;

    /**
     * 当前播放的音乐集合
     */
    private ArrayList<SoundEntity> soundClips;
    /**
     * 音乐播放线流
     */
    private int timeline;

    /**
     * True from the start of initPlayer until onPrepared, onError, a failed build, stopTimerTask
     * or stopMediaPlayer clears it; while set, the timer task neither starts the player nor builds
     * a new one.
     */
    private boolean isIniting = false;

    private Editor editor = null;

    /**
     * Path last passed to setDataSource; syncWithVideo compares the current sound's path against
     * it before resyncing.
     */
    private String currentPath = null;

    private SoundEntity currentSound;

    /**
     * Whether audio should sound: startPlay sets it true and seekAudio2 sets it from its start
     * argument; when false, the timer task pauses a running player.
     */
    private boolean seekPlaying;

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This first player has no data source or listeners; initPlayer releases and replaces it
        // when the first clip is loaded.
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public synchronized void onDestroy() {
        Logger.debug("AudioClipService", "onDestroy");
        // Cancels the timer and releases the player, so the destroyed service holds no
        // MediaPlayer.
        stopPlay();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.debug("AudioClipService", "AudioClipService.onCompletion entry player1:" + mp);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Logger.debug("AudioClipService", "AudioClipService.onError entry player:" + mediaPlayer + " what:" + what
                + " extra:" + extra);
        // Clears the build flag so a later tick may retry; returning false lets MediaPlayer go on
        // to call onCompletion, which only logs.
        isIniting = false;
        return false;
    }

    /**
     * Runs when the player built by initPlayer reports prepared; it seeks to the point of the trim
     * that matches the current render time and starts only when the renderer is playing and not
     * suspended.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.debug("AudioClipService", "Detect bug onPrepared entry player1:" + mediaPlayer);
        Logger.debug("AudioClipService", "AudioClipService.onPrepared entry player1:" + mediaPlayer);
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                Logger.debug("AudioClipService", "AudioClipService.onPrepared entry player2:" + mediaPlayer);
                if (currentSound != null) {
                    Logger.debug("AudioClipService", "Detect bug onPrepared entry endTime:" + currentSound.end_time + " startTime:" + currentSound.start_time);
                    int trimDura = currentSound.end_time
                            - currentSound.start_time;
                    Logger.debug("AudioClipService", "Detect bug onPrepared entry gVideoStartTimeLine:" + timeline + " renderTime:" + renderer.getRenderTime() * 1000 + " gVideoStartTime:" + currentSound.gVideoStartTime);
                    // The renderer's current time, converted from seconds to milliseconds,
                    // replaces the stored timeline.
                    timeline = (int) (renderer.getRenderTime() * 1000);
                    // Example: start_time 1000 and end_time 4000 give a trim of 3000; a render
                    // time of 8.5 s with gVideoStartTime 2000 gives 6500 % 3000 = 500, so the seek
                    // goes to 1500. Equal start and end times throw ArithmeticException, which is
                    // caught below.
                    int offset = (timeline - currentSound.gVideoStartTime)
                            % trimDura;
                    Logger.debug("AudioClipService", "Detect bug onPrepared entry clipDuration:" + trimDura + " offset:" + offset + " seekTime:" + (currentSound.start_time + offset));
                    mediaPlayer.seekTo(currentSound.start_time + offset);
                }

                // A seek that should not sound returns here, leaving isIniting set until a stop or
                // an error clears it.
                if (playMode == PlayMode.SEEK && !seekPlaying) {
                    return;
                }

                if (renderer != null && !renderer.isSuspended && renderer.isPlaying()) {
                    mediaPlayer.start();
                }
                // The build counts as finished here, so the timer task may start the player or
                // switch clips from its next tick.
                isIniting = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isIniting = false;
        }

    }

    /**
     * Reached after every seekTo, including loop restarts from the timer task and jumps from
     * seekAudio2.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try {
            Logger.debug("AudioClipService", "Detect bug seekAudio onSeekComplete begin~ curPos:" + mp.getCurrentPosition());
            Logger.debug("AudioClipService", "AudioClipService.onSeekComplete entry player:" + mediaPlayer + " mp:" + mp + " pos:" + mp.getCurrentPosition());
            // Realigns the renderer with the new music position before syncing is re-enabled;
            // while syncEnabled is still false from a loop restart, syncTapSlide returns at once.
            syncTapSlide();
            syncEnabled = true;

            // The renderer is resumed only if it is still paused, and the flag is cleared only in
            // that case.
            if (resumeAfterSeek) {
                if (renderer != null && !renderer.isPlaying()) {
                    resumeAfterSeek = false;
                    renderer.play();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug("AudioClipService", "onUnbind");
        // Only the timer stops; the player and currentSound stay as they are.
        stopTimerTask();
        return super.onUnbind(intent);
    }

    public void setTimeline(int timeline) {
        this.timeline = timeline;
    }

    /**
     * Does nothing until setSoundClips has supplied a list.
     */
    public synchronized void startPlay() {
        Logger.debug("AudioClipService", "startPlay");
        if (soundClips == null) {
            return;
        }
        seekPlaying = true;

        // Any earlier timer is cancelled first, so only one task drives the player.
        stopTimerTask();
        // A daemon timer does not keep the process alive; delay 0 and period 50 run the first tick
        // at once, then each later tick 50 ms after the previous one started.
        timer = new Timer(true);
        timerTask = new PlayTimerTask();
        timer.schedule(timerTask, 0, 50);
    }

    public synchronized void stopPlay() {
        Logger.debug("AudioClipService", "stopPlay");
        stopTimerTask();
        stopMediaPlayer();
    }

    /**
     * Clearing isIniting lets a later tick build a player again even if a pending prepare never
     * reported back.
     */
    public synchronized void stopTimerTask() {
        Logger.debug("AudioClipService", "stopTimerTask");
        isIniting = false;

        if (timer != null) {
            // A cancelled Timer cannot be reused, so the timer and the task are both dropped and
            // startPlay creates new ones.
            timer.purge();
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private class PlayTimerTask extends TimerTask {

        @Override
        public void run() {
            synchronized (AudioClipService.this) {
                // A tick from a cancelled task that is still running after stopTimerTask or a new
                // startPlay sees a different timerTask and exits without touching the player.
                if (timerTask != this) {
                    return;
                }
                Logger.debug("AudioClipService", "Timeline--->" + timeline + " | seekPlaying:" + seekPlaying);
                try {
                    // With no renderer there is no time to follow, so audio is paused.
                    if (renderer == null) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        return;
                    }

                    //find next sound
                    SoundEntity nextSound = findSoundAt(timeline);

                    // Resumes an idle player when the renderer is playing and a clip covers
                    // timeline; nothing starts while a build is pending.
                    if (!renderer.isSuspended) {
                        // player not playing
                        if (mediaPlayer != null && !mediaPlayer.isPlaying() && !isIniting && nextSound != null && renderer.isPlaying()) {
                            mediaPlayer.start();
                        }
                    }

                    // Runs on every tick, but it seeks only when a camera sound's audio has
                    // drifted 200 ms or more from the video.
                    syncWithVideo();

                    //mediaPlayer is playing
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        //seek playing
                        if (seekPlaying && !renderer.isSuspended && renderer.isPlaying()) {
                            //如果时间线超出了当前音乐的范围,停止音乐
                            if (timeline > currentSound.gVideoEndTime) {
                                // The timeline has passed the clip's end, so the player is
                                // released; the next tick finds no player and builds one for
                                // whatever clip then covers the timeline.
                                stopMediaPlayer();
                                return;
                            }
                            //音乐播放的时间
                            int playPos = mediaPlayer.getCurrentPosition();

                            int len = mediaPlayer.getDuration();

                            // The trim end is cut short when the clip's span on the timeline is
                            // shorter: start_time 1000, end_time 9000 and a span of 5000 give an
                            // endTime of 6000.
                            int endTime = currentSound.end_time;
                            int trimDuration = currentSound.end_time - currentSound.start_time;
                            int timelineDuration = currentSound.gVideoEndTime - currentSound.gVideoStartTime;
                            if (timelineDuration < trimDuration) {
                                endTime = currentSound.start_time + timelineDuration;
                            }

                            Logger.debug("AudioClipService", "seekPlaying: " + seekPlaying + " playPos:" + playPos + "---end_time:" + currentSound.end_time + "|" + endTime + "---start_time:" + currentSound.start_time + "---length:" + len + "---axisDura:" + timelineDuration + "---clipDura:" + trimDuration + "---gStart:" + currentSound.gVideoStartTime + " | gVideoStartTimeLine:" + timeline + "---gEnd:" + currentSound.gVideoEndTime);

                            //修正偏差
                            playPos += 50;

                            // With endTime 6000, a position of 5945 becomes 5995 after the 50 ms
                            // correction, and 5995 + 10 reaches the end.
                            if (playPos + 10 >= endTime) {
                                Logger.debug("AudioClipService", "reach end_time" + currentSound.end_time);
                                if (currentSound.isLoop) {
                                    // A looping clip restarts at start_time when the file itself
                                    // ends, or when the timeline has run more than one full trim
                                    // past gVideoStartTime; otherwise it is left alone.
                                    if (playPos + 10 >= currentSound.duration) {//播放到音频文件末尾
                                        if (renderer.isPlaying()) {
                                            // The renderer is paused while the player seeks back,
                                            // and syncing is off so syncTapSlide ignores the jump;
                                            // onSeekComplete turns syncing back on and resumes the
                                            // renderer.
                                            resumeAfterSeek = true;
                                            renderer.pause();
                                        }

                                        syncEnabled = false;
                                        mediaPlayer.seekTo(currentSound.start_time);
                                    } else if (timeline - currentSound.gVideoStartTime > trimDuration) {
                                        Logger.debug("AudioClipService", "reach maxTimeline" + timeline);
                                        if (renderer.isPlaying()) {
                                            resumeAfterSeek = true;
                                            renderer.pause();
                                        }
                                        syncEnabled = false;
                                        mediaPlayer.seekTo(currentSound.start_time);
                                    }

                                } else {
                                    Logger.debug("AudioClipService", "\u4e0d\u6267\u884c\u5faa\u73af");
                                }
                            } else {

                                // Not near the end: nothing further happens while no clip covers
                                // the timeline or a build is pending.
                                if (nextSound == null) {
                                    return;
                                }

                                if (isIniting) {
                                    return;
                                }

                                // Pulls the renderer toward the music position on each ordinary
                                // tick.
                                syncTapSlide();

                                // Compared by identity: when the timeline has moved into another
                                // clip, the old player is released and a new one is built in
                                // NORMAL mode, so it starts once prepared.
                                if (nextSound != currentSound) {
                                    stopMediaPlayer();
                                    currentSound = nextSound;
                                    initPlayer(currentSound, PlayMode.NORMAL);
                                }

                            }
                            //pause playing
                        } else {
                            // Audio pauses when seekPlaying is false or the renderer is suspended
                            // or not playing.
                            mediaPlayer.pause();
                        }
                        //mediaPlayer is not playing
                    } else {
                        // No player is running: the clip covering timeline is loaded, unless no
                        // clip covers it or a build is already pending.
                        if (nextSound == null) {
                            return;
                        }

                        if (isIniting) {
                            return;
                        }
                        currentSound = nextSound;
                        initPlayer(currentSound, PlayMode.NORMAL);

                    }
                } catch (Exception e) {
                    // Exceptions are printed and the tick ends; the next tick tries again.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Set false while a loop restart seeks the player and back to true in onSeekComplete;
     * syncTapSlide does nothing while it is false.
     */
    boolean syncEnabled = true;

    public void syncWithVideo() {
        if (editor == null) {
            return;
        }
        // timeline is converted to seconds for getClipIndexAt, and the returned index, stored in
        // duration, selects the editor's clip at that time.
        int duration = Integer.valueOf(editor.getClipIndexAt(timeline / 1e3f));
        if (editor.getMediaData().getClipList() == null) {
            return;
        }

        MediaClip clip = (MediaClip) editor.getMediaData().getClipList().get(duration);
        // Only clips of type Video are synced.
        if (clip.type != MediaType.Video) {
            return;
        }

        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                //如果原声音量小于5，则不播放
                if (FxConfig.originalVolume < 5) {
                    return;
                }

                SoundEntity currentSound = findSoundAt(timeline);
                // Only sounds flagged isCamera are synced with the video.
                if (!currentSound.isCamera) {
                    return;
                }
                // The video's place on the timeline: the clip's global start and trim start are
                // converted from seconds to milliseconds and combined with
                // FxConfig.getRenderPosition().
                int videoTs = ((int) (clip.gVideoClipStartTime * 1000))
                        + FxConfig.getRenderPosition()
                        - (int) (clip.trimStartTime * 1000);

                int trimDuration = currentSound.end_time - currentSound.start_time;
                // A non-positive trim falls back to the file's full duration, so the division
                // below uses the file length instead.
                if (trimDuration <= 0) {
                    trimDuration = currentSound.duration;
                }

                int gap = 0;
                // Example: gVideoStartTime 0, trim 4000 and videoTs 9000 give audioClipNum 2 and
                // audioClipsTime 8000; with the player 1300 ms past start_time, audioTs is 9300.
                int audioClipNum = (videoTs - currentSound.gVideoStartTime) / trimDuration;
                int audioClipsTime = audioClipNum * trimDuration;

                int audioTs = currentSound.gVideoStartTime + audioClipsTime + (mediaPlayer.getCurrentPosition() - currentSound.start_time);

                gap = (videoTs - audioTs);

                Logger.debug(null, "AudioClipService-11 gap:" + gap + " videoTs:" + videoTs + " audioTs:" + audioTs
                        + " audioTrimDuration:" + trimDuration + " audioClipsTime:" + audioClipsTime);
                Logger.debug(null, "AudioClipService-22 gap:" + (videoTs - currentSound.gVideoStartTime)
                        + " audioClipNum:" + audioClipNum);
                Logger.debug(null, "AudioClipService-33 gap:" + (mediaPlayer.getCurrentPosition() - currentSound.start_time)
                        + " playPos:" + mediaPlayer.getCurrentPosition());
                Logger.debug(null, "AudioClipService-44 gap:(" + currentSound.end_time + "-" + currentSound.start_time + ")="
                        + (currentSound.end_time - currentSound.start_time)
                        + " audioDuration:" + currentSound.duration);

                // The absolute difference between the two positions; 300 in the example above.
                int interval = 0;
                if (audioTs >= videoTs) {
                    interval = audioTs - videoTs;
                } else {
                    interval = videoTs - audioTs;
                }

                Logger.debug(null, "AudioClipService-55 interval:" + interval);

                // A difference of 200 ms or more triggers a resync, but only when the audio is
                // already past the start of its current repetition.
                if (interval >= 200
                        && audioTs > (currentSound.gVideoStartTime + audioClipsTime)) {
                    Logger.debug("MUSIC_VIDEO_DEBUG", "WOWO sync interval:" + interval + ",audioTs:" + audioTs
                            + ",videoTs:" + videoTs);
                    Logger.info("MUSIC_VIDEO_DEBUG", "WOWO sync the music? :path:" + currentSound.path);
                    Logger.info("MUSIC_VIDEO_DEBUG", "WOWO sync the music? :mCurrentPath:" + currentPath);
                    //当前音频段非常精确，而且是相同的音乐
                    if (currentSound.path == currentPath) {
                        // Jumps the player to videoTs and keeps playback on; the seek ends in
                        // onSeekComplete like any other.
                        seekAudio2(videoTs, true);
                    }
                }
            } //当前正在播放中
        } catch (Exception ex) {
        }
    }

    /**
     * 魔法秀轻触滑动的关键方法,用于同步当前视频和音频播放位置
     */
    int lastMusicPosition = -1;

    /**
     * Moves the renderer rather than the music, so the picture follows the audio within one trim
     * period; renderer must be set before any call.
     */
    public void syncTapSlide() {

        if (!syncEnabled) {
            return;
        }

        //当前渲染时间
        float curTime = renderer.getRenderTime();

        //一定是在播放音乐的时候同步
        if (currentSound != null && renderer.isPlaying()) {

            // The music's offset inside the trim, or -1 when the player lies outside start_time to
            // end_time.
            int musicCurrentTime = getMusicPosition(true);

            if (musicCurrentTime == -1) {
                return;

            }

            // Wraps the render time into one trim period so it is comparable with the in-trim
            // music position. For example, start 2000 and end 7000 give a period of 5000, so a
            // render time of 12.3 s with gVideoStartTime 1000 becomes 11300 % 5000 = 1300. If
            // end_time equals start_time, this throws ArithmeticException.
            int renderTimeTmp = ((int) (curTime * 1000) - currentSound.gVideoStartTime) % (currentSound.end_time - currentSound.start_time);

            // An unchanged music position since the last call gives nothing new to compare, so no
            // correction is made.
            if (lastMusicPosition == musicCurrentTime) {
                Logger.debug("AudioClipService", "Detect bug synchTapSlide entry lastMusicPosition:" + lastMusicPosition);
                return;
            }

            lastMusicPosition = musicCurrentTime;


            //判断此刻是否无法同步
            int gap = renderTimeTmp - musicCurrentTime;

            // Differences under 50 ms are ignored.
            if (Math.abs(gap) < 50) {
                return;
            }

            // Large jumps are left alone: the gap must not exceed 3000 ms or the trim length, and
            // both positions must be at least 500 ms into the trim, away from the wrap at the loop
            // start.
            if (Math.abs(gap) <= Math.min(3000, currentSound.end_time - currentSound.start_time) && renderTimeTmp >= 500 && musicCurrentTime >= 500) {
                int trimDuratiom = currentSound.end_time - currentSound.start_time;
                Logger.debug("AudioClipService", "Detect bug synchTapSlide entry gap:" + gap + " renderTimeTmp:" + renderTimeTmp + " musicCurrentTime:" + musicCurrentTime + " trimDuratiom:" + trimDuratiom);
                // Example: renderTimeTmp 1300 and a music offset of 1000 give a gap of 300, so the
                // render time moves back by 0.3 s.
                renderer.setRenderTime(curTime - (float) gap / 1000);
            }

        }

    }


    /**
     * The player and currentSound are kept; after a later startPlay, a tick can start the same
     * player again if the renderer is playing.
     */
    public synchronized void pausePlay() {
        Logger.debug("AudioClipService", "pausePlay");
        stopTimerTask();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置音乐Clip的集合
     *
     * @param soundList
     */
    public synchronized void setSoundClips(ArrayList<SoundEntity> soundList) {
        // The list is stored as given and the timeline returns to 0; the current player is not
        // touched.
        this.soundClips = soundList;
        timeline = 0;
        if (this.soundClips != null) {
            Logger.debug("AudioClipService", "mSoundClips--->" + this.soundClips.size());
            for (SoundEntity sound : this.soundClips) {
                Logger.debug("AudioClipService", "mSoundClips--->" + sound.gVideoStartTime + "--" + sound.start_time + "--" + sound.gVideoEndTime);
            }
        }
    }

    /**
     * 设置时间渲染器
     *
     * @param renderer
     */
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * @param render_time 渲染线流的时间点
     * @param start       是否播放
     * @return
     */
    public synchronized boolean seekAudio2(int render_time, boolean start) {

        Logger.debug("AudioClipService", "seekAudio()"
                + "player:android.media.MediaPlayer@43aacd48"
                + " render_time: " + render_time
                + " | isPlaying: " + start
        );

        // The result is seekPlaying when a clip covers render_time; otherwise the player is
        // released and the result is false.
        seekPlaying = start;

        timeline = render_time;

        //find sound
        SoundEntity sound = findSoundAt(timeline);

        // A jump to 0 without start is treated like a time with no clip: the player is released.
        if (sound != null && (render_time != 0 || start)) {
            // Same clip: the player is reused and only seeked, with the offset taken from the
            // renderer's current time rather than render_time and wrapped into the trim as in
            // onPrepared.
            if (sound.equals(currentSound)) {
                if (mediaPlayer != null) {
                    int timelineDuration = (sound.end_time - sound.start_time);
                    int offset = 0;
                    // With a non-positive trim the offset stays 0, so the seek goes to start_time.
                    if (timelineDuration > 0) {
                        timeline = (int) (renderer.getRenderTime() * 1000);
                        offset = (timeline - sound.gVideoStartTime)
                                % timelineDuration;
                    }
                    try {
                        // When audio should stay silent, a running player is paused before the
                        // seek.
                        if (!seekPlaying && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        Logger.debug("AudioClipService", "Detect bug seekAudio begin~ seekTime:" + (sound.start_time + offset));
                        mediaPlayer.seekTo(sound.start_time + offset);
                        Logger.debug("AudioClipService", "Detect bug seekAudio begin~ offset:" + offset + " sound.start_time:" + sound.start_time);

                    } catch (Exception ex) {
                        // On failure the player is dropped, and a later tick finds no player and
                        // builds a new one.
                        mediaPlayer.reset();
                        mediaPlayer = null;
                        ex.printStackTrace();
                    }
                }

            } else {
                // A different clip gets a fresh player in SEEK mode, so onPrepared starts it only
                // if seekPlaying is true.
                stopMediaPlayer();
                currentSound = sound;
                initPlayer(currentSound, PlayMode.SEEK);
            }
            return seekPlaying;
        } else {
            stopMediaPlayer();
            return false;
        }
    }


    /**
     * start is a timeline time in ms. Ranges are half-open: with gVideoStartTime 1000 and
     * gVideoEndTime 5000, 4999 matches and 5000 does not. With overlapping ranges the earliest
     * clip in the list wins; the result is null with no list or no match.
     */
    public SoundEntity findSoundAt(int start) {
        if (soundClips == null) {
            return null;
        }

        for (SoundEntity sound : soundClips) {
            if (start >= sound.gVideoStartTime
                    && start < sound.gVideoEndTime) {
                return sound;
            }
        }
        return null;
    }

    private synchronized int initPlayer(final SoundEntity sound, PlayMode mode) {
        Logger.debug("AudioClipService", "Detect bug initPlayer entry begin~ isIniting:" + isIniting);
        // A pending build makes this return 0 without touching the player; 1 means prepare
        // succeeded.
        if (isIniting) {
            return 0;
        }
        isIniting = true;
        playMode = mode;
        Logger.debug("AudioClipService", "initPlayer");
        try {
            //清空上一个音乐
            if (mediaPlayer != null) {
                try {
                    // Failures while stopping the old player are only printed, and the reference
                    // is dropped anyway.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mediaPlayer = null;

            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(sound.path);
            currentPath = sound.path;
            Logger.debug("AudioClipService", "Detect bug initPlayer entry gradualLastMusicVolume");
            // If VolumeController does not apply its gradual volume, a fixed level is set from
            // musicset_video: 30 gives (100 - 30) / 100 = 0.7 on both channels.
            if (!VolumeController.getInstance().applyGradualVolume(mediaPlayer, sound, 1, 2)) {
                //设置左右声道
                mediaPlayer.setVolume((100 - sound.musicset_video) / 100.0f, (100 - sound.musicset_video) / 100.0f);
                Logger.debug(null, "AudioTest AudioCLipService setVolume volume1:" + (100 - sound.musicset_video) / 100.0f);
            }


            currentSound = sound;
            // Looping clips repeat at the file level, and the timer task also restarts them at
            // start_time.
            mediaPlayer.setLooping(sound.isLoop);
            // Listeners are attached before prepare so this service receives the prepared, error
            // and seek callbacks for this player.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            // prepare blocks until the player is ready; isIniting stays true until onPrepared
            // clears it.
            mediaPlayer.prepare();
            Logger.debug("AudioClipService", "Detect bug initPlayer entry prepare");

            return 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed build clears the flag so a later tick may try again; the half-built player
            // stays in mediaPlayer.
            isIniting = false;
        }
        return 0;
    }

    /**
     * currentSound is cleared only when a player existed, while the VolumeController state update
     * runs every time.
     */
    private synchronized void stopMediaPlayer() {
        Logger.debug("AudioClipService", "stopMediaPlayer");
        isIniting = false;

        if (mediaPlayer != null) {
            currentSound = null;

            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            mediaPlayer = null;
        }
        VolumeController.getInstance().setPlayerState(1, false);
    }

    /**
     * position becomes the timeline in milliseconds.
     */
    public void setEditor(Editor editor, int position) {
        this.timeline = position;
        this.editor = editor;
    }

    /**
     * 获取当前音乐播放的内部位移
     *
     * @param mustInBound
     * @return
     */
    public int getMusicPosition(boolean mustInBound) {
        // With mustInBound the result is relative to start_time: start_time 2000 and position 2500
        // give 500. Without it the raw position is returned. A position outside start_time to
        // end_time, or no player, gives -1.
        if (mediaPlayer != null) {
            int videoPosition = mediaPlayer.getCurrentPosition();
            if (videoPosition <= currentSound.end_time && videoPosition >= currentSound.start_time) {
                if (mustInBound && currentSound != null) {
                    return videoPosition - currentSound.start_time;
                } else {
                    return videoPosition;
                }
            }
        }

        return -1;
    }

    /**
     * 获取当前正在插放的音乐
     *
     * @return
     */
    public SoundEntity getCurrentSound() {
        // Null before any clip is loaded and after stopMediaPlayer has released a player.
        return currentSound;
    }

}
