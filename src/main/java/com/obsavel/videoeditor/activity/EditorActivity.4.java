package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.ExportState;
import com.obsavel.videoeditor.FxEffectController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.data.ExportNotifier;
import com.obsavel.videoeditor.data.PathUtil;
import com.obsavel.videoeditor.event.EventData;
import com.obsavel.videoeditor.event.EventListener;
import com.obsavel.videoeditor.init.AppInitializer;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.ChangeLogDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.mSeekbar;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.NetUtil;
import com.obsavel.videoeditor.util.PerfLogUtil;
import com.obsavel.videoeditor.util.RenderCleaner;
import com.obsavel.videoeditor.util.TimeUtil;

import draft.box.data.entity.DraftboxEntity;
import engine.media.player.MediaPlayerController;

import hl.productor.fxlib.EngineConfig;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements OnTouchListener, SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener {

    private MediaPlayerController player = null;
    private String loadType;
    private boolean isPreviewing;
    Dialog pendingDialog = null;
    int cachedHeight = 0;
    int cachedWidth = 0;
    private ExportNotifier downloadTask = null;
    boolean isBackFromShare = false;
    private int lastProgress;
    private int batchClipDuration;
    private int batchDurationMode; // 0: 按单个片段时长计算 1: 固定总时长
    private int lastSeekPosition;
    Dialog exportDialog = null;
    int cachedOffset = 0;
    private TextView durationText;
    private TextView subtitleText;
    private TextView editorTimeText;
    private Button pauseButton;
    private mSeekbar seekBar;
    private Button backButton;
    private Button batchButton;
    private ImageView previewImage;
    private RelativeLayout previewLayout;
    private Button playButton;
    private Button batchEditorButton;
    public static boolean allowPreviewRefresh = true;
    private RelativeLayout bottomPanel;
    private RelativeLayout bottomBar2;
    private LinearLayout actionsLayout;

    private boolean isLoading;
    private Handler delayHandler;

    private boolean isResumePending;
    private ActionExecutor actionRunner;
    private LinearLayout toolbarLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout rootLayout;
    private RelativeLayout canvasLayout;

    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private boolean isSaved = false;

    private FxEffectController fxEffectController = null;

    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;

    private int exportQuality = 0;
    private String oneClip = "false";
    private int contestId;

    public static EditorActivity instance = null;
    public static Context appContext;
    public static Bitmap thumbnailBitmap;
    public static int defaultVideoWidth;
    public static int defaultVideoHeight;

    private WakeLock wakeLock = null;

    private boolean isFromEditorChoose = false;
    private String projectName = "";
    private int editorOrdinal = 0;

    private boolean isFromDraft = false;
    private boolean isExitConfirmed = false;
    private int applyThemeId = 0;

    private boolean isDestroying;

    public static int activeClipIndex;

    boolean isInitialized = false;
    private boolean allowMediaReset = false;
    private int backUpProgress;

    private class ActionExecutor implements EventListener {
        @Override
        public void execute(EventData eventData) {
            eventData.dispatch();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info("TimeTag", "EditorActivity.onCreate begin");
        instance = this;
        EventBus.getDefault().register(this);
        VideoEditorApplication.getInstance().prepareEditor();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.initEditorState();
        PerfLogUtil.log("EditorActivity onCreate before:");

        delayHandler = new Handler();

        RenderCleaner.clear("APP_EDIT");

        FxTitleEntity.getFxTitleEntityInstance().resetState();

        VideoEditorApplication.getInstance().getDraftBoxManager().reset();
        Intent intent = this.getIntent();
        if (intent != null) {
            // A draft entry takes priority; the plain serialized database below is read only when
            // no draft was supplied.
            Serializable serializableExtra = intent.getSerializableExtra("draftboxentity");// 通过草稿箱列表进行编辑引导
            if (serializableExtra != null) {
                DraftboxEntity draftboxEntity = (DraftboxEntity) serializableExtra;
                if (draftboxEntity != null) {
                    VideoEditorApplication.getInstance().getDraftBoxManager().setCurrentDraft(draftboxEntity);
                    mediaDatabase = draftboxEntity.getMediaDatabase();
                    isFromDraft = true;
                }
            }
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
        }
        Tools.init();
        appContext = this;

        String isOneClip = getIntent().getStringExtra("isone_clip");
        LogUtil.info("cxs", "one_clip=" + isOneClip);

        if (!TextUtils.isEmpty(isOneClip)) {
            oneClip = isOneClip;
        }
        contestId = getIntent().getIntExtra("contest_id", 0);
        applyThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);

        projectName = getIntent().getStringExtra("name");
        editorOrdinal = getIntent().getIntExtra("ordinal", 0);

        if (mediaDatabase == null) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        }
        if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
            loadType = mediaDatabase.load_type;
        } else {
            loadType = getIntent().getStringExtra("load_type");
        }
        getIntent().getStringExtra("editor_type");

        isFromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);

        boolean showAdsDialog = false;
        // With no media database the intent alone decides whether to continue; a false result
        // leaves onCreate before any layout is set.
        if (mediaDatabase == null) {
            showAdsDialog = handleIntentData();
            if (!showAdsDialog) {
                return;
            }
            // The static flag makes ad setup run once per process even when the editor is opened
            // again.
            if (!AdsInitUtil.is_ads_init) {
                AdsInitUtil.is_ads_init = true;
                AdsInitUtil.initAllAds(appContext, delayHandler);
            }
        }
        setContentView(R.layout.editor_activity_new);
        if (mediaDatabase == null) {
            FxConfig.backgroundColorType = 2;
            FxConfig.backgroundColor = Color.BLACK;
        } else {
            // From the canvas chooser the global color choice wins over the one stored in the
            // project.
            if (isFromEditorChoose) {
                // 如果是从画布选择页面过来，则采用画布页面选择的画布颜色
                mediaDatabase.background_color = FxConfig.backgroundColorType;
            } else {
                int background_color = mediaDatabase.background_color;
                // A stored value of 0 means no color was chosen yet, so type 2 (black) is applied
                // and saved back to the project.
                if (background_color == 0) {
                    FxConfig.backgroundColorType = 2;
                    mediaDatabase.background_color = 2;
                } else {
                    FxConfig.backgroundColorType = background_color;
                }
            }
            // Type 1 gives a color of -1 (opaque white), type 2 plain black and type 3 black with
            // blur; other values leave the previous settings.
            int background_color = FxConfig.backgroundColorType;
            if (background_color == 1) {
                FxConfig.backgroundColor = -1;
                FxConfig.blurBackground = false;
            } else if (background_color == 2) {
                FxConfig.backgroundColor = Color.BLACK;
                FxConfig.blurBackground = false;
            } else if (background_color == 3) {
                FxConfig.backgroundColor = Color.BLACK;
                FxConfig.blurBackground = true;
            }
        }
        if (applyThemeId > 0) {
            addThemeMusic(applyThemeId);
        }

        initViews();

        String a = PathUtil.getDirPath(3);
        File dirUnzip = new File(a);
        if (!dirUnzip.exists()) {
            dirUnzip.mkdirs();
        }

        if (mediaDatabase != null) {
            seekBar.setList(mediaDatabase);
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }

        defaultVideoWidth = 0;
        defaultVideoHeight = 0;
        PerfLogUtil.log("EditorActivity onCreate after:");

        // With no network both hardware codecs are turned off; otherwise the codec mode enables
        // decode (0) or encode (1) and leaves the other flag as it was.
        if (!NetUtil.isNetworkAvailable(appContext)) {
            FxConfig.hwEncodeEnabled = false;
            FxConfig.hwDecodeEnabled = false;
        } else {
            if (FxConfig.hwCodecMode == 0) {
                FxConfig.hwDecodeEnabled = true;
            } else if (FxConfig.hwCodecMode == 1) {
                FxConfig.hwEncodeEnabled = true;
            }
        }

        ExportState.reset();
        LogUtil.info("TimeTag", "EditorActivity.onCreate end");

        // Drafts open on edit mode 3, new projects on mode 0.
        if (isFromDraft) {
            activeClipIndex = 3;
            updateEditModeUi(activeClipIndex);
        } else {
            activeClipIndex = 0;
            updateEditModeUi(activeClipIndex);
        }
        if (showAdsDialog && AppInitializer.getInstance().isEnabled(this)) {
            if (!AppSettings.isDialogShown(this)) {
                DialogUtil.showTipDialog(this, new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                }, null).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the first back press closes the tip dialog and the editor; repeats
                        // from a held key are passed on.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            dialog.dismiss();
                            finish();
                            return true;
                        }
                        return false;
                    }
                });

            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.info("TimeTag", "EditorActivity.onDestroy begin");
        EventBus.getDefault().unregister(this);
        disconnectServices();
        EngineConfig.releaseAll();
        if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }
        hideLoadingDialog();
        super.onDestroy();
        LogUtil.info("ClearVideoPath", "EditorActivity.onDestroy");

        // Export state 4 keeps the video path so it survives teardown; any other state clears it.
        if (ExportState.getState() != 4) {
            EngineConfig.clearVideoPath();
        }
        LogUtil.info("TimeTag", "EditorActivity.onDestroy end");

        registerEventListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {

        super.onPause();
        LogUtil.info("VIDEOEDIT", "EditorActivity onPause");
        PerfLogUtil.log("EditorActivity onPause before:");
        // Returning from the share screen skips all player teardown, so playback state is kept as
        // it was.
        if (isBackFromShare) {
            return;
        }

        // A preview player is removed from the canvas and released; otherwise playback is only
        // paused and stopped.
        if (isPreviewing) {
            if (player != null) {
                resetEditing();
                canvasLayout.removeView(player.getView());
                player.release();
                player = null;
            }
            playButton.setVisibility(View.GONE);
        }
        else {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                    player.stop();
                    pauseServices();
                }
            }
        }
        try {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The player is released here only when the activity is going away; otherwise it is just
        // marked inactive.
        if (player != null) {
            player.setActive(false);
            if (isFinishing() || isDestroying) {
                player.release();
            }
        }
        PerfLogUtil.log("EditorActivity onPause after:");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @SuppressLint("Wakelock")
    @Override
    public void onResume() {
        super.onResume();
        FxConfig.isInterrupted = false;
        isExitConfirmed = false;
        VideoEditorApplication.getInstance().currentEditor = this;
        LogUtil.info("TimeTag", "EditorActivity.onResume begin");
        LogUtil.info("EditorActivity", "onResume=====");
        PerfLogUtil.log("EditorActivity onResume before:");
        if (isBackFromShare) {
            return;
        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }

        // Autoplay on resume needs a measured canvas (non-zero sizes set by onWindowFocusChanged),
        // no preview or pending resume, and no freshly added camera clip.
        if (defaultVideoWidth != 0 && defaultVideoHeight != 0
                && !isPreviewing && !isResumePending
                && !EditorChooseActivityTab.isCameraClipAdded) {
            if (exportDialog == null || !exportDialog.isShowing()) {
                if (fxEffectController == null) {
                    if (player != null) {
                        // The range covers every clip, from index 0 to the last one.
                        player.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
                        fxEffectController = new FxEffectController(this, player, mainHandler);
                    }
                }

                // An open dialog blocks the preview from restarting under it.
                if (pendingDialog != null && pendingDialog.isShowing()) {
                    allowPreviewRefresh = false;
                } else {
                    allowPreviewRefresh = true;
                }

                if (bottomBar2.getVisibility() == View.VISIBLE && !isBackFromShare && allowPreviewRefresh) {
                    if (!player.isPlaying()) {
                        togglePlayback(player.isPlaying(), true);
                    }
                }
            }
        }

        if (player != null) {
            player.setActive(true);
        }
        else {
            bottomBar2.getVisibility();
        }
        // A resume deferred earlier restarts playback once and then clears the flag.
        if (isResumePending) {
            if (player != null) {
                if (!player.isPlaying()) {
                    togglePlayback(player.isPlaying(), true);
                }
            }
            isResumePending = false;
        }
        PerfLogUtil.log("EditorActivity onResume after:");
        LogUtil.info("TimeTag", "EditorActivity.onResume end");
        dismissPromptDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        LogUtil.info("TimeTag", "EditorActivity.onStop begin");
        super.onStop();
        if (isBackFromShare) {
            return;
        }
        if (player != null) {
            player.setActive(false);
            // The shared render thread is stopped only when a player view exists, so stopping an
            // editor with no preview leaves it alone.
            if (true == FxConfig.useRenderThread) {
                if (player.getView() != null) {
                    HLRenderThread.stopRender();
                }
            }
        }
        PerfLogUtil.log("EditorActivity onStop before:");
        LogUtil.info("VIDEOEDIT", "EditorActivity onStop");
        disconnectServices();
        LogUtil.info("ClearVideoPath", "EditorActivity.onStop");
        PerfLogUtil.log("EditorActivity onStop after:");
        LogUtil.info("TimeTag", "EditorActivity.onStop end");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.info("TimeTag", "onWindowFocusChanged begin");
        LogUtil.info("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
        if (!hasFocus) {
            return;
        }

        // The one-time layout setup runs on the first focus gain after the flag is set; it clears
        // the flag so later focus changes skip it.
        if (isInitialized) {
            isInitialized = false;
            // here we have the size of the canvas
            defaultVideoWidth = canvasLayout.getWidth();
            defaultVideoHeight = canvasLayout.getHeight();

            cachedHeight = defaultVideoHeight;
            cachedWidth = defaultVideoWidth;

            // When a player view already exists, its size replaces the canvas size as the default;
            // the canvas size stays kept in the cached fields.
            if (player != null) {
                defaultVideoWidth = player.getView().getWidth();
                defaultVideoHeight = player.getView().getHeight();
            }

            allowMediaReset = true;

            LogUtil.info("EditorActivity", "onWindowFocusChanged glOriginWidth:" + cachedWidth + " glOriginHeight:"
                    + cachedHeight);

            // Theme ids above 1 take the themed rebuild path.
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                rebuildGlView(true);
            } else {
                rebuildGlView(false);
            }

            if (VideoEditorApplication.isAutoExport) {
                if (mediaDatabase.getClipArray().size() > 0) {
                    selectClip(0, false);

                    // The database total is in milliseconds and the seek bar works in seconds,
                    // hence the division by 1000.
                    seekBar.setMax(((float) mediaDatabase.getTotalDuration()) / 1000);
                }

                // Auto export starts playback after 3 s, then pauses and exports at quality 1 once
                // the whole video length plus 5 s has passed.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (player.isPlaying()) {
                                    togglePlayback(player.isPlaying(), true);
                                }
                                exportQuality = 1;
                                LogUtil.info("showExportDialog", "showExportDialog---99999");
                                startExport();
                            }
                        }, mediaDatabase.getTotalDuration() + 5000);
                    }
                }, 3000);

            }

            // Event listeners are registered only once, together with the first executor.
            if (actionRunner == null) {
                actionRunner = new ActionExecutor();

                registerEventListenerIds();
            }
        } else {
            // A camera clip added while away gets its audio attached and the preview rebuilt on
            // the next focus gain.
            if (EditorChooseActivityTab.isCameraClipAdded) {
                EditorChooseActivityTab.isCameraClipAdded = false;
                mediaDatabase.addCameraClipAudio();
                resetPreview();
            }
        }
        // The flag is always cleared so a camera clip is handled at most once.
        EditorChooseActivityTab.isCameraClipAdded = false;
        LogUtil.info("TimeTag", "onWindowFocusChanged end");
    }

    private void showResetDialog() {// 恢复默认对话框
        String message = this.getString(R.string.tips_reset_video_msg);
        String title = "";

        DialogUtil.showConfirmDialog(

                appContext, title, message, false, false,

                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        resetClipDurations();
                    }
                },

                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Any key, back included, closes the dialog without a reset; returning
                        // false lets the key go on to the default handling.
                        dialog.dismiss();
                        return false;
                    }
                },
                true,
                getString(R.string.choose_no),
                getString(R.string.choose_yes)
        );
    }

    /**
     * 单个片段时长修改显示对话框
     */
    private void showBatchDurationDialog() {
        // The player and effect controller exist only after the window has gained focus and a
        // preview has been built, so the dialog cannot open before then.
        if (player == null || fxEffectController == null || mediaDatabase == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(appContext);
        View view = inflater.inflate(R.layout.dialog_duration_batch_editor, null);
        final ChangeLogDialog dialog = new ChangeLogDialog(appContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        // Starts from the saved mode; the radio and seek bar handlers may change it, and it is
        // written back to the database only on OK.
        batchDurationMode = mediaDatabase.durationBatchType;

        // 取出总的转场时间
        lastProgress = mediaDatabase.getTotalTransDuration();
        int appendAudioDuration = 0;

        int noAppendAudioClipSize = mediaDatabase.getClipArray().size();

        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        // Only the first and last clips can be appended audio clips; their durations are held
        // fixed and they are left out of the per-clip split. The list must hold at least one clip
        // or get(0) throws.
        MediaClip firstClip = clipArray.get(0);
        if (firstClip.isAppendClip) {
            appendAudioDuration += firstClip.duration;
            noAppendAudioClipSize--;
        }
        MediaClip lastClip = clipArray.get(mediaDatabase.getClipArray().size() - 1);
        if (lastClip.isAppendClip) {
            appendAudioDuration += lastClip.duration;
            noAppendAudioClipSize--;
        }

        final int clipCount = noAppendAudioClipSize;
        final int fixedDuration = appendAudioDuration;
        final String durationBatchVideoChar = appContext.getString(R.string.duration_batch_video_char) + ": ";
        final String secondUnitStr = "s " + appContext.getString(R.string.duration_batch_clip_char);
        int totalVideoDuration = mediaDatabase.getTotalDuration();
        // Splits what remains after transitions and the appended audio clips evenly over the other
        // clips, rounded to the nearest millisecond. Example: 20000 ms total, 2000 ms of
        // transitions, a 3000 ms appended clip and 5 other clips give (20000-2000-3000)/5 = 3000
        // ms per clip. A list made only of appended clips leaves clipCount at 0.
        batchClipDuration = Math.round((float) (totalVideoDuration - lastProgress - fixedDuration) / (float) clipCount);
        final TextView tv_dialog_duration_title = (TextView) dialog.findViewById(R.id.tv_dialog_duration_title);
        tv_dialog_duration_title.setText(durationBatchVideoChar + SystemUtility.getTimeMinSecFormt(totalVideoDuration) + " / " + TimeUtil.formatSeconds(batchClipDuration / 1000f) + secondUnitStr);

        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_batch);
        final RadioGroup rg_group = (RadioGroup) dialog.findViewById(R.id.rg_group);//获取到RadioGroup对象
        switch (mediaDatabase.durationBatchType) {
            case 0:
                rg_group.check(R.id.rb_0); //设置默认项
                break;
            case 1:
                rg_group.check(R.id.rb_1); //设置默认项
                break;
        }

        RadioGroup.OnCheckedChangeListener radioChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rb_0:
                        batchDurationMode = 0;
                        int totalClipDuration = clipCount * batchClipDuration + lastProgress + fixedDuration;
                        tv_dialog_duration_title.setText(durationBatchVideoChar + SystemUtility.getTimeMinSecFormt(totalClipDuration) + " / " + TimeUtil.formatSeconds(batchClipDuration / 1000f) + secondUnitStr);
                        // Progress is stored in tenths of a second: 3250 ms becomes 32.
                        seekBar.setProgress((int) (batchClipDuration / 1000f * 10f));
                        break;
                    case R.id.rb_1:
                        batchDurationMode = 1;
                        int maxDuration = 15000;
                        // Fixed-total mode spreads 15000 ms minus transitions and appended audio
                        // over the clips with integer division. Example: 2000 ms of transitions,
                        // no appended audio and 4 clips give 13000 / 4 = 3250 ms.
                        batchClipDuration = (maxDuration - lastProgress - fixedDuration) / clipCount;
                        // When transitions leave less than a second per clip, transitions are
                        // ignored and 15000 ms is split evenly, so 20 clips still get 750 ms each.
                        if (lastProgress > 0 && batchClipDuration < 1000) {
                            batchClipDuration = maxDuration / clipCount;
                        }
                        tv_dialog_duration_title.setText(durationBatchVideoChar + SystemUtility.getTimeMinSecFormt(maxDuration) + " / " + TimeUtil.formatSeconds(batchClipDuration / 1000f) + secondUnitStr);
                        seekBar.setProgress((int) (batchClipDuration / 1000f * 10f));
                        break;
                }
            }
        };

        seekBar.setMax(100);
        seekBar.setProgress((int) (batchClipDuration / 1000f * 10f));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging the bar means the user is setting a per-clip length, so the dialog
                // switches to per-clip mode before any progress change arrives.
                rg_group.check(R.id.rb_0);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastSeekPosition = progress;
                // A progress of 0 is treated as 1, so a clip never drops below 100 ms and the
                // total never collapses to transitions alone.
                if (progress == 0) {
                    lastSeekPosition = 1;
                }
                // progress is counted in tenths of a second
                batchClipDuration = lastSeekPosition * 1000 / 10;
                int totalClipDuration = clipCount * batchClipDuration + lastProgress + fixedDuration;
                tv_dialog_duration_title.setText(durationBatchVideoChar + SystemUtility.getTimeMinSecFormt(totalClipDuration) + " / " + TimeUtil.formatSeconds(batchClipDuration / 1000f) + secondUnitStr);
            }
        });

        rg_group.setOnCheckedChangeListener(radioChangeListener);

        Button bt_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int totalDuration;
                boolean forceMinClipDuration = false;
                if (batchDurationMode == 0) {
                    totalDuration = clipCount * batchClipDuration + lastProgress + fixedDuration;
                } else {
                    totalDuration = 15000;
                    batchClipDuration = (totalDuration - lastProgress - fixedDuration) / clipCount;
                    // Same fallback as the radio handler; the flag tells updateBatchDuration that
                    // the per-clip value came from this fallback and not from the 15000 ms
                    // remainder.
                    if (lastProgress > 0 && batchClipDuration < 1000) {
                        batchClipDuration = 15000 / clipCount;
                        forceMinClipDuration = true;
                    }
                }
                updateBatchDuration(batchClipDuration, totalDuration, batchDurationMode, forceMinClipDuration);

                mediaDatabase.durationBatchType = batchDurationMode;
                dialog.dismiss();
            }
        });

        Button bt_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
