package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.FxEffectController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.ClipItemInfo;
import com.obsavel.videoeditor.entity.ClipListInfo;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.manager.ExportSettings;
import com.obsavel.videoeditor.manager.PathUtil;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.DensityUtils;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.mSeekbar;
import com.obsavel.videoeditor.util.DeviceInfo;
import engine.media.player.MediaPlayerController;
import hl.productor.fxlib.EngineConfig;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity
        implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    public static int defaultVideoWidth;
    public static int defaultVideoHeight;
    public static boolean allowPreviewRefresh = true;
    public static int containerHeight;
    public static Context appContext;
    private RelativeLayout editorContainer;
    private RelativeLayout previewLayout;
    private ImageView previewImage;
    private RelativeLayout floatContainer;
    private LinearLayout toolbarLayout;
    private RelativeLayout canvasLayout;
    private LoadingDialog loadingDialog;
    private long lastClickTime;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private MediaPlayerController player = null;
    private boolean autoPlay = true;
    private FxEffectController clipIndexHelper = null;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private float themeTitleStartTime = 0.0F;
    private float themeTitleEndTime = 0.0F;
    private boolean glViewNeedsReset = false;
    private boolean playbackChanged = false;
    int lastViewHeight = 0;
    int lastViewWidth = 0;
    private String loadType;
    Dialog exportDialog = null;
    SeekBar exportProgressBar = null;
    private RelativeLayout rootLayout;
    private LinearLayout bottomLayout;
    private mSeekbar seekBar;
    private RelativeLayout bottomPanel2;
    private Button actionButton;
    private int lastProgress;
    int glViewWidth;
    int glViewHeight;
    int lastBestIndex = -1;
    private boolean pendingAction = false;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    private int currentClipPosition;

    public void updateThemeTitleTimes() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                themeTitleStartTime = 0.0F;
                themeTitleEndTime = 0.0F;
                if (mediaDatabase.getFxThemeU3DEntity() != null && clipIndexHelper != null) {
                    for (ClipItemInfo clip : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                        // Type 3 sets the title start from its duration; type 4 sets the end as
                        // the total duration minus its own, so a 2 s end title on a 30 s video
                        // gives 28.
                        if (clip.type == 3) {
                            themeTitleStartTime = clip.duration;
                        } else if (clip.type == 4) {
                            float totalDuration = clipIndexHelper.getPlaybackEngine().getTotalDuration();
                            themeTitleEndTime = (totalDuration - clip.duration);
                        }
                    }
                    if (themeTitleStartTime <= 0 && themeTitleEndTime <= 0) {
                    } else {
                        int screenArea = VideoEditorApplication.screenWidth * VideoEditorApplication.screenHeight;
                    }
                }
                LogUtil.i("EditorActivity", "dev --changeGlViewSizeDynamic()-- themeTitleStartTime:" + themeTitleStartTime
                        + "themeTitleEndTime:" + themeTitleEndTime);
            }
        });
    }

    public boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastClickTime;
        // Clicks less than 1000 ms after the last accepted click are rejected, and the timestamp
        // is not updated, so a steady stream of fast clicks stays blocked. A clock moving
        // backwards gives a negative difference, which is accepted.
        if (0 < diffTime && diffTime < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Returns the summed duration of clips 0 to clipIndex - 1; an index beyond the list fails in
     * getClip.
     */
    private int getClipsDurationBefore(int clipIndex) {
        if (clipIndex == 0) {
            return 0;
        }
        int totalDuration = 0;
        for (int i = 0; i < clipIndex; i++) {
            totalDuration += mediaDatabase.getClip(i).duration;
        }
        return totalDuration;
    }

    public static void openEditor(Context context, int targetActivity, int videoType) {
        boolean flag = videoType == 1;
        VideoEditorApplication.setHighQualityMode(flag);
        VideoEditorApplication.getInstance().applyEncodeSettings();
        ToastUtil.showToast(targetActivity, -1, 6000);
    }

    public void applyFxFilter(int index, ExportSettings.FilterMode filterMode, boolean isTheme, boolean ignorePriority) {
        FxFilterEntity ghostToAdd = null;
        if (filterMode == ExportSettings.FilterMode.SET_ONE_SELECT_VALUES) {
            ghostToAdd = new FxFilterEntity();
            ghostToAdd.index = index;
            ghostToAdd.startTime = 0.0F;
            ghostToAdd.endTime = 10000000000.0F;
            int filterId = ExportSettings.getFilterId(index);
            ghostToAdd.filterId = filterId;
            ghostToAdd.isTheme = isTheme;
            // Falls back to the database's current clip; with no clip at all the filter is dropped
            // and nothing is refreshed.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }
            currentClip.setFxFilter(ghostToAdd);
            allowPreviewRefresh = false;
            mediaDatabase.setFX_CURRENT_VALUES(ghostToAdd.filterId);
        } else if (filterMode == ExportSettings.FilterMode.SET_ALL_AUTO_VALUES) {
            int clipCount = mediaDatabase.getClipArray().size();
            // One filter index is taken per clip, so the array must hold at least clipCount
            // entries for the loop below.
            int[] filterIndices = ExportSettings.getAutoFilterIndices(clipCount,
                    ExportSettings.FilterAutoType.FX_AUTO, isTheme);
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip clipToFilter = mediaDatabase.getClipArray().get(i);
                // In theme mode a clip that already has a filter with index above -1 keeps it
                // unless ignorePriority is set; the empty branch is the skip.
                if (isTheme && !ignorePriority && clipToFilter.fxFilterEntity != null
                        && clipToFilter.fxFilterEntity.index > -1) {
                } else {
                    LogUtil.d("autoValues by FX", filterIndices[i] + "");
                    ghostToAdd = new FxFilterEntity();
                    ghostToAdd.index = filterIndices[i];
                    // The start and end times are in seconds, taken from millisecond durations by
                    // integer division; a clip starting at 2500 ms gets startTime 2.
                    ghostToAdd.startTime = getClipsDurationBefore(i) / 1000;
                    // The end time adds the current clip's duration, not the duration of the clip
                    // at index i, so every clip gets a window of the same length.
                    ghostToAdd.endTime = ghostToAdd.startTime + mediaDatabase.getCurrentClip().duration / 1000;
                    int filterEntryId = ExportSettings.getFilterId(filterIndices[i]);
                    ghostToAdd.filterId = filterEntryId;
                    ghostToAdd.isTheme = isTheme;
                    clipToFilter.setFxFilter(ghostToAdd);
                }
            }
        } else if (filterMode == ExportSettings.FilterMode.SET_ALL_SELECT_VALUES) {
            ghostToAdd = new FxFilterEntity();
            ghostToAdd.index = index;
            ghostToAdd.startTime = 0.0F;
            ghostToAdd.endTime = 10000000000.0F;
            ghostToAdd.isTheme = isTheme;
            int filterId = !isTheme ? index : index;
            ghostToAdd.filterId = filterId;
            ArrayList<MediaClip> collection = mediaDatabase.getClipArray();
            if (collection != null) {
                for (int i = 0; i < collection.size(); i++) {
                    MediaClip c = mediaDatabase.getClipArray().get(i);
                    if (isTheme && !ignorePriority && c.fxFilterEntity != null
                            && c.fxFilterEntity.index > -1) {
                        continue;
                    }
                    // Every chosen clip gets the same FxFilterEntity instance, so changing one
                    // clip's filter changes all of them.
                    c.setFxFilter(ghostToAdd);
                }
            }
        } else if (filterMode == ExportSettings.FilterMode.SET_ALL_NULL) {
            ghostToAdd = new FxFilterEntity();
            ghostToAdd.index = 0;
            ghostToAdd.filterId = ExportSettings.getFilterId(0);
            ghostToAdd.startTime = 0.0F;
            ghostToAdd.endTime = 10000000000.0F;
            ghostToAdd.isTheme = isTheme;
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip ax = mediaDatabase.getClipArray().get(i);
                ax.setFxFilter(ghostToAdd);
            }
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }
        // The mode is recorded before the theme return, so theme calls update the database but do
        // not touch playback.
        mediaDatabase.setmFilterMode(index);
        if (isTheme) {
            return;
        }
        // Pause playback before refreshing the preview
        if (player.isPlaying()) {
            player.pause();
            player.stopPlayback();
            pauseServices();
        }
        playbackChanged = true;
        Message msg = uiHandler.obtainMessage(10);
        uiHandler.sendMessage(msg);
        saveProject();
    }

    private void applyThemeBackground(ClipListInfo changedThemeInfo) {
        if (changedThemeInfo == null) {
            // Without a custom background, no theme means black background mode 2.
            if (!FxConfig.customBackground) {
                mediaDatabase.background_color = 2;
                FxConfig.backgroundMode = 2;
                FxConfig.backgroundColor = Color.BLACK;
                SettingsUtil.setBackgroundMode(appContext, FxConfig.backgroundMode);
            }
        } else {
            if (!FxConfig.customBackground) {
                // Mode 1 is white, 2 black, and 3 a custom background that falls back to black
                // mode 2 when custom backgrounds are not supported.
                FxConfig.backgroundMode = mediaDatabase.background_color = changedThemeInfo.backgroundColor;
                FxConfig.customBackground = false;
                if (FxConfig.backgroundMode == 1) {
                    FxConfig.backgroundColor = Color.WHITE;
                } else if (FxConfig.backgroundMode == 2) {
                    FxConfig.backgroundColor = Color.BLACK;
                } else if (FxConfig.backgroundMode == 3) {
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.customBackground = true;
                    if (!FxConfig.customBackgroundSupported) {
                        FxConfig.backgroundMode = 2;
                        FxConfig.backgroundColor = Color.BLACK;
                        FxConfig.customBackground = false;
                    }
                }
                SettingsUtil.setBackgroundMode(appContext, FxConfig.backgroundMode);
            } else {
                // A custom background already set is kept unless it is not supported, in which
                // case it falls back to black mode 2.
                if (!FxConfig.customBackgroundSupported) {
                    FxConfig.backgroundMode = 2;
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.customBackground = false;
                }
            }
        }
    }

    private void applyTheme(int themeId) {
        // The same theme is already applied: only resume playback
        if (!autoPlay && mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId
                == themeId) {
            if (player != null) {
                if (!player.isPlaying()) {
                    togglePlayback(player.isPlaying(), true);
                }
            }
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
        }
        loadingDialog.show();
        // Load the theme and its music in the background
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // This runs off the UI thread; view work is handed to uiHandler through
                        // messages 45 and 47.
                        addThemeMusic(themeId);
                        if (player != null) {
                            int originalWidth = defaultVideoWidth;
                            int originalHeight = defaultVideoHeight;
                            // Index 0 of the result is the size index, 1 the width and 2 the
                            // height.
                            int[] newSize = computeVideoSize();
                            int newWidth = newSize[1];
                            int newHeight = newSize[2];
                            // A size change needs the GL view rebuilt, so message 45 is sent;
                            // otherwise playback is stopped and restarted from the first clip's
                            // trim start through message 47.
                            if (defaultVideoWidth != newWidth
                                    || defaultVideoHeight != newHeight) {
                                glViewNeedsReset = true;
                                uiHandler.sendEmptyMessage(45);
                                VideoEditorApplication.getInstance().getDraftManager()
                                        .saveDraft(mediaDatabase);
                            } else {
                                if (player.isPlaying()) {
                                    player.pause();
                                    player.stopPlayback();
                                    pauseServices();
                                }
                                playbackChanged = true;
                                player.setRenderTime(0.0F);
                                player.setStartTime(mediaDatabase.getClip(0)
                                        .getTrimStartTime());
                                uiHandler.sendEmptyMessage(47);
                                VideoEditorApplication.getInstance().getDraftManager()
                                        .saveDraft(mediaDatabase);
                            }
                        }
                    }
                })
                .start();
    }

    private void addThemeMusic(int id) {
        if (mediaDatabase == null) {
            return;
        }
        mediaDatabase.titleEntity = null;
        ClipListInfo themeFxInfo = ExportSettings.getThemeEntity(id, 0);
        boolean isImage = (loadType != null && loadType
                .equals("image"));
        mediaDatabase.initThemeU3D(themeFxInfo, true, isImage, false);
        // Apply the background color of the new theme
        applyThemeBackground(themeFxInfo);
        mediaDatabase.setThemeU3dEntity(themeFxInfo);
        ArrayList<SoundEntity> currentSoundList = mediaDatabase.getSoundList();
        // Keep the user's own music, or use no theme music when the theme has none
        if ((currentSoundList != null && currentSoundList.size() != 0
                && !(currentSoundList.size() == 1 && currentSoundList.get(0).isTheme))
                || themeFxInfo == null
                || TextUtils.isEmpty(themeFxInfo.musicConfig)) {
            // Drop an old theme track, otherwise fit the existing audio to the new duration
            if (currentSoundList != null
                    && currentSoundList.size() > 0) {
                if (currentSoundList.size() == 1
                        && currentSoundList.get(0).isTheme) {
                    mediaDatabase.getSoundList().clear();
                } else if (currentSoundList.size() == 1 && !currentSoundList.get(0).isCamera) {
                    // A single non-camera track is stretched to the new total duration.
                    mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                } else {
                    mediaDatabase.addCameraClipAudio();
                }
            }
        } else {
            try {
                // 50 is the default music volume when there is no earlier non-camera track to copy
                // it from.
                int musicsetVideo = 50;
                if (currentSoundList != null) {
                    if (currentSoundList.size() >= 1) {
                        if (!currentSoundList.get(0).isCamera)
                            musicsetVideo = currentSoundList.get(0).musicset_video;
                    }
                    // The old list is cleared before the theme track is added, so the new track
                    // ends up at index 0.
                    currentSoundList.clear();
                    mediaDatabase.upCameraClipAudio();
                }
                int clipAduioDuration = mediaDatabase.getTotalDuration();
                String audioFilePath = null;
                String audioName = "";
                int duration = 0;
                // A config wrapped in braces is inline JSON with a path relative to the theme
                // folder; any other value is a key into the application theme music map.
                if (themeFxInfo.musicConfig.startsWith("{")
                        && themeFxInfo.musicConfig
                        .endsWith("}")) {
                    try {
                        JSONObject musicConfigMap = new JSONObject(themeFxInfo.musicConfig
                        );
                        audioFilePath = themeFxInfo.u3dThemePath
                                + musicConfigMap.getString("path");
                        File audioFile = new File(
                                audioFilePath
                        );
                        if (!audioFile.exists()) {
                            // A missing audio file leaves the sound list cleared and adds no theme
                            // music.
                            return;
                        }
                        String configLanguage = DeviceInfo.getFullLanguageCode();
                        String defConfigLanguage = DeviceInfo.getLanguageCode();
                        // The track name is chosen from the full language code, then the short
                        // code, then "en"; if none exists the name stays empty.
                        if (!musicConfigMap.isNull(configLanguage)) {
                            audioName = musicConfigMap.getString(configLanguage
                            );
                        } else if (!musicConfigMap.isNull(
                                defConfigLanguage)) {
                            audioName = musicConfigMap.getString(defConfigLanguage
                            );
                        } else if (!musicConfigMap.isNull("en")) {
                            audioName = musicConfigMap.getString("en");
                        }
                        // If MediaPlayer.create fails, for example by returning null, the file is
                        // opened again with an explicitly prepared player to read the duration.
                        MediaPlayer mp = null;
                        try {
                            mp = MediaPlayer.create(appContext,
                                    Uri.parse(audioFilePath));
                            duration = mp.getDuration();
                            mp.release();
                            mp = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                MediaPlayer fallbackPlayer = new MediaPlayer();
                                fallbackPlayer.setDataSource(audioFilePath);
                                fallbackPlayer.prepare();
                                duration = fallbackPlayer.getDuration();
                                fallbackPlayer.release();
                            } catch (Exception fallbackException) {
                                fallbackException.printStackTrace();
                            }
                        }
                        // A duration of 0 means neither player could read the file, and no track
                        // is added.
                        if (duration > 0) {
                            mediaDatabase.addClipAudio(audioName, audioFilePath, 0,
                                    duration, duration, true, 0,
                                    clipAduioDuration, false, true);
                            // Keep the previous music volume
                            mediaDatabase.getSoundList().get(0).musicset_video = musicsetVideo;
                            if (audioClipService != null) {
                                audioClipService.setSoundClips(mediaDatabase.getSoundList());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Map<String, String> musicConfigMap = (Map<String, String>) VideoEditorApplication
                            .getThemeMusicMap().get(themeFxInfo.musicConfig);
                    if (musicConfigMap != null) {
                        audioFilePath = PathUtil.getThemeMusicDir()
                                + musicConfigMap.get("fileName");
                        File audioFile = new File(audioFilePath);
                        if (!audioFile.exists()) {
                            return;
                        }
                        // Integer.valueOf throws on a missing or non-numeric duration; the outer
                        // catch then leaves the sound list empty.
                        duration = Integer.valueOf(musicConfigMap
                                .get("duration"));
                        mediaDatabase.addClipAudio(musicConfigMap.get("musicName"),
                                audioFilePath, 0, duration, duration, true, 0,
                                clipAduioDuration, false, true);
                        mediaDatabase.getSoundList().get(0).musicset_video = musicsetVideo;
                        if (audioClipService != null) {
                            audioClipService.setSoundClips(mediaDatabase.getSoundList());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void rebuildGlView(boolean reseek) {
        int[] newSize = computeVideoSize();
        int index = newSize[0];
        defaultVideoWidth = newSize[1];
        defaultVideoHeight = newSize[2];
        // The same size index means the view is kept, so only the render state is reset.
        if (lastBestIndex == index) {
            EngineConfig.resetRenderState();
        }
        // A new player and view are built when a reset was requested, the size index changed, or
        // there is no player yet.
        if (glViewNeedsReset || lastBestIndex != index || player == null) {
            glViewNeedsReset = false;
            // The old player view must leave the canvas and be released before a new controller is
            // made, so that only one render view stays attached.
            if (player != null) {
                resetEditing();
                canvasLayout.removeView(player.getView());
                player.release();
                player = null;
            }
            LogUtil.i("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            ExportSettings.clearVideoPath();
            clipIndexHelper = null;
            player = new MediaPlayerController(this, uiHandler);
            LogUtil.i("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:" + defaultVideoWidth
                    + " myViewHeight2:" + defaultVideoHeight);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(defaultVideoWidth, defaultVideoHeight);
            player.getView().setLayoutParams(params);
            ExportSettings.setGlViewSize(defaultVideoWidth, defaultVideoHeight);
            player.getView().setVisibility(View.VISIBLE);
            // Place the action button at the bottom-right corner of the preview
            RelativeLayout.LayoutParams params4;
            if (VideoEditorApplication.isLargeScreen()) {
                params4 = new RelativeLayout.LayoutParams(DensityUtils.dip2px(appContext, 112.0F),
                        DensityUtils.dip2px(appContext, 32.0F));
            } else {
                params4 = new RelativeLayout.LayoutParams(DensityUtils.dip2px(appContext, 112.0F),
                        DensityUtils.dip2px(appContext, 32.0F));
            }
            params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The margins offset the button by half the space left around the preview, so it sits
            // inside the preview's bottom-right corner rather than the container's; both offsets
            // use containerHeight.
            params4.setMargins(0, 0, (containerHeight - defaultVideoWidth)
                    / 2 + DensityUtils.dip2px(appContext, 7.0F), (containerHeight - defaultVideoHeight)
                    / 2 + DensityUtils.dip2px(appContext, 6.0F));
            actionButton.setLayoutParams(params4);
            if (AppSettings.isProVersion(appContext)
                    || AppSettings.isWatermarkRemoved(appContext)) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
            }

            // Clear the stored clip zoom values when the preview size changes noticeably
            if (lastViewWidth != 0 && mediaDatabase != null
                    && (lastViewWidth != defaultVideoWidth
                    || lastViewHeight != defaultVideoHeight)) {
                // Widths are compared after rounding down to a multiple of 16, so 1080 and 1088
                // both give 1088 - 0 vs 1080 - 8 = 1080; only a change across a 16-pixel step
                // counts as a new width.
                if ((lastViewWidth - lastViewWidth % 16) ==
                        (defaultVideoWidth - defaultVideoWidth % 16)) {
                    // With the same rounded width, zoom values are cleared only when the height
                    // moved by 125 pixels or more, or when the old or new preview is square.
                    if ((lastViewHeight != defaultVideoHeight
                            && Math.abs((lastViewHeight - defaultVideoHeight)) >= 125)
                            || (defaultVideoWidth == defaultVideoHeight)
                            || lastViewWidth == lastViewHeight) {
                        mediaDatabase.clearClipZoomValue();
                    }
                } else {
                    mediaDatabase.clearClipZoomValue();
                }
            }

            canvasLayout.removeAllViews();
            canvasLayout.addView(player.getView());
            // The float container is brought to the front after the new view is added, otherwise
            // the player view would cover it.
            floatContainer.bringToFront();
            lastBestIndex = index;
        } else {
            clipIndexHelper = null;
        }

        LogUtil.i("OpenGL", "changeGlViewSizeDynamic width:" + String.valueOf(defaultVideoWidth)
                + " height:" + String.valueOf(defaultVideoHeight));

        // The size is recorded only after the zoom comparison above, which needs the previous
        // size.
        lastViewWidth = defaultVideoWidth;
        lastViewHeight = defaultVideoHeight;

        // Before layout the view reports 0, so the requested size is used until real dimensions
        // exist.
        glViewWidth = player.getView().getWidth() == 0 ? defaultVideoWidth : player.getView().getWidth();
        glViewHeight = player.getView().getHeight() == 0 ? defaultVideoHeight : player.getView().getHeight();

        // clipIndexHelper is cleared on both branches above, so this block runs on every call and
        // a fresh controller is always made.
        if (clipIndexHelper == null) {
            // The clip range runs from 0 to the last index; with no clips the upper bound is -1.
            player.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
            clipIndexHelper = new FxEffectController(this, player, uiHandler);

            LogUtil.i("FX_STATE_PLAY_RESET_MEDIABASE",
                    "changeGlViewSizeDynamic");
            // 9 also seeks back, 8 only reloads the media database
            Message msg = new Message();
            if (reseek) {
                msg.what = 9;
            } else {
                msg.what = 8;
            }
            uiHandler.sendMessage(msg);

            updateThemeTitleTimes();
        }

    }

    public void selectClip(int index, boolean fromSameClip) {
        // An out-of-range index is ignored; a null clip at a valid index falls back to clip 0.
        if (mediaDatabase != null && index < mediaDatabase.getClipArray().size()) {
            mediaDatabase.setCurrentClip(index);
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();
            }
            if (!fromSameClip) {
                syncPlayersToTime(-1);
            }
            mediaDatabase.isExecution = true;

        }
    }

    private void updateBatchDuration(int duration, int themeTitleTextAndVideoDuration, int index, boolean isUseBatchTranstionEffects) {
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        if (clips != null) {
            FxTransEntityNew trans = null;
            if (isUseBatchTranstionEffects) {
                trans = new FxTransEntityNew();
                int transIndex = 0;
                int transIdCurrent = ExportSettings.getTransId(transIndex);
                trans.index = transIndex;
                trans.transId = transIdCurrent;
                mediaDatabase.setTR_CURRENT_VALUES(transIdCurrent);
            }
            // Only original image clips get the new duration and transition; appended clips and
            // videos keep theirs, and all matching clips share one transition object.
            for (MediaClip clipAt : clips) {
                if (!clipAt.isAppendClip &&
                        clipAt.mediaType == VideoEditData.IMAGE_TYPE) {
                    clipAt.duration = duration;
                    clipAt.durationTmp = 0;
                    mediaDatabase.isUpDurtion = true;
                    if (isUseBatchTranstionEffects) {
                        clipAt.fxTransEntityNew = trans;
                    }
                }
            }
        }
        // With a theme and one non-camera track, the track end is moved to the given duration.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId >
                0 && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() ==
                1 && !mediaDatabase.getSoundList().get(0).isCamera) {
            mediaDatabase.getSoundList().get(0).gVideoEndTime = themeTitleTextAndVideoDuration;
        }
        allowPreviewRefresh = false;
        player.setRenderTime(0.0F);
        player.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
        LogUtil.i("FX_STATE_PLAY_RESET_MEDIABASE",
                "updateBathDuration");
        Message msg = new Message();
        msg.what = 8;
        uiHandler.sendMessage(msg);
        saveProject();
    }

    @Override
    public void updateProcess(Object obj) {
        SiteInfoBean infoBean = (SiteInfoBean) obj;
        if (infoBean == null) {
            return;
        }
        // Download progress is divided by 10 before it is posted as message 5.
        int currentProgress = infoBean.getProgress() / 10;
        Message msg = messageHandler.obtainMessage();
        msg.getData().putString("materialID", infoBean.materialID);
        msg.getData().putInt("process", currentProgress);
        msg.what = 5;
        messageHandler.sendMessage(msg);
    }

}
