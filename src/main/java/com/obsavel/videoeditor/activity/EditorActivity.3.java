package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.CallbackManager;
import com.obsavel.videoeditor.FxEffectController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.event.HiddenButtonEventData;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.filter.ExportSettings.FilterMode;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.mSeekbar;
import com.obsavel.videoeditor.tool.SettingsUtil;
import engine.media.player.MediaPlayerController;
import hl.productor.fxlib.FxConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Main editing screen. It reloads the project model from results sent back by child screens, keeps
 * the seek bar and the sound services in step with that model, and shares some state through
 * public static fields.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    /**
     * Shared static state that other screens can read or change, so it outlives this instance.
     * Clearing isExporting below always runs resetClipDurations first.
     */
    public static int activeClipIndex;
    public static boolean isExporting;
    public static int defaultVideoWidth;
    public static int defaultVideoHeight;
    public static boolean allowPreviewRefresh = true;

    private Button actionButton;
    private ImageView coverImageView;
    private boolean resetPending;
    private boolean previewPaused;
    private Button batchEditorButton;
    private String loadType;
    private RelativeLayout rootLayout;
    private LinearLayout toolbarLayout;
    private RelativeLayout bottomPanel;
    private int lastProgress;
    private CallbackManager callbackManager;
    private mSeekbar seekBar;

    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private MediaPlayerController player = null;

    /**
     * Default transition index. Request 18 reads it back from "transId" and falls back to this
     * same value 3.
     */
    private int highlightTransIndex = 3;

    private boolean autoPlay = true;

    private FxEffectController effectController = null;

    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    /**
     * The flag is stored as a "true"/"false" string and compared with equals. Every result branch
     * turns it off once the project holds more than one clip.
     */
    private String cachedFlag = "false";

    /**
     * Duration in seconds. It is used only when the project total and the effect player give no
     * length for a new sound.
     */
    private float fallbackDuration = 0.0f;

    /* 是否从选取界面返回 */
    private boolean isEditorToChooseToEditor = false;

    private boolean hasSubtitleResult = true;
    private boolean isLoading = false;
    private boolean glViewNeedsReset = false;

    private int undoStackSize = 0;

    boolean isInitialized = false;
    private boolean isSeeking = false;
    private boolean previewStarted = false;
    private boolean clipChanged = false;

    /**
     * Hands the project's sound list to the bound audio service. The service is seeked to the
     * player position before start so music resumes where preview stands.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioClipService = ((AudioClipService.AudioClipBinder) service).getService();
            if (audioClipService != null) {
                audioClipService.setSoundList(mediaDatabase.getSoundList());
                if (player != null)
                    audioClipService.seekTo((int) (player.getCurrentTime() * 1000));
                audioClipService.setPlayer(player);
                audioClipService.start();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }
    };

    /**
     * Same binding order as the audio service. Volume and list are set before seek and start so
     * playback begins with the project's levels.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.VoiceClipBinder) service).getService();
            if (voiceClipService != null) {
                // The same f_music value is passed for both arguments.
                voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                if (player != null)
                    voiceClipService.seekTo((int) (player.getCurrentTime() * 1000));
                voiceClipService.setPlayer(player);
                voiceClipService.start();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }
    };

    /**
     * Binds the sound-effect service in the same order: set the list, seek to the player position,
     * attach the player, then start.
     */
    private ServiceConnection fxSoundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxSoundBinder) service).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (player != null)
                    fxSoundService.seekTo((int) (player.getCurrentTime() * 1000));
                fxSoundService.setPlayer(player);
                fxSoundService.start();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }
    };

    int touchDownX = 0;
    int touchDownY = 0;
    int touchMoveX = 0;
    int touchMoveY = 0;
    int lastBestIndex = -1;
    private boolean dialogShown = false;
    private boolean dialogChanged = false;
    Dialog settingDialog = null;
    SeekBar dialogSeekBar = null;
    TextView dialogValueText = null;
    boolean needRefresh = false;
    boolean isRefreshing = false;
    /**
     * Every message is passed to the superclass; the handler adds no per-message behaviour.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
        }
    };
    private int refreshCount = 0;

    static {
        // 转场类型名称
        String[] transNames = {
                "OUTPUT_TRANS_NONE",
                "OUTPUT_TRANS_CLOCK",
                "OUTPUT_TRANS_IRIS_INOUT",
                "OUTPUT_TRANS_DISSOLUTION",
                "OUTPUT_TRANS_SHUTTERS",
                "OUTPUT_TRANS_DISSOLVE",
                "OUTPUT_TRANS_REDUCE",
                "OUTPUT_TRANS_RIGHT",
                "OUTPUT_TRANS_WHITE",
                "OUTPUT_TRANS_BLACK"};
    }

    /**
     * Delivered on the main thread by EventBus, so the button can be touched here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HiddenButtonEvent(HiddenButtonEventData event) {
        actionButton.setVisibility(event.isHidden() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        LogUtil.debug("EditorActivity", "onActivityResult===========");
        // The result is forwarded to the CallbackManager before the switch, so it sees every
        // request code, including the ones handled below.
        callbackManager.onActivityResult(requestCode, resultCode, result);

        switch (requestCode) {
            case 2:
                // Only these result codes replace the model. Any other code leaves the current
                // project as it is.
                if (resultCode == 2 || resultCode == 6 || resultCode == 7 || resultCode == 8 || resultCode == 9) {
                    allowPreviewRefresh = true;
                    FxConfig.isRenderPaused = false;
                    // The child screen returns a serialized copy, so the old mediaDatabase
                    // reference is dropped here and earlier clip references go stale. That is why
                    // currentClip is fetched again below.
                    mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");

                    // An empty clip list skips the reset entirely, leaving the seek bar and the
                    // saved project untouched.
                    if (mediaDatabase.getClipArray().size() > 0) {

                        isInitialized = true;
                        resetPending = false;
                        // Zero default dimensions make the preview size be computed again for the
                        // new clip set.
                        defaultVideoWidth = 0;
                        defaultVideoHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();

                        mediaDatabase.isExecution = true;
                        seekBar.setList(mediaDatabase);
                        // Total duration is in milliseconds and the seek bar uses seconds. For
                        // example, 12500 ms gives a max of 12.5.
                        seekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                    }
                }
                break;

            case 3:
                if (result != null) {
                    Bundle bundle = result.getExtras();

                    if (bundle != null) {
                        int filtermode = bundle.getInt("filtermode");
                        // setmFilterMode is called before the null check on the next line, so that
                        // check never guards this call.
                        mediaDatabase.setmFilterMode(filtermode);
                        if (mediaDatabase != null) {
                            for (MediaClip item : mediaDatabase.getClipArray()) {
                                // Only clips with mediaType 0 take the new filter mode. Other
                                // media types keep their own.
                                if (item.mediaType == 0) {
                                    item.setFilterMode(filtermode);
                                }
                            }
                        }

                        ToastUtil.show(com.obsavel.tapslide.R.string.editor_fx_info, -1, 1);
                    }
                }
                break;

            case 4:
                if (result == null) break;
                LogUtil.debug("cxs", "\u9009\u53d6\u56fe\u7247\u8fd4\u56de");
                mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                isEditorToChooseToEditor = result.getBooleanExtra("isEditorToChooseToEditor", false);

                LogUtil.debug("cxs", "list size = " + mediaDatabase.getClipArray().size());

                if (isEditorToChooseToEditor) {
                    // The return value is ignored; only the call itself happens here.
                    mediaDatabase.hasPicture();
                }

                if (cachedFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                    cachedFlag = "false";
                }

                // The theme is rebuilt only when the chooser was opened from the editor and a
                // theme with a positive id is active. An "image" load type tells it to use image
                // sound.
                if (EditorChooseActivityTab.isFromEditor && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                    boolean isImageSound = false;
                    if (loadType != null && loadType.equals("image"))
                        isImageSound = true;
                    mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, isImageSound, false);
                }

                if (mediaDatabase.getClipArray().size() > 0) {
                    // The total is captured before the theme's music end time is changed, so the
                    // seek bar and the music share one length.
                    int totaldurationOriginal = mediaDatabase.getTotalDuration();
                    if (EditorChooseActivityTab.isFromEditor) {
                        loadType = "image/video";
                        mediaDatabase.load_type = loadType;
                        batchEditorButton.setVisibility(View.GONE);
                        //如果是主题，直接改变配乐时长为视频时长
                        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera) {
                            mediaDatabase.getSoundList().get(0).gVideoEndTime = totaldurationOriginal;
                        }
                    }
                    mediaDatabase.setCurrentClip(0);
                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    seekBar.setList(mediaDatabase);
                    seekBar.setMax(totaldurationOriginal / 1000.0f);
                }
                if (result.getBooleanExtra("isChangeClip", false)) {
                    resetClipDurations();
                }
                break;

            case 5:
                if (result != null) {
                    LogUtil.debug("cxs", "\u624b\u7ed8\u56fe\u7247\u8fd4\u56de");
                    MediaDatabase mediaDatabase_temp = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                    LogUtil.debug("cxs", "list size = " + mediaDatabase_temp.getClipArray().size());
                    // The trailing append placeholder is taken off before the new clips are added
                    // and put back afterwards, so it always stays last. This assumes the list is
                    // not empty.
                    MediaClip appendClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
                    if (appendClip.isAppendClip) {
                        mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
                    }
                    else {
                        appendClip = null;
                    }
                    for (int i = 0; i < mediaDatabase_temp.getClipArray().size(); i++) {
                        // Only path and clipType are copied from the returned clips. Their other
                        // settings are rebuilt by addClip.
                        mediaDatabase.addClip(mediaDatabase_temp.getClip(i).path,
                                mediaDatabase_temp.getClip(i).clipType);
                    }
                    if (appendClip != null) {
                        mediaDatabase.getClipArray().add(appendClip);
                    }
                    if (cachedFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                        cachedFlag = "false";
                    }
                    if (EditorChooseActivityTab.isFromEditor && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isImageSound = false;
                        if (loadType != null && loadType.equals("image"))
                            isImageSound = true;
                        mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, isImageSound, false);
                    }

                    if (mediaDatabase.getClipArray().size() > 0) {
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        seekBar.setList(mediaDatabase);
                        seekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                    }
                }
                break;

            case 10:
                if (result != null) {
                    mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                    // A missing model leaves this branch without touching the seek bar, and
                    // without sending message 8.
                    if (mediaDatabase == null) break;
                    if (isExporting) {
                        isExporting = false;
                        resetClipDurations();
                    }
                    LogUtil.debug("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " + mediaDatabase.getClipArray().size());
                    if (cachedFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                        cachedFlag = "false";
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        // Player events are sent back to this screen's handler when one exists.
                        if (refreshHandler != null)
                            MediaPlayerController.playerHandler = refreshHandler;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        seekBar.setList(mediaDatabase);
                        int totaldurationOriginal = mediaDatabase.getTotalDuration();
                        seekBar.setMax(totaldurationOriginal / 1000.0f);

                        //如果是主题，直接改变配乐时长为视频时长
                        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera) {
                            mediaDatabase.getSoundList().get(0).gVideoEndTime = totaldurationOriginal;
                        }
                        saveProject();
                    }

                    // Message 8 is sent even when the returned project has no clips.
                    refreshHandler.sendEmptyMessage(8);
                }
                break;

            case 11:
                if (resultCode == 11) {
                    allowPreviewRefresh = true;
                    mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                    // The project is saved straight away and saved again after the reset when
                    // clips exist.
                    saveProject();
                    if (mediaDatabase.getClipArray().size() > 0) {
                        // -1 clears the remembered best index so it is worked out again for the
                        // new clip list.
                        lastBestIndex = -1;
                        isInitialized = true;
                        resetPending = false;
                        defaultVideoWidth = 0;
                        defaultVideoHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        seekBar.setList(mediaDatabase);
                        seekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                    }
                }
                break;

            case 12:
                SoundEntity item = null;
                if (result != null) {
                    // Mute-only results replace the model and set the mute flag without picking a
                    // sound.
                    if (result.getBooleanExtra("isVideosMuteFlag", false)) {
                        mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                        mediaDatabase.isVideosMute = result.getBooleanExtra("isVideosMute", false);
                    }
                }

                if (result != null) {
                    if (!result.getBooleanExtra("isVideosMuteFlag", false)) {
                        item = (SoundEntity) result.getSerializableExtra("item");
                        mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                    }
                }
                else if (resultCode == 0 && result == null) {
                    if (MusicActivityNew.selectedSound != null) {
                        item = MusicActivityNew.selectedSound;
                        MusicActivityNew.selectedSound = null;
                    }
                }

                // A new sound replaces every existing one and spans the whole project starting at
                // 0.
                if (mediaDatabase != null && item != null) {
                    if (mediaDatabase.getSoundList() != null) {
                        mediaDatabase.getSoundList().clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    item.gVideoStartTime = 0;
                    item.gVideoEndTime = mediaDatabase.getTotalDuration();
                    // A zero project length falls back first to the effect player duration and
                    // then to fallbackDuration. Both are in seconds and are converted to
                    // milliseconds; 3.2 s gives 3200.
                    if (item.gVideoEndTime == 0) {
                        if (effectController != null && effectController.getPlayer() != null) {
                            item.gVideoEndTime = (int) (effectController.getPlayer().getDuration() * 1000);
                        }
                        else if (fallbackDuration > 0) {
                            item.gVideoEndTime = (int) (fallbackDuration * 1000);
                        }
                    }
                    prepareSoundEntity(item);
                }
                else {
                    // This branch is also reached when item is null, so addSoundClip must cope
                    // with a null sound.
                    addSoundClip(null, item);
                }
                break;

            case 13:
                if (result != null && result.getBooleanExtra("is_complete_setting_video", false)) {
                    defaultVideoWidth = 0;
                    defaultVideoHeight = 0;

                    isInitialized = true;
                    glViewNeedsReset = true;

                    // The "videoMode" extra is stored both in undoStackSize and as the project's
                    // video mode.
                    undoStackSize = result.getIntExtra("videoMode", 0);
                    mediaDatabase.videoMode = undoStackSize;
                    mediaDatabase.background_color = FxConfig.backgroundMode;
                    mediaDatabase.setCurrentClip(0);

                    // Background modes 1, 2 and 3 map to white, black and black. Any other mode
                    // keeps the previous colour.
                    if (FxConfig.backgroundMode == 1) {
                        FxConfig.backgroundColor = Color.WHITE;
                    }
                    else if (FxConfig.backgroundMode == 2) {
                        FxConfig.backgroundColor = Color.BLACK;
                    }
                    else if (FxConfig.backgroundMode == 3) {
                        FxConfig.backgroundColor = Color.BLACK;
                    }
                    // needReinit tells the renderer to rebuild with the new background.
                    FxConfig.needReinit = true;
                }
                else {
                    glViewNeedsReset = false;
                    // A cancelled setting puts the global background mode back to the project's
                    // value.
                    FxConfig.backgroundMode = mediaDatabase.background_color;
                }
                break;

            case 14:
                if (result != null) {
                    applyTheme(result.getIntExtra("apply_new_theme_id", 0));
                }
                // resetPending is cleared even when no theme was returned.
                resetPending = false;
                break;

            case 15:
                if (resultCode == 15) {
                    allowPreviewRefresh = true;
                    mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                    if (mediaDatabase.getClipArray().size() > 0) {
                        lastBestIndex = -1;
                        isInitialized = true;
                        resetPending = false;
                        defaultVideoWidth = 0;
                        defaultVideoHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        seekBar.setList(mediaDatabase);
                        seekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                    }
                }
                break;

            case 16:
                boolean backToPrev = false;
                // With no intent backToPrev stays false, so the preview is reset. With an intent
                // the default is true, which finishes this screen.
                if (result != null)
                    backToPrev = result.getBooleanExtra("exportend", true);

                if (backToPrev) {
                    finish();
                }
                else {
                    resetPreview();
                }
                break;

            case 18:
                if (result != null) {
                    if (isExporting) {
                        isExporting = false;
                        resetClipDurations();
                    }
                    highlightTransIndex = result.getIntExtra("transId", 3);
                    initBpmHighlight();
                    // A missing "filterId" is passed as -1.
                    applyFxFilter(result.getIntExtra("filterId", -1), FilterMode.SET_ALL_SELECT_VALUES, false, true);
                }
                break;

            case 19:
                if (result != null) {
                    // The model is replaced only when subtitles actually changed. Otherwise the
                    // current one is kept.
                    hasSubtitleResult = result.getBooleanExtra("isChangeSubtitle", false);
                    isLoading = true;
                    if (hasSubtitleResult) {
                        mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                    }
                    if (mediaDatabase == null) break;
                    if (isExporting) {
                        isExporting = false;
                        resetClipDurations();
                        updateEditModeUi(activeClipIndex);
                    }
                    LogUtil.debug("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " + mediaDatabase.getClipArray().size());
                    if (cachedFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                        cachedFlag = "false";
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        isInitialized = true;
                        resetPending = false;
                        if (refreshHandler != null)
                            MediaPlayerController.playerHandler = refreshHandler;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        seekBar.setList(mediaDatabase);
                        int totaldurationOriginal = mediaDatabase.getTotalDuration();
                        seekBar.setMax(totaldurationOriginal / 1000.0f);
                        //如果是主题，直接改变配乐时长为视频时长
                        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera) {
                            mediaDatabase.getSoundList().get(0).gVideoEndTime = totaldurationOriginal;
                        }
                        saveProject();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With the bottom panel hidden, back saves a draft and returns to the clip chooser. With
        // it showing, back only leaves the sub-edit mode.
        if (bottomPanel.getVisibility() == View.GONE) {
            // The background mode stored in settings is restored, with 3 as the default. Mode 3
            // also turns on blur.
            int mode = SettingsUtil.getBackgroundMode(this, 3);
            if (mode == 1) {
                FxConfig.isBackgroundBlur = false;
                FxConfig.backgroundMode = 1;
            }
            else if (mode == 2) {
                FxConfig.isBackgroundBlur = false;
                FxConfig.backgroundMode = 2;
            }
            else if (mode == 3) {
                FxConfig.isBackgroundBlur = true;
                FxConfig.backgroundMode = 3;
            }

            // A finishing activity skips the draft save and navigation.
            if (isFinishing()) return;

            // The draft is saved on a worker thread while the same mediaDatabase is also passed to
            // the chooser intent, so both use it at the same time.
            new Thread() {
                @Override
                public void run() {
                    VideoEditorApplication.getInstance().getDraftBoxManager().saveDraft(mediaDatabase, true);
                }
            }.start();
            if (MainActivity.lastLanguage != null && !MainActivity.lastLanguage.equals("image")) {
                MainActivity.isAppActive = true;
            }

            loadType = "image";

            Intent intent = new Intent();
            intent.setClass(this, EditorChooseActivityTab.class);

            Bundle mBundle = new Bundle();
            mBundle.putSerializable("serializableImgData", mediaDatabase);
            intent.putExtra("type", "output");
            intent.putExtra("load_type", loadType);
            intent.putExtra("bottom_show", "true");
            intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
            intent.putExtra("editortype", "editor_photo");
            intent.putExtras(mBundle);
            // Request code 4 sends the chooser's answer to the case 4 branch above.
            startActivityForResult(intent, 4);
        }
        else {
            // Input is disabled for 800 ms so a second back press cannot run before the mode
            // switch finishes.
            rootLayout.setEnabled(false);
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootLayout.setEnabled(true);
                }
            }, 800);
            // Back from a sub-panel always switches to edit mode 2.
            activeClipIndex = 2;
            updateEditModeUi(activeClipIndex);
            refreshHandler.sendEmptyMessage(52);
        }
    }
}
