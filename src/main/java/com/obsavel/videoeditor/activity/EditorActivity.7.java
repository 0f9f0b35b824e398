package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.FxEffectController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.event.EventData;
import com.obsavel.videoeditor.event.EventListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.stats.Analytics;
import com.obsavel.videoeditor.theme.ExportSettings;
import com.obsavel.videoeditor.tool.ChangeLogDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsUtil;
import com.obsavel.videoeditor.tool.ShareStatUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.mSeekbar;
import engine.render.player.MediaPlayerController;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * 预览界面
 *
 */
public class EditorActivity extends BaseActivity
        implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    public static boolean allowPreviewRefresh = true;
    public static Context appContext;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private MediaPlayerController player = null;
    private TextView endTimeLabel;
    private TextView subtitleText;

    private Button btnReset, btnDone, playButton, backButton, bpmCountText, fullscreenButton;
    private Button batchButton, batchEditorButton;
    private Button btnHighlight;
    private TextView durationText, currentTimeText, editorTimeText, durationText2;
    private TextView exportPercentText;
    private mSeekbar seekBar;
    private RelativeLayout rootLayout, dialogLayout, canvasLayout, floatContainer, previewLayout;
    private TextView currentTimeLabel, durationLabel, hintLabel;
    public static int previousEditStatus;
    private LinearLayout bottomBar, toolbarLayout, bottomLayout, llEffectBar, bottomBar2;
    private Button actionButton;
    public static int activeClipIndex;
    private int highlightTransIndex = 3;
    private RelativeLayout bottomPanel;
    private RelativeLayout bottomPanel2;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private LinearLayout bottomControls;
    private String loadType;
    int glViewWidth;
    int glViewHeight;
    public static int screenWidth;
    public static int screenHeight;

    private FxEffectController clipIndexHelper = null;

    private RelativeLayout editorContainer;

    private MediaDatabase mediaDatabase = null;
    public static long exportStartTime;
    public static long endTime;
    private int exportQuality = 0;
    private boolean isExitConfirmed = false;
    private float renderTime = 0.0f;
    private int clipIndex = 0;
    private boolean hasShownSeekTip = false;
    private int frameCount = 0;

    private ImageView ivZoom;
    private ImageView mImageView;

    private boolean launchingOtherScreen;
    private boolean hasSeeked;
    private boolean isDragging;
    private int editMode;
    private boolean isStopped = false;

    boolean isInitialized = false;

    private boolean autoPlayFlag = false;
    private boolean autoResumeFlag = false;

    int cachedState = 0;
    private boolean hasLoaded = false;

    private class ImmediateEventListener implements EventListener {
        @Override
        public void onEvent(EventData event) {
            event.process();
        }
    }

    /**
     * Looks up every view of the editor screen and wires its listeners. Display metrics are read
     * first because the editor container is sized from screenWidth. Views are only wired when the
     * mediaDatabase and loadType fields are already set, so those must be assigned before this
     * runs.
     */
    public void initViews() {
        LogUtil.debug("TimeTag", "EditorActivity.init() begin");

        getTransparencyBitmap();

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        floatContainer = (RelativeLayout) findViewById(R.id.fm_float_container);

        dialogLayout = (RelativeLayout) findViewById(R.id.editor_container_start);

        bottomPanel2 = (RelativeLayout) findViewById(R.id.editor_container_preview);
        bottomPanel2.setVisibility(View.GONE);

        previewLayout = (RelativeLayout) findViewById(R.id.fm_title_editor);

        bottomBar2 = (LinearLayout) findViewById(R.id.ll_cover_load_images);
        bottomBar2.setOnClickListener(null);

        exportPercentText = (TextView) findViewById(R.id.loading_process);
        endTimeLabel = (TextView) findViewById(R.id.rtv_loading_tip);

        // The loading cover is shown only when the project has two or more clips. With a null
        // database, a null clip list, or a single clip it stays in the state the layout gives it.
        if (mediaDatabase != null && mediaDatabase.getClipArray() != null
                && mediaDatabase.getClipArray().size() >= 2) {
            bottomBar2.setVisibility(View.VISIBLE);
            endTimeLabel.setText(R.string.edit_image_loading);
        }

        canvasLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview);

        isInitialized = true;

        // The height is set to screenWidth, so the preview area is always square. On a 1080 px
        // wide screen it is 1080 x 1080.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);

        editorContainer = (RelativeLayout) findViewById(R.id.fm_editor);
        editorContainer.setLayoutParams(params);

        // Tapping the preview toggles play and pause. Both auto flags are cleared first so a
        // manual tap is not overridden by an automatic play or resume.
        editorContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }

                autoPlayFlag = false;
                autoResumeFlag = false;
                togglePlayback(player.isPlaying(), true);
            }
        });

        bottomControls = (LinearLayout) findViewById(R.id.ll_seekbar_time_text);

        currentTimeText = (TextView) findViewById(R.id.tx_bar_1);
        durationText2 = (TextView) findViewById(R.id.tx_bar_2);
        editorTimeText = (TextView) findViewById(R.id.bt_time_editor);

        bottomControls.setVisibility(View.GONE);

        seekBar = (mSeekbar) findViewById(R.id.editor_seekbar);
        seekBar.setTouchable(true);
        seekBar.setProgress(0f);
        seekBar.setmOnSeekBarChangeListener(new mSeekbar.OnSeekListener() {

            @Override
            public void onSeekStart(float value) {
                if (player == null) {
                    return;
                }

                // When in mode 3 (the mode btnDone switches to), the seek tip toast appears only
                // once per activity instance because hasShownSeekTip is never reset here.
                if (activeClipIndex == 3 && !hasShownSeekTip) {
                    hasShownSeekTip = true;
                    ToastUtil.showToast(
                            EditorActivity.this.getResources().getString(R.string.tips_seek_video_msg),
                            -1, 1);
                }
                isDragging = true;
                // Dragging only pauses playback, rendering and the audio services when the player
                // was playing. hasSeeked records that, so the finish handler can tell whether
                // playback had been interrupted.
                if (player.isPlaying()) {
                    hasSeeked = true;

                    player.pausePlay();

                    player.pauseRender();

                    pauseServices();

                }
            }

            @Override
            public void onSeekChanged(float value) {
                // Seek updates are not applied here; they go to uiHandler as message 5 with the
                // float position in obj. The "state" value tells the handler whether the drag is
                // still moving (1) or has ended (2).
                Message msg = new Message();

                msg.what = 5;

                Bundle bundle = new Bundle();

                bundle.putInt("state", 1); // 1: in progress 2: finished

                msg.setData(bundle);

                msg.obj = value;

                uiHandler.sendMessage(msg);
            }

            @Override
            public void onSeekFinished(float value) {

                LogUtil.debug("cxs", "OnSeekBarChange value=" + value);

                // This message is identical to the one for a moving drag except that state is 2,
                // marking the end of the seek.
                Message msg = new Message();

                msg.what = 5;

                Bundle bundle = new Bundle();

                bundle.putInt("state", 2); // 1: in progress 2: finished

                msg.setData(bundle);

                msg.obj = value;

                uiHandler.sendMessage(msg);

            }
        });

        backButton = (Button) findViewById(R.id.bt_bpm_reset_preview);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });

        batchButton = (Button) findViewById(R.id.bt_bpm_restart_preview);

        batchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled for 500 ms to absorb repeated taps. It is re-enabled even
                // when player is null, because the null check comes after the re-enable is
                // scheduled.
                batchButton.setEnabled(false);

                batchButton.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        batchButton.setEnabled(true);
                    }
                }, 500);
                if (player == null) {
                    return;
                }

                autoPlayFlag = false;
                autoResumeFlag = false;
                rewindPlayback();
            }
        });

        fullscreenButton = (Button) findViewById(R.id.bt_video_fullscreen);

        fullscreenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (player == null) {
                    return;
                }

                // While isExitConfirmed is set, taps are counted instead of acted on. The flag
                // clears on the tap after frameCount exceeds 2, so about four taps are swallowed
                // before the next one can open the fullscreen screen.
                if (isExitConfirmed) {
                    if (frameCount > 2) {
                        isExitConfirmed = false;
                    }
                    frameCount++;
                    return;
                } else {
                    frameCount = 0;
                }

                // Setting this before startActivityForResult lets the lifecycle code tell a
                // planned screen change apart from the user leaving the app.
                launchingOtherScreen = true;
                Intent intent = new Intent(EditorActivity.this, MainActivity.class);
                float privewTime = player.getRenderTime();
                intent.putExtra("editorRenderTime", privewTime);
                // The clip index comes from clipIndexHelper, not from the player. That helper must
                // already be non-null here, because only player is checked.
                int clipIndex = clipIndexHelper.getClipIndex(privewTime);
                intent.putExtra("editorClipIndex", clipIndex);
                intent.putExtra("serializableImgData", mediaDatabase);
                intent.putExtra("glWidthEditor", glViewWidth);
                intent.putExtra("glHeightEditor", glViewHeight);

                // player was already checked for null above, so only the first branch runs here.
                if (player != null) {
                    intent.putExtra("isPlaying", player.isPlaying());
                } else {
                    intent.putExtra("isPlaying", false);
                }
                startActivityForResult(intent, 15);
            }
        });

        batchEditorButton = (Button) findViewById(R.id.bt_time_batch_editor);
        // When loadType is "image" a listener is attached, but the line after this block always
        // hides the button, whatever loadType is.
        if (loadType != null && loadType.equals("image")) {
            batchEditorButton.setVisibility(View.VISIBLE);
            batchEditorButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (player == null) {
                        return;
                    }

                    if (player.isPlaying()) {
                        togglePlayback(player.isPlaying(), true);
                    }
                    showBatchDurationDialog();
                }
            });
        }
        batchEditorButton.setVisibility(View.GONE);

        playButton = (Button) findViewById(R.id.bt_video_play);

        playButton.setVisibility(View.GONE);

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }

                autoPlayFlag = false;
                autoResumeFlag = false;
                // The play button hides and stays disabled for delay_response_time so that a
                // double tap cannot toggle playback twice.
                playButton.setVisibility(View.GONE);
                playButton.setEnabled(false);
                togglePlayback(player.isPlaying(), true);
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        playButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));

            }
        });

        actionButton = (Button) findViewById(R.id.bt_watermark);

        // Both branches set the same drawable, so premium status does not change the icon.
        if (VideoEditorApplication.isPremium()) {
            actionButton.setBackgroundResource(R.drawable.ic_tapslide_watermark);
        } else {
            actionButton.setBackgroundResource(R.drawable.ic_tapslide_watermark);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentPro = new Intent(EditorActivity.this, GooglePayListActivity.class);
                startActivity(intentPro);
                Analytics.getInstance(appContext).logEvent("SUB_CLICK", "点击订阅");
            }
        });

        rootLayout = (RelativeLayout) findViewById(R.id.rl_back);
        hintLabel = (TextView) findViewById(R.id.tv_title);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bottomBar = (LinearLayout) findViewById(R.id.ll_edit_music);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMusicActivity();
            }
        });

        llEffectBar = (LinearLayout) findViewById(R.id.ll_edit_zoom);
        llEffectBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Mode 1 blocks clip editing with a tip. Any other mode opens EditorClipActivity
                // at the current render time and clip, using request code 10.
                if (activeClipIndex == 1) {

                    ToastUtil.showToast(getResources().getString(R.string.tips_after_video_editing), -1, 0);

                } else {

                    if (SettingsUtil.getEditTipFlag(appContext)) {
                        SettingsUtil.setEditTipFlag(appContext, false);
                    }

                    // This stops the preview from refreshing while the clip editor is open. Note
                    // that player is dereferenced below without a null check.
                    allowPreviewRefresh = false;

                    Intent intent = new Intent(appContext, EditorClipActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("serializableImgData", mediaDatabase);
                    float privewTime = player.getRenderTime();
                    intent.putExtra("editorRenderTime", privewTime);
                    int clipIndex = player.getClipIndex(privewTime, false);
                    intent.putExtra("editorClipIndex", clipIndex);
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtra("load_type", loadType);
                    intent.putExtra("startType", "tab_pro_edit");
                    intent.putExtras(b);
                    startActivityForResult(intent, 10);
                }

            }
        });

        toolbarLayout = (LinearLayout) findViewById(R.id.ll_edit_options);

        toolbarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ArrayList<MediaClip> mediaArray = mediaDatabase.getClipArray();

                // The filter id is read from the first clip, so this assumes the clip list is
                // non-empty. If the list is empty, get(0) throws an exception.
                int fxFilterIndex = mediaArray.get(0).fxFilterEntity.filterId;
                if (mediaArray.size() > 1) {
                    // Looks from the second clip onward for the first transition with an index
                    // above 1. If none is found, highlightTransIndex keeps its earlier value,
                    // which starts at 3.
                    for (int i = 1; i < mediaArray.size(); i++) {
                        FxTransEntityNew tempTrans = mediaArray.get(i).fxTransEntityNew;
                        if (tempTrans != null && tempTrans.index > 1) {
                            highlightTransIndex = tempTrans.index;
                            break;
                        }
                    }
                }

                Intent intent = new Intent(appContext, OptionsSettingActivity.class);
                intent.putExtra("transId", highlightTransIndex);
                intent.putExtra("filterId", fxFilterIndex);
                startActivityForResult(intent, 18);
            }
        });

        bottomLayout = (LinearLayout) findViewById(R.id.ll_edit_subtitle);

        bottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (activeClipIndex == 1) {

                    ToastUtil.showToast(getResources().getString(R.string.tips_after_video_editing), -1, 0);

                } else {

                    if (SettingsUtil.getEditTipFlag(appContext)) {
                        SettingsUtil.setEditTipFlag(appContext, false);
                    }

                    launchingOtherScreen = true;
                    allowPreviewRefresh = false;
                    Intent intent = new Intent(appContext, EditorClipTextActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("serializableImgData", mediaDatabase);
                    // The text editor gets both the project and the player's effect database, and
                    // is told the current mode, under request code 19.
                    b.putSerializable("fxMediaDatabase", player.getFxMediaDatabase());
                    renderTime = player.getRenderTime();
                    clipIndex = player.getClipIndex(renderTime, false);
                    intent.putExtra("editorRenderTime", renderTime);
                    intent.putExtra("editorClipIndex", clipIndex);
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtra("load_type", loadType);
                    intent.putExtra("startType", "tab_pro_edit");
                    intent.putExtra("current_edit_status", activeClipIndex);
                    intent.putExtras(b);
                    startActivityForResult(intent, 19);

                }

            }
        });

        durationLabel = (TextView) findViewById(R.id.tv_bpm_reset);

        btnReset = (Button) findViewById(R.id.bt_bpm_reset);
        btnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reset is refused in mode 0, asks for confirmation in mode 2, and in every other
                // mode resets clip durations straight away.
                if (activeClipIndex == 0) {

                    ToastUtil.showToast(getResources().getString(R.string.tips_un_use_reset), -1, 0);

                } else if (activeClipIndex == 2) {
                    showResetDialog();
                } else {
                    resetClipDurations();
                }
            }
        });

        durationText = (TextView) findViewById(R.id.tv_bpm_highlight);

        btnHighlight = (Button) findViewById(R.id.bt_bpm_highlight);

        initBpmHighlight();

        btnHighlight.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The action fires on ACTION_DOWN rather than on click, for an immediate response.
                // Returning false leaves the event for the button's normal handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN)

                    onBpmHighlightClick();

                return false;
            }
        });

        bpmCountText = (Button) findViewById(R.id.bt_bpm_tap);
        bpmCountText.setText(R.string.guide_start);

        bpmCountText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    enterExportState();
                return false;
            }
        });

        ivZoom = (ImageView) findViewById(R.id.zoom_icon);

        mImageView = (ImageView) findViewById(R.id.subtitle_icon);

        currentTimeLabel = (TextView) findViewById(R.id.zoom_text);
        subtitleText = (TextView) findViewById(R.id.subtitle_text);

        btnDone = (Button) findViewById(R.id.bt_bpm_preview);

        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }

                // The current mode is saved in previousEditStatus before switching to mode 3, so
                // the previous mode can be restored later.
                previousEditStatus = activeClipIndex;
                activeClipIndex = 3;

                updateEditModeUi(3);

                autoPlayFlag = false;
                autoResumeFlag = false;
                rewindPlayback();
            }
        });

        bottomPanel = (RelativeLayout) findViewById(R.id.rl_next);

        ImageView editorExport = (ImageView) findViewById(R.id.iv_editor_export);
        bottomPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // exportStartTime is taken before the guard checks, so it is updated even when the
                // tap returns early.
                exportStartTime = System.currentTimeMillis();
                if (player == null) {
                    return;
                }

                if (mediaDatabase == null) {
                    return;
                }

                // Returns early when isRapidClick() reports a rapid tap, so a repeated tap does
                // not start a second export.
                if (isRapidClick()) {
                    return;
                }

                if (player.isPlaying()) {
                    togglePlayback(player.isPlaying(), true);
                }

                // 条件：没有内购标识，而且当前主题为fb
                if ((mediaDatabase.getFxThemeU3DEntity() != null
                        && mediaDatabase.getFxThemeU3DEntity().fxThemeId == ExportSettings.getThemeId(2))
                        && (!AppSettings.isShareUnlocked(appContext) && !VideoEditorApplication.hasPurchase())) {

                    View dialogView = LayoutInflater.from(appContext)
                            .inflate(R.layout.dialog_facebook_share, null);

                    final Dialog dialog = new ChangeLogDialog(appContext, R.style.fade_dialog_style);
                    dialog.setContentView(dialogView);

                    LinearLayout share2Facebook = (LinearLayout) dialog.findViewById(R.id.ll_share_facebook);
                    share2Facebook.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            shareToFacebook();
                        }
                    });
                    dialog.show();
                } else {

                    // The result of hasAudio() is not used here.
                    mediaDatabase.hasAudio();

                    exportQuality = SettingsUtil.getExportQuality(appContext, 0);

                    // The project is saved before startExport, so the export works from the saved
                    // state.
                    saveProject();

                    LogUtil.debug("showExportDialog", "showExportDialog---77777");
                    startExport();

                    endTime = System.currentTimeMillis();
                    LogUtil.info("test", "========t2-t1=" + (endTime - exportStartTime));
                }

            }
        });

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // Only a successful share sets the unlock flag. An error and a cancel both show the same
        // failure toast and leave export locked.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                // 解锁当前主题
                ShareStatUtil.showIconToast(R.drawable.ic_theme_unlock, R.string.share_facebook_unlocked, 17, 1);
                AppSettings.setShareUnlocked(appContext, true);
            }

            @Override
            public void onError(FacebookException error) {
                ToastUtil.showToastRes(R.string.share_facebook_unlock_fail);
            }

            @Override
            public void onCancel() {
                ToastUtil.showToastRes(R.string.share_facebook_unlock_fail);
            }
        });

        LogUtil.debug("TimeTag", "EditorActivity.init() end");
    }
}
