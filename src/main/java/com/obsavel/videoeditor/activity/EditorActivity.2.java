package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.ExportState;
import com.obsavel.videoeditor.FxEffectController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.entity.ClipItem;
import com.obsavel.videoeditor.event.EventData;
import com.obsavel.videoeditor.event.EventListener;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.export.ExportSettings;
import com.obsavel.videoeditor.export.PathUtil;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.mSeekbar;
import com.obsavel.videoeditor.util.DeviceInfo;
import com.obsavel.videoeditor.util.ExportCrashHelper;
import com.obsavel.videoeditor.util.FileUtil;

import hl.productor.fxlib.EngineConfig;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.VideoEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import media.render.view.MediaPlayerController;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    /**
     * Event listener that only runs the event's own apply step; all of the work lives in
     * EventData.
     */
    private class ActionExecutor implements EventListener {
        @Override
        public void execute(EventData eventData) {
            eventData.apply();
        }
    }
    /**
     * Static, so the value is shared by every instance and outlives this screen. The handler
     * compares it to 1 and 2 to pick between render-time and reset behaviour.
     */
    public static int activeClipIndex;
    /**
     * Static context used by the export-finish paths to start ShareActivity and to finish the
     * screen by casting it back to Activity.
     */
    public static Context appContext = null;
    public static long currentPosition = 0;
    public static int defaultVideoHeight = 0;
    public static int defaultVideoWidth = 0;
    public static long endTime = 0;
    public static int phoneHeight = 0;
    public static int phoneWidth = 0;
    public static Bitmap thumbnailBitmap = null;
    /**
     * Cleared by message 18 to suppress the auto-play toggle for one media refresh. It is set back
     * to true after each refresh that runs with FxConfig.autoPlay on.
     */
    public static boolean allowPreviewRefresh = true;
    private AudioClipService audioClipService = null;
    private boolean isDragging;
    public boolean isMuteUpdating = false;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private int lastProgress;
    private Button playButton;
    int glViewWidth;
    int glViewHeight;
    private MediaPlayerController player = null;
    private boolean isSaved = false;
  
    private int clipIndex2;
    private Button backButton;
    private RelativeLayout editorContainer;
    private mSeekbar seekBar;
    private TextView currentTimeText;
    private TextView durationText;
    private TextView durationText2;
    private Button shareButton;
    private Button actionButton;

    private TextView exportPercentText;
    private ImageView previewImage;
    private RelativeLayout canvasLayout;
    private boolean isLongPressed = false;
    private RelativeLayout rootLayout;
    private FxEffectController fxEffectController = null;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private int exportQuality = 0;
    private float fxPlayTime = 0.0f;
    private float renderTime = 0.0f;
    private int contestId;
    private boolean isClip1080p;
    private float lastPreparedTime = 0;
    private float totalDuration = 0;
    float trimEnd = 0;
    /**
     * Index of the clip the handler last tracked on the timeline. -1 means none yet; messages 5
     * and 27 then resolve it from the player's render time.
     */
    private int activePointerId = -1;
    private int editorOrdinal = 0;
    /**
     * One-shot flag. Message 3 consumes it to push renderTime to the player once playback has
     * moved past it while paused.
     */
    private boolean pendingRenderSeek = false;
    private boolean playRequested = false;
    /**
     * One-shot flag read by message 0. It makes a reset seek to the current clip's trim start
     * instead of resetting playback.
     */
    private boolean restartFromClipStart = false;
    private boolean isFromDraft = false;
    Dialog exportDialog = null;
    SeekBar exportProgressBar = null;
    TextView exportProgressText = null;
    boolean exportAborted = false;
    int exportState = 0;
    private boolean initialized = true;
    boolean isBackFromShare = false;
    private ExportNotifier downloadTask = null;
    private boolean allowMediaReset = false;
    /**
     * Armed elsewhere and consumed by message 40, so that seek is applied at most once.
     */
    private boolean pendingSeek = false;
    private Handler delayHandler;
    private boolean hasSeeked;
    private boolean isExitConfirmed = false;
    private int currentClipIndex = 0;
    private boolean isSharing;
    int markStart = 0;
    int markEnd = 0;
    // Dispatches playback, editing and export state messages.
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped once the player or effect controller is gone. Export type 4
            // sets player to null before finishing, so later messages become no-ops.
            if (EditorActivity.this.player == null || EditorActivity.this.fxEffectController == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Playback resets are ignored while the user drags the seek bar; the drag path
                    // restores state itself.
                    if (EditorActivity.this.isDragging) {
                        break;
                    } else {
                        EditorActivity.this.resetEditing();
                        EditorActivity.this.fxPlayTime = 0.0f;
                        EditorActivity.this.activePointerId = -1;
                        EditorActivity.this.selectClip(0, true);
                        EditorActivity.this.bpmCountText.setText(R.string.guide_start);
                        EditorActivity.this.seekBar.setProgress(0.0f);
                        if (EditorActivity.this.audioClipService != null) {
                            EditorActivity.this.audioClipService.seekAudio2(0, false);
                        }
                        if (EditorActivity.this.voiceClipService != null) {
                            EditorActivity.this.voiceClipService.seekTo(0, false);
                        }
                        if (EditorActivity.this.fxSoundService != null) {
                            EditorActivity.this.fxSoundService.seekTo(0, false);
                        }
                        // Restart path: seek to the trim start of the current clip. The render
                        // time is reset to zero only when activeClipIndex is not 2.
                        if (EditorActivity.this.restartFromClipStart) {
                            EditorActivity.this.restartFromClipStart = false;
                            if (EditorActivity.activeClipIndex != 2) {
                                EditorActivity.this.player.setRenderTime(0.0f);
                            }
                            EditorActivity.this.player.seekVideo(EditorActivity.this.currentClip.getTrimStartTime());
                        } else if (EditorActivity.activeClipIndex != 2) {
                            EditorActivity.this.player.resetPlayback();
                        }
                        // A pending save turns into a media refresh (message 8) once playback has
                        // been reset. The flag is cleared so the refresh runs only once.
                        if (EditorActivity.this.isSaved) {
                            EditorActivity.this.messageHandler.sendEmptyMessage(8);
                            EditorActivity.this.isSaved = false;
                        }
                        // An optional obj carries an integer edit mode. It is parsed from its
                        // string form, so obj must print as a plain integer.
                        if (msg.obj != null) {
                            EditorActivity.this.updateEditModeUi(Integer.parseInt(msg.obj.toString()));
                            break;
                        }
                    }
                    break;
                case 3:
                    if (EditorActivity.this.isDragging) {
                        break;
                    } else {
                        Bundle bundle = msg.getData();
                        EditorActivity.this.fxPlayTime = bundle.getFloat("cur_time");
                        EditorActivity.this.totalDuration = bundle.getFloat("total_time");
                        // The render time in seconds is converted to whole milliseconds for the
                        // audio, voice and sound services. For example, 3.2567 s becomes 3256 ms.
                        EditorActivity.this.clipIndex2 = (int) (EditorActivity.this.player.getRenderTime() * 1000.0f);
                        if (EditorActivity.this.audioClipService != null) {
                            EditorActivity.this.audioClipService.setTimeline(EditorActivity.this.clipIndex2);
                            EditorActivity.this.audioClipService.setEditor(EditorActivity.this.fxEffectController, EditorActivity.this.clipIndex2);
                        }
                        if (EditorActivity.this.voiceClipService != null) {
                            EditorActivity.this.voiceClipService.setTimeline(EditorActivity.this.clipIndex2);
                        }
                        if (EditorActivity.this.fxSoundService != null) {
                            EditorActivity.this.fxSoundService.setTimeline(EditorActivity.this.clipIndex2);
                        }
                        // Within 50 ms of the end, the label shows the full duration so it does
                        // not stop just short. With a total of 10.0 s and a current time of 9.97
                        // s, 30 ms remain, so 0:10 is shown.
                        if ((EditorActivity.this.totalDuration - EditorActivity.this.fxPlayTime) * 1000.0f < 50.0f) {
                            EditorActivity.this.currentTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.totalDuration * 1000.0f)) + "/");
                            if (EditorActivity.activeClipIndex != 2) {
                                EditorActivity.this.editorTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.totalDuration * 1000.0f)));
                            }
                        } else {
                            EditorActivity.this.currentTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.fxPlayTime * 1000.0f)) + "/");
                            if (EditorActivity.activeClipIndex != 2) {
                                EditorActivity.this.editorTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.fxPlayTime * 1000.0f)));
                            }
                        }
                        EditorActivity.this.seekBar.setMax(EditorActivity.this.totalDuration);
                        EditorActivity.this.seekBar.setProgress(EditorActivity.this.fxPlayTime);
                        // The false argument is passed straight to the player's clip lookup. The
                        // result is compared with activePointerId to detect a clip change.
                        int index = EditorActivity.this.player.getClipIndex(EditorActivity.this.fxPlayTime, false);
                        EditorActivity.this.fxEffectController.setClipUpdated(false);
                        if (EditorActivity.this.activePointerId != index) {
                            LogUtil.debug("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + EditorActivity.this.activePointerId + "index:" + index + "fx_play_cur_time:" + EditorActivity.this.fxPlayTime);
                            ArrayList<ClipItem> curList = EditorActivity.this.fxEffectController.getTimeline().getClips();
                            // A paused player only applies a pending render seek. Clip counting
                            // below happens only while playing.
                            if (!EditorActivity.this.player.isPlaying()) {
                                if (EditorActivity.this.pendingRenderSeek && EditorActivity.activeClipIndex == 1 && EditorActivity.this.fxPlayTime > EditorActivity.this.renderTime) {
                                    EditorActivity.this.pendingRenderSeek = false;
                                    EditorActivity.this.player.setRenderTime(EditorActivity.this.renderTime);
                                }
                            } else if (index >= 0 && index - EditorActivity.this.currentClipIndex == 1) {
                                EditorActivity editorActivity = EditorActivity.this;
                                int i = index + 1;
                                editorActivity.currentClipIndex = i;
                                EditorActivity.this.bpmCountText.setText(i + "/" + curList.size());
                            }
                            // Both indices are bounds-checked against the clip list before either
                            // get. The catch below still guards against the list shrinking in
                            // between.
                            if (EditorActivity.this.activePointerId >= 0 && curList != null && curList.size() - 1 >= EditorActivity.this.activePointerId && index >= 0 && curList.size() - 1 >= index) {
                                try {
                                    ClipItem clipCur = curList.get(EditorActivity.this.activePointerId);
                                    ClipItem clipNext = curList.get(index);
                                    if (!(clipCur == null || clipNext == null)) {
                                        // Moving from a video clip to an image clip stops the
                                        // decoder and drops its file path, so the image is not
                                        // drawn over a running video.
                                        if (clipCur.type == MediaType.Video && clipNext.type == MediaType.Image) {
                                            EditorActivity.this.player.pauseVideo();
                                            EditorActivity.this.player.resetVideoFilePath();
                                        }
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Updated only after the transition check, so that check still sees
                            // the previous clip.
                            EditorActivity.this.activePointerId = index;
                        }
                        LogUtil.debug("handler", "index:" + index);
                        break;
                    }
                case 4:
                    // obj must be a Float holding the total duration in seconds. A different type
                    // throws ClassCastException here.
                    EditorActivity.this.totalDuration = ((Float) msg.obj).floatValue();
                    EditorActivity.this.currentTimeText.setText(SystemUtility.getTimeMinSecFormt(0) + "/");
                    EditorActivity.this.durationText2.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.totalDuration * 1000.0f)));
                    EditorActivity.this.seekBar.setMax(EditorActivity.this.totalDuration);
                    break;
                case 5:
                    Bundle bundle2 = msg.getData();
                    // Play state -1 is set before any seek handling in this drag/seek message.
                    EditorActivity.this.player.setPlayState(-1);
                    EditorActivity.this.fxPlayTime = ((Float) msg.obj).floatValue();
                    // Both times are converted to whole milliseconds before comparing. For
                    // example, 12.3456 s becomes 12345.
                    int durationInt = (int) (EditorActivity.this.totalDuration * 1000.0f);
                    int timeInt = (int) (EditorActivity.this.fxPlayTime * 1000.0f);
                    // timeInt == 0 is tested first, so the division never divides by zero. A
                    // nonzero time within the first 2% of the duration snaps to 0: with 10000 ms,
                    // 150 ms gives 66 (≥50, reset) and 250 ms gives 40 (kept).
                    if (!(timeInt == 0 || durationInt / timeInt < 50)) {
                        EditorActivity.this.fxPlayTime = 0.0f;
                    }
                    // Same 50 ms end snap as the play-update message, so a drop at the very end
                    // shows the total.
                    if (durationInt - timeInt < 50) {
                        EditorActivity.this.currentTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.totalDuration * 1000.0f)) + "/");
                    } else {
                        EditorActivity.this.currentTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.fxPlayTime * 1000.0f)) + "/");
                    }
                    EditorActivity.this.player.getRenderTime();
                    EditorActivity.this.player.setRenderTime(EditorActivity.this.fxPlayTime);
                    // Audio side players are synced to the current time; -1 is passed through as
                    // given.
                    EditorActivity.this.syncPlayersToTime(-1);
                    int new_index = Integer.valueOf(EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.fxPlayTime)).intValue();
                    ArrayList<ClipItem> listCurrent = EditorActivity.this.fxEffectController.getTimeline().getClips();
                    if (listCurrent != null) {
                        if (EditorActivity.this.activePointerId < 0) {
                            EditorActivity.this.activePointerId = EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.player.getRenderTime());
                        }
                        int curSize = listCurrent.size();
                        // Both indices must be inside the clip list before their clips are read.
                        // If either is out of range, the whole seek branch is skipped.
                        if (EditorActivity.this.activePointerId < curSize && new_index < curSize) {
                            ClipItem clipCur2 = listCurrent.get(EditorActivity.this.activePointerId);
                            ClipItem clipNext2 = listCurrent.get(new_index);
                            LogUtil.debug("EDITORACTIVITY", "cur_clip_index:" + EditorActivity.this.activePointerId + ",index:" + new_index + "clipCur.type=" + clipCur2.type.toString());
                            // While the drag is still in state 2, the player stays in seeking
                            // mode. Any other state clears it after 200 ms, and the delayed task
                            // rechecks player because it can be null by then.
                            if (bundle2.getInt("state") == 2) {
                                EditorActivity.this.player.setSeeking(true);
                            } else {
                                EditorActivity.this.messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (EditorActivity.this.player != null) {
                                            EditorActivity.this.player.setSeeking(false);
                                        }
                                    }
                                }, 200);
                            }
                            // The branch is skipped only for a drag that is still in state 2, on
                            // the same clip, with fast seek off. In that case the video is only
                            // flagged for reseek via isLongPressed.
                            if (EngineConfig.fastSeekEnabled || EditorActivity.this.activePointerId != new_index || bundle2.getInt("state") != 2) {
                                if (EditorActivity.this.activePointerId != new_index && clipCur2.type == MediaType.Video && clipNext2.type == MediaType.Image) {
                                    EditorActivity.this.player.pauseVideo();
                                    EditorActivity.this.player.resetVideoFilePath();
                                } else if (EditorActivity.this.activePointerId == new_index && clipCur2.type == MediaType.Video) {
                                    // The timeline time is mapped to the source file time: global
                                    // time minus the clip's timeline start plus its trim start.
                                    // For example, 12.5 − 10.0 + 3.0 = 5.5 s, which is sent as
                                    // 5500 ms.
                                    float newSeekTime = EditorActivity.this.fxPlayTime - clipCur2.gVideoClipStartTime + clipCur2.trimStartTime;
                                    LogUtil.debug("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + newSeekTime);
                                    EditorActivity.this.player.seekVideo((int) (newSeekTime * 1000.0f));
                                }
                                if (EditorActivity.this.activePointerId != new_index) {
                                    LogUtil.debug("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + EditorActivity.this.activePointerId + " index" + new_index);
                                    // The engine's cached video path is cleared on every clip
                                    // change, before the next clip is loaded.
                                    EngineConfig.clearVideoPath();
                                    if (clipNext2.type == MediaType.Video) {
                                        // isLongPressed makes the prepared handler (message 26)
                                        // seek the newly loaded video to the right spot.
                                        EditorActivity.this.isLongPressed = true;
                                        LogUtil.debug("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                        EditorActivity.this.player.resetVideoFilePath();
                                    } else {
                                        EditorActivity.this.player.showImageClip();
                                    }
                                    EditorActivity.this.activePointerId = new_index;
                                    EditorActivity.this.selectClip(new_index, true);
                                }
                                // hasSeeked resumes playback after a seek. Services reconnect only
                                // if more than 0.1 s remain; with a total of 20 s, a time of 19.95
                                // s does not reconnect.
                                if (EditorActivity.this.hasSeeked) {
                                    EditorActivity.this.hasSeeked = false;
                                    EditorActivity.this.player.startPlay();
                                    EditorActivity.this.player.startVideo();
                                    if (EditorActivity.this.fxPlayTime < EditorActivity.this.totalDuration - 0.1f) {
                                        EditorActivity.this.connectServices();
                                    }
                                }
                                // The drag ends here, so the play-update, prepared and
                                // seek-complete messages stop being ignored.
                                EditorActivity.this.isDragging = false;
                                break;
                            }
                            EditorActivity.this.isLongPressed = true;
                            break;
                        }
                    }
                    break;
                case 6:
                    // arg1 selects the path: 0 is a direct clip selection that resets play state,
                    // path and render time; 1 is the automatic reselect posted after refreshes,
                    // which keeps render time.
                    int go1_position = msg.arg1;
                    int new_index2 = ((Integer) msg.obj).intValue();
                    ArrayList<ClipItem> listCurrent2 = EditorActivity.this.fxEffectController.getTimeline().getClips();
                    if (listCurrent2 != null && listCurrent2.size() > 0) {
                        // An index past the end wraps to the first clip; an empty list skips the
                        // whole message.
                        if (new_index2 >= listCurrent2.size()) {
                            new_index2 = 0;
                        }
                        LogUtil.debug("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + EditorActivity.this.activePointerId + " index:" + new_index2 + " auto:" + go1_position);
                        boolean s = false;
                        // Reselecting the same clip keeps its loaded video path instead of
                        // reloading it.
                        if (EditorActivity.this.activePointerId == new_index2) {
                            s = true;
                        }
                        EditorActivity.this.activePointerId = new_index2;
                        ClipItem clipCur3 = listCurrent2.get(EditorActivity.this.activePointerId);
                        if (go1_position == 0) {
                            EditorActivity.this.player.setPlayState(1);
                        }
                        if (clipCur3.type == MediaType.Video) {
                            if (go1_position == 0) {
                                EditorActivity.this.isLongPressed = true;
                                LogUtil.debug("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                if (!s) {
                                    EditorActivity.this.player.resetVideoFilePath();
                                }
                            }
                            if (clipCur3.trimStartTime == 0.0f) {
                                EditorActivity.this.player.seekVideo((int) clipCur3.gVideoClipStartTime);
                            } else {
                                // When the clip has a trim start, it seeks to the source time in
                                // milliseconds using the same mapping as drag seeking.
                                EditorActivity.this.player.seekVideo((int) ((EditorActivity.this.fxPlayTime - clipCur3.gVideoClipStartTime + clipCur3.trimStartTime) * 1000.0f));
                            }
                        } else {
                            // An image clip pauses any running video. The path is dropped only on
                            // a direct selection, then the still is shown.
                            EditorActivity.this.player.pauseVideo();
                            if (go1_position == 0) {
                                EditorActivity.this.player.resetVideoFilePath();
                            }
                            EditorActivity.this.player.showImageClip();
                        }
                        if (go1_position == 0) {
                            // Only a direct selection jumps the render time to the clip's start;
                            // fxPlayTime then follows whatever render time the player reports.
                            EditorActivity.this.player.setRenderTime(EditorActivity.this.fxEffectController.getClipPlayTime(new_index2));
                        }
                        EditorActivity.this.fxPlayTime = EditorActivity.this.player.getRenderTime();
                        // The second argument is true only for the automatic reselect path.
                        EditorActivity.this.selectClip(new_index2, go1_position == 1);
                        EditorActivity.this.fxEffectController.setClipSelected(true);
                        EditorActivity.this.loadCurrentClip(EditorActivity.this.activePointerId);
                    }
                    break;
                case 7:
                    Bundle bundle3 = msg.getData();
                    // Bundle carries the clip position to rebuild; the "path" value is read but
                    // not used.
                    int surfaceIndex = bundle3.getInt("position");
                    bundle3.getString("path");
                    EditorActivity.this.fxEffectController.updateClip(surfaceIndex, true);
                    EditorActivity.this.resetPreview();
                    break;
                case 8:
                    // A media refresh runs only when auto-play is off or a reset is explicitly
                    // allowed, and never while sharing. Otherwise the message returns without
                    // action.
                    if (!FxConfig.autoPlay || EditorActivity.this.allowMediaReset) {
                        if (!EditorActivity.this.isSharing) {
                            // The "WaterMark" sticker is removed from the database before it is
                            // handed to the controller, so the preview never shows it.
                            EditorActivity.this.mediaDatabase.deleteWaterMarkSticker("WaterMark");
                            EditorActivity.this.fxEffectController.setMediaDatabase(EditorActivity.this.mediaDatabase);
                            EditorActivity.this.fxEffectController.refreshPreview(true, 0);
                            // When initialized is false and activeClipIndex is 1, the stored
                            // renderTime is restored after the refresh.
                            if (!EditorActivity.this.initialized && EditorActivity.activeClipIndex == 1) {
                                EditorActivity.this.player.setRenderTime(EditorActivity.this.renderTime);
                            }
                            if (FxConfig.autoPlay) {
                                LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s", Boolean.toString(!EditorActivity.this.isBackFromShare), Boolean.toString(EditorActivity.allowPreviewRefresh), Boolean.toString(!EditorActivity.this.player.isPlaying())) + "@" + Boolean.toString(!EditorActivity.this.isBackFromShare && EditorActivity.allowPreviewRefresh && !EditorActivity.this.player.isPlaying()));
                                // Auto-play starts only when not exporting (isBackFromShare), when
                                // refresh is allowed and when nothing is playing already.
                                if (!(EditorActivity.this.isBackFromShare || !EditorActivity.allowPreviewRefresh || EditorActivity.this.player.isPlaying())) {
                                    EditorActivity.this.togglePlayback(EditorActivity.this.player.isPlaying(), true);
                                }
                                EditorActivity.allowPreviewRefresh = true;
                            }
                            // 200 ms after the refresh, the clip under fxPlayTime is reselected
                            // through message 6 with arg1 = 1. This keeps render time and reloads
                            // the current clip.
                            EditorActivity.this.messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 6;
                                    msg.obj = Integer.valueOf(EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.fxPlayTime));
                                    msg.arg1 = 1;
                                    EditorActivity.this.messageHandler.sendMessage(msg);
                                }
                            }, 200);
                            break;
                        } else {
                            return;
                        }
                    }
                    return;
                case 9:
                    // Same gate as message 8, but the reload runs on a worker thread behind a
                    // loading dialog.
                    if (!FxConfig.autoPlay || EditorActivity.this.allowMediaReset) {
                        if (!EditorActivity.this.isSharing) {
                            if (EditorActivity.this.loadingDialog == null) {
                                EditorActivity.this.loadingDialog = LoadingDialog.create(EditorActivity.this);
                            }
                            EditorActivity.this.showLoadingDialog();
                            // The worker clears isExitConfirmed when the reload returns, which
                            // reopens the rebuild path of messages 46/47.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    EditorActivity.this.pauseServices();
                                    EditorActivity.this.mediaDatabase.deleteWaterMarkSticker("WaterMark");
                                    EditorActivity.this.fxEffectController.setMediaDatabase(EditorActivity.this.mediaDatabase);
                                    EditorActivity.this.fxEffectController.reloadPreview(true, 0, true);
                                    EditorActivity.this.isExitConfirmed = false;
                                }
                            }).start();
                            break;
                        } else {
                            return;
                        }
                    }
                    return;
                case 10:
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    // Filter, transition, theme, record-UI and trim messages all funnel into the
                    // single refresh in message 8.
                    EditorActivity.this.messageHandler.sendEmptyMessage(8);
                    break;
                case 11:
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                    EditorActivity.this.messageHandler.sendEmptyMessage(8);
                    break;
                case 13:
                    EditorActivity.this.fxEffectController.refreshMedia(EditorActivity.this.mediaDatabase);
                    break;
                case 18:
                    // This insert refresh must not auto-play; message 8 restores the flag to true
                    // afterwards.
                    EditorActivity.allowPreviewRefresh = false;
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    EditorActivity.this.messageHandler.sendEmptyMessage(8);
                    break;
                case 19:
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                    EditorActivity.this.messageHandler.sendEmptyMessage(8);
                    break;
                case 20:
                    LogUtil.debug("showExportDialog", "showExportDialog---22222");
                    EditorActivity.this.exportAborted = false;
                    // isBackFromShare marks export as running. Message 22 only shows progress
                    // while it is set, and messages 23/24 clear it.
                    EditorActivity.this.isBackFromShare = true;
                    EditorActivity.this.disconnectServices();
                    if (EditorActivity.this.player.isPlaying()) {
                        EditorActivity.this.togglePlayback(EditorActivity.this.player.isPlaying(), true);
                    }
                    // Playback is stopped first; then message 21 picks the export route by
                    // ExportState type.
                    EditorActivity.this.messageHandler.sendEmptyMessage(21);
                    break;
                case 21:
                    LogUtil.debug("showExportDialog", "showExportDialog---11111");
                    // Type 4 goes to ShareActivity with no progress dialog; every other type shows
                    // the dialog first.
                    if (ExportState.getExportType() != 4) {
                        EditorActivity.this.showExportProgressDialog();
                    }
                    if (ExportState.getExportType() == 4) {
                        if (EditorActivity.this.player != null) {
                            // Rendering is disabled and the view detached before player is nulled.
                            // From then on the handler's null check drops all messages.
                            EditorActivity.this.player.setRenderEnabled(false);
                            EditorActivity.this.player.stopPlayback();
                            EditorActivity.this.canvasLayout.removeView(EditorActivity.this.player.getView());
                            // The render thread is quit only for background export and only while
                            // the view still exists.
                            if (true == FxConfig.backgroundExport && EditorActivity.this.player.getView() != null) {
                                HLRenderThread.quitRender();
                            }
                            EditorActivity.this.player = null;
                        }
                        EditorActivity.this.isSharing = true;
                        Intent intent4 = new Intent(EditorActivity.this, ShareActivity.class);
                        intent4.putExtra("serializableImgData", EditorActivity.this.mediaDatabase);
                        intent4.putExtra("glViewWidth", EditorActivity.this.glViewWidth);
                        intent4.putExtra("glViewHeight", EditorActivity.this.glViewHeight);
                        intent4.putExtra("exportvideoquality", EditorActivity.this.exportQuality);
                        intent4.putExtra("exporttype", "4");
                        intent4.putExtra("videoLength", SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.totalDuration * 1000.0f)));
                        intent4.putExtra("exportVideoTotalTime", EditorActivity.this.totalDuration);
                        intent4.putExtra("tag", 2);
                        intent4.putExtra("contest_id", EditorActivity.this.contestId);
                        intent4.putExtra("isClip1080p", EditorActivity.this.isClip1080p);
                        intent4.putExtra("name", EditorActivity.this.projectName);
                        intent4.putExtra("ordinal", EditorActivity.this.editorOrdinal);
                        intent4.putExtra(EditorActivity.class.getSimpleName(), true);
                        VideoEditorApplication.shareState = 0;
                        EditorActivity.this.startActivity(intent4);
                        // Timestamp used only for the logged gap since endTime.
                        EditorActivity.currentPosition = System.currentTimeMillis();
                        LogUtil.info("test", "========t3-t2=" + (EditorActivity.currentPosition - EditorActivity.endTime));
                        // This screen finishes after handing the project to ShareActivity; nothing
                        // else here runs for type 4.
                        EditorActivity.this.finish();
                        break;
                    } else if (ExportState.getExportType() == 0) {
                        if (EditorActivity.this.player != null) {
                            // prepareExport runs on the UI thread before the worker starts. Types
                            // 0 and 3 differ in who encodes: ExportState or the player itself.
                            EditorActivity.this.player.prepareExport();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The number passed to record differs per export route (2, 1, 3)
                                // so the crash helper can tell them apart.
                                ExportCrashHelper.getInstance().record(EditorActivity.this.player.getRenderData(), 2);
                                ExportState.startExport(VideoEditorApplication.getInstance(), PathUtil.getOutputDir(), PathUtil.getTempDir(), 100, EditorActivity.this.projectName);
                            }
                        }).start();
                        break;
                    } else if (ExportState.getExportType() == 3) {
                        if (EditorActivity.this.player != null) {
                            EditorActivity.this.player.prepareExport();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ExportCrashHelper.getInstance().record(EditorActivity.this.player.getRenderData(), 1);
                                // The output size is taken from the preview view's current width
                                // and height.
                                EditorActivity.this.player.startExport(EditorActivity.this.exportQuality, EditorActivity.this.player.getView().getWidth(), EditorActivity.this.player.getView().getHeight());
                            }
                        }).start();
                        break;
                    } else if (ExportState.getExportType() == 2) {
                        // Type 2 copies the first clip's file as the output, so the clip list must
                        // not be empty.
                        final MediaClip mc = (MediaClip) EditorActivity.this.mediaDatabase.getClipArray().get(0);
                        if (mc != null) {
                            final Handler outVideoHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case 0:
                                            Bundle b = msg.getData();
                                            // Copy progress is given as a percentage of the byte
                                            // total. For example, 250 of 1000 gives 25. The
                                            // calculation is done in long before narrowing to int.
                                            EditorActivity.this.exportProgressBar.setProgress((int) ((b.getLong("progress") * 100) / b.getLong("total")));
                                            EditorActivity.this.exportProgressBar.setMax(100);
                                            return;
                                        // Copy finished: export flags are reset, the dialog is
                                        // dismissed and the screen hands over to ShareActivity.
                                        case 1:
                                            Intent intent = new Intent();
                                            intent.setClass(EditorActivity.appContext, ShareActivity.class);
                                            intent.putExtra("path", ExportState.outputPath);
                                            intent.putExtra("exporttype", "2");
                                            intent.putExtra("date", EditorActivity.this.mediaDatabase);
                                            intent.putExtra("isDraft", true);
                                            intent.putExtra("enableads", true);
                                            intent.putExtra("export2share", false);
                                            intent.putExtra("tag", 1);
                                            intent.putExtra("contest_id", EditorActivity.this.contestId);
                                            intent.putExtra("isClip1080p", EditorActivity.this.isClip1080p);
                                            intent.putExtra("name", EditorActivity.this.projectName);
                                            intent.putExtra("ordinal", EditorActivity.this.editorOrdinal);
                                            VideoEditorApplication.shareState = 0;
                                            // With background export, the preview is hidden rather
                                            // than removed before playback stops.
                                            if (true == FxConfig.backgroundExport) {
                                                EditorActivity.this.player.getView().setVisibility(4);
                                            }
                                            EditorActivity.this.player.stopPlayback();
                                            EditorActivity.appContext.startActivity(intent);
                                            MediaPlayerController.outPutMode = false;
                                            MediaPlayerController.outPutPending = false;
                                            FxConfig.videoExporting = false;
                                            LogUtil.debug("EditorActivity", "Set MyView.outPutMode----2 = " + MediaPlayerController.outPutMode);
                                            EditorActivity.this.isBackFromShare = false;
                                            ExportCrashHelper.getInstance().clear();
                                            if (EditorActivity.this.exportDialog != null && EditorActivity.this.exportDialog.isShowing()) {
                                                EditorActivity.this.exportDialog.dismiss();
                                            }
                                            EditorActivity.this.exportDialog = null;
                                            ((Activity) EditorActivity.appContext).finish();
                                            return;
                                        // What 2 (copy failed) falls through here and leaves the
                                        // dialog as it is.
                                        default:
                                            return;
                                    }
                                }
                            };
                            final String tempPath = mc.path;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ExportCrashHelper.getInstance().record(EditorActivity.this.player.getRenderData(), 3);
                                    // The output path is assigned inside the call, so
                                    // ExportState.outputPath already names the copy target when
                                    // the handler reads it in case 1.
                                    if (FileUtil.copyFile(tempPath, ExportState.outputPath = PathUtil.getOutputDir() + PathUtil.buildFileName(EditorActivity.this, ".mp4", EditorActivity.this.projectName), outVideoHandler)) {
                                        outVideoHandler.sendEmptyMessage(1);
                                    } else {
                                        outVideoHandler.sendEmptyMessage(2);
                                    }
                                }
                            }).start();
                            break;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 22:
                    // Progress updates are ignored unless an export started from message 20 is
                    // still running.
                    if (EditorActivity.this.isBackFromShare) {
                        Bundle bundle4 = msg.getData();
                        EditorActivity.this.exportState = bundle4.getInt("state");
                        int temp_progress = bundle4.getInt("progress");
                        // The crash helper gets the same progress, as text.
                        ExportCrashHelper.getInstance().updateProgress(temp_progress + "");
                        if (!(EditorActivity.this.exportProgressBar == null || EditorActivity.this.exportProgressText == null)) {
                            EditorActivity.this.exportProgressBar.setProgress(temp_progress);
                            // Progress text reads like "   42/100" after the export title.
                            EditorActivity.this.exportProgressText.setText(EditorActivity.this.getResources().getString(R.string.export_output_title) + String.format("   %d/100", Integer.valueOf(temp_progress)));
                        }
                        // Export state 1 replaces the percentage with the muxer tip.
                        if (1 == EditorActivity.this.exportState) {
                            EditorActivity.this.exportProgressText.setText(R.string.export_output_muxer_tip);
                        }
                        // Background export also mirrors progress into a notification. The
                        // notifier is created on first use and then reused.
                        if (FxConfig.backgroundExport) {
                            ExportNotifyBean exportNotify = new ExportNotifyBean();
                            exportNotify.title = EditorActivity.this.getResources().getString(R.string.app_name);
                            exportNotify.progress = temp_progress;
                            exportNotify.speedStr = "";
                            exportNotify.exportInfo = "";
                            if (1 == EditorActivity.this.exportState) {
                                EditorActivity.this.exportProgressText.setText(R.string.export_output_muxer_tip);
                                exportNotify.tip = EditorActivity.this.getString(R.string.export_output_muxer_tip);
                            } else if (EditorActivity.this.exportState == 0) {
                                exportNotify.tip = EditorActivity.this.getString(R.string.export_output_title);
                            }
                            if (EditorActivity.this.downloadTask == null) {
                                EditorActivity.this.downloadTask = new ExportNotifier(EditorActivity.this);
                            }
                            EditorActivity.this.downloadTask.showNotification(exportNotify, false);
                            break;
                        }
                    } else {
                        return;
                    }
                    break;
                case 23:
                    // Cancel: the export flags are cleared at once, and the dialog and
                    // notification are removed.
                    MediaPlayerController.outPutMode = false;
                    MediaPlayerController.outPutPending = false;
                    FxConfig.videoExporting = false;
                    LogUtil.debug("EditorActivity", "Set MyView.outPutMode----4 = " + MediaPlayerController.outPutMode);
                    EditorActivity.this.isBackFromShare = false;
                    EditorActivity.this.fxPlayTime = 0.0f;
                    if (EditorActivity.this.exportDialog != null && EditorActivity.this.exportDialog.isShowing()) {
                        EditorActivity.this.exportDialog.dismiss();
                    }
                    EditorActivity.this.exportDialog = null;
                    if (FxConfig.backgroundExport && EditorActivity.this.downloadTask != null) {
                        EditorActivity.this.downloadTask.showNotification((ExportNotifyBean) null, true);
                    }
                    // Export size returns to the default video size saved in the statics.
                    ExportSettings.setVideoSize(EditorActivity.defaultVideoWidth, EditorActivity.defaultVideoHeight);
                    // exportAborted makes the shared end handler (message 24) take the cleanup
                    // branch instead of going to ShareActivity.
                    EditorActivity.this.exportAborted = true;
                    EditorActivity.this.messageHandler.sendEmptyMessage(24);
                    break;
                case 24:
                    MediaPlayerController.outPutMode = false;
                    MediaPlayerController.outPutPending = false;
                    FxConfig.videoExporting = false;
                    LogUtil.debug("EditorActivity", "Set MyView.outPutMode----5 = " + MediaPlayerController.outPutMode);
                    EditorActivity.this.isBackFromShare = false;
                    ExportCrashHelper.getInstance().clear();
                    // Encoder buffers are released on every export end, whether the export
                    // completed or was cancelled.
                    VideoEncoder.ReleaseEncodingBuffer();
                    LogUtil.debug("showExportDialog", "showExportDialog---00000");
                    if (EditorActivity.this.exportDialog != null && EditorActivity.this.exportDialog.isShowing()) {
                        LogUtil.debug("showExportDialog", "showExportDialog---aaaaa");
                        EditorActivity.this.exportDialog.dismiss();
                    }
                    EditorActivity.this.exportDialog = null;
                    // Normal completion registers the output, then hands over to ShareActivity.
                    if (!EditorActivity.this.exportAborted) {
                        if (FxConfig.backgroundExport && EditorActivity.this.downloadTask != null) {
                            ExportNotifyBean exportNotify2 = new ExportNotifyBean();
                            exportNotify2.title = EditorActivity.this.getResources().getString(R.string.app_name);
                            exportNotify2.progress = 100;
                            exportNotify2.speedStr = "";
                            exportNotify2.exportInfo = "";
                            exportNotify2.tip = EditorActivity.this.getResources().getString(R.string.export_output_complete);
                            exportNotify2.clsName = "activity.ShareActivity";
                            EditorActivity.this.downloadTask.showNotification(exportNotify2, false);
                        }
                        // The stats map is filled only when the export rate is above 5 and
                        // reporting is allowed; it is not passed anywhere in this handler.
                        if (MediaPlayerController.exportRate > 5.0f && FxConfig.shouldReportStats(EditorActivity.appContext)) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("appver", DeviceInfo.getVersionName(EditorActivity.appContext));
                            map.put("rate", "1-" + MediaPlayerController.exportRate);
                            map.put("passtime", "" + MediaPlayerController.exportPassTime);
                            map.put("outwh", MediaPlayerController.outputWidth + "*" + MediaPlayerController.outputHeight);
                            map.put("phonewh", EditorActivity.phoneWidth + "*" + EditorActivity.phoneHeight);
                            map.put("os:", "" + DeviceInfo.getOsVersion());
                            map.put("cpuname", DeviceInfo.getCpuName());
                            map.put("cpunum", "" + DeviceInfo.getCpuCount());
                            map.put("cpufreq", DeviceInfo.getCpuFrequency());
                            map.put("model", DeviceInfo.getModel());
                        }
                        // The second argument is true only when the project has a name.
                        VideoEditorApplication.getInstance().addExportedVideo(ExportState.outputPath, !TextUtils.isEmpty(EditorActivity.this.projectName), EditorActivity.this.editorOrdinal);
                        Intent intent2 = new Intent();
                        intent2.setClass(EditorActivity.appContext, ShareActivity.class);
                        intent2.putExtra("path", ExportState.outputPath);
                        intent2.putExtra("exporttype", "3");
                        intent2.putExtra("serializableImgData", EditorActivity.this.mediaDatabase);
                        intent2.putExtra("tag", 1);
                        intent2.putExtra("isDraft", true);
                        intent2.putExtra("enableads", true);
                        intent2.putExtra("export2share", true);
                        intent2.putExtra("contest_id", EditorActivity.this.contestId);
                        intent2.putExtra("isClip1080p", EditorActivity.this.isClip1080p);
                        intent2.putExtra("name", EditorActivity.this.projectName);
                        intent2.putExtra("ordinal", EditorActivity.this.editorOrdinal);
                        VideoEditorApplication.shareState = 0;
                        EditorActivity.appContext.startActivity(intent2);
                        ((Activity) EditorActivity.appContext).finish();
                        if (true == FxConfig.backgroundExport) {
                            EditorActivity.this.player.getView().setVisibility(4);
                        }
                        EditorActivity.this.player.stopPlayback();
                        // The output path is cleared once it has been handed to ShareActivity.
                        ExportState.outputPath = null;
                        break;
                    } else {
                        // Cancelled export: playback goes back to the start, the partial output
                        // file is deleted and the flag is reset before a media refresh.
                        EditorActivity.this.fxPlayTime = 0.0f;
                        EditorActivity.this.player.resetPlayback();
                        FileUtil.deleteFile(ExportState.outputPath);
                        EditorActivity.this.exportAborted = false;
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        EditorActivity.this.messageHandler.sendEmptyMessage(8);
                        break;
                    }
                case 25:
                    EditorActivity.this.fxEffectController.refreshMedia(EditorActivity.this.mediaDatabase);
                    break;
                case 26:
                    if (EditorActivity.this.isDragging) {
                        break;
                    } else {
                        boolean isCompletePlayer = msg.getData().getBoolean("state");
                        // The prepare handling repeats only if a reseek is pending, the time moved
                        // since the last prepare, or playback completed.
                        if (EditorActivity.this.isLongPressed || EditorActivity.this.lastPreparedTime != EditorActivity.this.fxPlayTime || isCompletePlayer) {
                            EditorActivity.this.lastPreparedTime = EditorActivity.this.fxPlayTime;
                            int tmp_cur_clip_index = EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.player.getRenderTime());
                            ArrayList<ClipItem> listCurrent3 = EditorActivity.this.fxEffectController.getTimeline().getClips();
                            LogUtil.debug("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                            if (listCurrent3 != null && listCurrent3.size() != 0) {
                                // The clip index comes from render time and is used without a
                                // bounds check against this list.
                                ClipItem clipItem = listCurrent3.get(tmp_cur_clip_index);
                                if (clipItem.type != MediaType.Image) {
                                    final float local_time = (EditorActivity.this.fxPlayTime - clipItem.gVideoClipStartTime) + clipItem.trimStartTime;
                                    LogUtil.debug("Seek", "prepared: fx_play_cur_time:" + EditorActivity.this.fxPlayTime + " clipCur1.gVideoClipStartTime:" + clipItem.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipItem.trimStartTime);
                                    LogUtil.debug("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + EditorActivity.this.isLongPressed);
                                    // A seek is needed only for trimmed clips or a pending reseek.
                                    // A fresh untrimmed clip plays from its start.
                                    if (clipItem.trimStartTime > 0.0f || EditorActivity.this.isLongPressed) {
                                        // For example, with fxPlayTime 12.5, clip start 10.0 and
                                        // trim 3.0, local time is 5.5 s and the seek goes to 5510
                                        // ms, including the fixed +10 ms.
                                        if (((double) local_time) > 0.1d || EditorActivity.this.isLongPressed) {
                                            EditorActivity.this.messageHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LogUtil.debug("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                    if (EditorActivity.this.player != null) {
                                                        EditorActivity.this.player.seekVideo((int) (local_time * 1000.0f) + 10);
                                                    }
                                                }
                                            }, 0);
                                        }
                                        // The reseek request is consumed whether or not the seek
                                        // was posted.
                                        EditorActivity.this.isLongPressed = false;
                                    }
                                    // startVideo is posted after any seek post, so on the same
                                    // queue it runs after the seek.
                                    EditorActivity.this.messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (EditorActivity.this.player != null) {
                                                EditorActivity.this.player.startVideo();
                                            }
                                        }
                                    }, 0);
                                    break;
                                } else {
                                    return;
                                }
                            }
                        } else {
                            LogUtil.debug("Seek", "prepared: break; fx_play_cur_time:" + EditorActivity.this.fxPlayTime);
                            return;
                        }
                    }
                    break;
                case 27:
                    if (EditorActivity.this.isDragging) {
                        break;
                    } else {
                        if (EditorActivity.this.activePointerId < 0) {
                            EditorActivity.this.activePointerId = EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.player.getRenderTime());
                        }
                        int seek_complete = msg.getData().getInt("cur_time_seek_complete");
                        ArrayList<ClipItem> listCurrent4 = EditorActivity.this.fxEffectController.getTimeline().getClips();
                        if (!(listCurrent4 == null || listCurrent4.size() == 0)) {
                            // A stale pointer past the list end is re-resolved from render time
                            // before indexing.
                            if (EditorActivity.this.activePointerId >= listCurrent4.size()) {
                                EditorActivity.this.activePointerId = EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.player.getRenderTime());
                            }
                            float trim_start_time = listCurrent4.get(EditorActivity.this.activePointerId).trimStartTime;
                            // Inverse of the drag mapping: clip start + (seek ms / 1000 − trim
                            // start). With a 10.0 s start, seek 5500 ms and trim 3.0, the result
                            // is 12.5 s; the value is only logged.
                            float new_time_float = EditorActivity.this.fxEffectController.getClipStartTime(EditorActivity.this.activePointerId) + ((((float) seek_complete) / 1000.0f) - trim_start_time);
                            LogUtil.debug("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trim_start_time + " new_time_float=" + new_time_float);
                            break;
                        }
                    }
                    break;
                case 29:
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                    // "state" must be present; a null string throws at equals.
                    String type = msg.getData().getString("state");
                    EditorActivity.this.messageHandler.sendEmptyMessage(8);
                    if (type.equals("play")) {
                        // Both trim results first queue a refresh (message 8) and then post their
                        // step, so the step runs after the refresh.
                        EditorActivity.this.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                EditorActivity.this.player.setPlayState(1);
                                // "play" resumes from trimEnd with the services disconnected.
                                EditorActivity.this.player.setRenderTime(EditorActivity.this.trimEnd);
                                EditorActivity.this.player.startPlay();
                                EditorActivity.this.disconnectServices();
                            }
                        });
                        break;
                    } else if (type.equals("exit")) {
                        EditorActivity.this.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                EditorActivity.this.player.resetVideoFilePath();
                                EditorActivity.this.player.setPlayState(-1);
                                EditorActivity.this.player.setRenderTime(0.0f);
                            }
                        });
                        break;
                    }
                    break;
                case 30:
                    Bundle data = msg.getData();
                    int trim_start_time2 = data.getInt("trim_start_time");
                    int trim_end_time = data.getInt("trim_end_time");
                    int trim_select_thumb = data.getInt("trim_select_thumb");
                    // Trim updates pause any playback and show the play button, then preview the
                    // dragged handle.
                    if (EditorActivity.this.player != null && EditorActivity.this.player.isPlaying()) {
                        EditorActivity.this.player.pause();
                        EditorActivity.this.player.pauseVideo();
                        EditorActivity.this.playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        EditorActivity.this.playButton.setVisibility(0);
                    }
                    LogUtil.debug("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + trim_select_thumb);
                    // Thumb 0 seeks to the trim start in ms and thumb 1 to the trim end; other
                    // values only pause.
                    if (trim_select_thumb == 0) {
                        LogUtil.debug("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_start_time2);
                        EditorActivity.this.player.seekVideo(trim_start_time2);
                        break;
                    } else if (trim_select_thumb == 1) {
                        LogUtil.debug("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_end_time);
                        EditorActivity.this.player.seekVideo(trim_end_time);
                        break;
                    }
                    break;
                case 37:
                    EditorActivity.this.saveProject();
                    break;
                case 38:
                    EditorActivity.this.onPlaybackChanged(10);
                    break;
                case 40:
                    if (EditorActivity.this.pendingSeek) {
                        // A non-negative arg1 is a time in ms (1500 → 1.5 s). A negative arg1
                        // falls back to the start of the active clip.
                        EditorActivity.this.player.setRenderTime(msg.arg1 >= 0 ? ((float) msg.arg1) / 1000.0f : EditorActivity.this.fxEffectController.getClipStartTime(EditorActivity.this.activePointerId));
                        EditorActivity.this.pendingSeek = false;
                        break;
                    }
                    break;
                case 41:
                    EditorActivity.this.onPlaybackChanged(12);
                    break;
                case 42:
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                    EditorActivity.this.messageHandler.sendEmptyMessage(8);
                    break;
                case 44:
                    // isMuteUpdating guards against reentry while the audio update runs. The
                    // update always unmutes the videos.
                    if (!EditorActivity.this.isMuteUpdating && EditorActivity.this.fxEffectController != null) {
                        EditorActivity.this.isMuteUpdating = true;
                        EditorActivity.this.mediaDatabase.isVideosMute = false;
                        EditorActivity.this.fxEffectController.updateAudio(EditorActivity.this.mediaDatabase);
                        EditorActivity.this.isMuteUpdating = false;
                    }
                    break;
                case 45:
                    EditorActivity.this.rebuildGlView(true);
                    break;
                case 46:
                case 47:
                    // 46 and 47 run once until isExitConfirmed is cleared. For 47 the worker
                    // thread clears it; for 46 message 54 does.
                    if (!(EditorActivity.this.isExitConfirmed || EditorActivity.this.fxEffectController == null)) {
                        EditorActivity.this.isExitConfirmed = true;
                        if (msg.what == 47) {
                            if (EditorActivity.this.loadingDialog == null) {
                                EditorActivity.this.loadingDialog = LoadingDialog.create(EditorActivity.this);
                            }
                            EditorActivity.this.showLoadingDialog();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    EditorActivity.this.fxEffectController.rebuildMedia(EditorActivity.this.mediaDatabase);
                                    EditorActivity.this.isExitConfirmed = false;
                                }
                            }).start();
                            break;
                        } else {
                            // 46 applies the media on the UI thread, then reports update type 8
                            // through message 54.
                            EditorActivity.this.fxEffectController.applyMedia(EditorActivity.this.mediaDatabase);
                            Message msg2 = new Message();
                            msg2.what = 54;
                            // With update type 8, message 54 leaves the loading dialog showing.
                            msg2.obj = 8;
                            EditorActivity.this.messageHandler.sendMessage(msg2);
                            break;
                        }
                    }
                    break;
                case 52:
                    // This only acts when activeClipIndex is 2. The video is seeked to the trim
                    // end of the last clip, while render time keeps the play time.
                    if (EditorActivity.this.player != null && EditorActivity.activeClipIndex == 2) {
                        float playTime = EditorActivity.this.player.getPlayTime();
                        EditorActivity.this.resetEditing();
                        EditorActivity.this.player.setRenderTime(playTime);
                        EditorActivity.this.player.seekVideo(EditorActivity.this.mediaDatabase.getClip(EditorActivity.this.mediaDatabase.getClipArray().size() - 1).getTrimEndTime());
                        EditorActivity.this.editorTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (playTime * 1000.0f)));
                    }
                    break;
                case 54:
                    int update_type = ((Integer) msg.obj).intValue();
                    // Only update types 0, 8 and 10 are handled; all others are ignored.
                    if (update_type == 0 || update_type == 8 || update_type == 10) {
                        if (update_type != 8) {
                            EditorActivity.this.hideLoadingDialog();
                        }
                        EditorActivity.this.updateThemeTitleTimes();
                        // Without auto-play only the clip is reselected; with auto-play, playback
                        // may start first under the same gate as message 8.
                        if (!FxConfig.autoPlay) {
                            EditorActivity.this.messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 6;
                                    msg.obj = Integer.valueOf(EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.fxPlayTime));
                                    msg.arg1 = 1;
                                    EditorActivity.this.messageHandler.sendMessage(msg);
                                }
                            }, 200);
                        } else {
                            if (!(EditorActivity.this.isBackFromShare || !EditorActivity.allowPreviewRefresh || EditorActivity.this.player.isPlaying())) {
                                EditorActivity.this.togglePlayback(EditorActivity.this.player.isPlaying(), true);
                            }
                            EditorActivity.allowPreviewRefresh = true;
                            EditorActivity.this.messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 6;
                                    msg.obj = Integer.valueOf(EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.fxPlayTime));
                                    msg.arg1 = 1;
                                    EditorActivity.this.messageHandler.sendMessage(msg);
                                }
                            }, 200);
                        }
                        EditorActivity.this.isExitConfirmed = false;
                    }
                    break;
                case 55:
                    int progress = ((Integer) msg.obj).intValue();
                    // Values below 100 show as a percentage; 100 or more hides the bar and may
                    // start playback.
                    if (progress < 100) {
                        EditorActivity.this.exportPercentText.setText(progress + "%");
                        break;
                    } else {
                        EditorActivity.this.bottomBar2.setVisibility(8);
                        // Only the first completion after opening a draft starts playback, after
                        // 100 ms if it is not already playing.
                        if (EditorActivity.this.isFromDraft) {
                            EditorActivity.this.isFromDraft = false;
                            if (EditorActivity.this.player == null) {
                                return;
                            }
                            EditorActivity.this.playRequested = false;
                            EditorActivity.this.restartFromClipStart = false;
                            EditorActivity.this.delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!EditorActivity.this.player.isPlaying()) {
                                        EditorActivity.this.togglePlayback(EditorActivity.this.player.isPlaying(), true);
                                    }
                                }
                            }, 100);
                            break;
                        }
                    }
                    break;
                case 56:
                    Bundle data2 = msg.getData();
                    int progress2 = data2.getInt("progress");
                    int total = data2.getInt("total");
                    // Percent uses integer math: 37 of 80 gives 46%. At or past the total, the
                    // downloaded sound is added and the bar is hidden.
                    if (progress2 < total) {
                        EditorActivity.this.exportPercentText.setText(progress2 * 100 / total + "%");
                        break;
                    } else {
                        EditorActivity.this.addSoundClip(data2.getString("outputpath"), (SoundEntity) data2.getSerializable("sound"));
                        EditorActivity.this.bottomBar2.setVisibility(8);
                        break;
                    }
            }
        }
    };
    private String projectName = "";
    private LinearLayout llEffectBar;
    private LinearLayout toolbarLayout;
    private RelativeLayout previewLayout;
    private LoadingDialog loadingDialog;
    private LinearLayout bottomControls;
    private LinearLayout optionsLayout;
    private LinearLayout bottomBar2;
    private RelativeLayout bottomPanel;
    private RelativeLayout floatContainer;
    private Button bpmCountText;
    private TextView editorTimeText;
}
