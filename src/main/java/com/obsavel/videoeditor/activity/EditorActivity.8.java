package com.obsavel.videoeditor.activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.FxEffectController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.storage.PathUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.mSeekbar;
import com.obsavel.videoeditor.util.FileUtil;
import engine.media.player.MediaPlayerController;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    public static int defaultVideoWidth;
    public static int defaultVideoHeight;

    // container width 容器宽
    public static int containerHeight;
    public static int maxVideoHeight;

    public static Context appContext;

    private Button backButton;
    private Button actionButton;

    private RelativeLayout editorContainer;

    private ImageView previewImage;
    private ImageView ivZoom;

    private TextView subtitleText;


    private Button btnReset;

    private TextView durationLabel;
    private Button btnHighlight;
    private TextView durationText;

    private Button btnDone;

    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;


    private RelativeLayout rootLayout;

    private TextView hintLabel;

    private LinearLayout bottomBar; // Bottom toolbar

    private LinearLayout llEffectBar;
    private LinearLayout toolbarLayout; // Toolbar
    private LinearLayout bottomLayout;

    private RelativeLayout bottomPanel; // Bottom panel
    private RelativeLayout bottomPanel2; // Bottom panel
    private RelativeLayout dialogLayout;

    private LinearLayout bottomControls;
    private TextView editorTimeText;

    private MediaPlayerController player = null;

    private FxEffectController clipIndexHelper = null;

    private MediaDatabase mediaDatabase = null;

    private Button bpmCountText;

    private TextView currentTimeLabel;

    private float totalDuration = 0.0f;

    private int clipIndex2;

    private int lastPosition;

    private mSeekbar seekBar;

    private boolean isFromDraft = false;

    private boolean hasShownSeekTip = false;

    private boolean flagT0 = false, flagU0 = false;

    private boolean isInitialized;

    private boolean isLoading;

    private boolean isClip1080p;

    private String loadType;

    int cachedHeight=0;
    int cachedWidth=0;

    int cachedFlagE1 = 0;
    int cachedFlagF1 = 0;


    int lastBestIndex=-1;

    /**
     * Builds mediaDatabase from the launching intent. Returns true only when at least one clip was
     * added or a draft database arrived, otherwise the result of checkPurchase(). A later addClip
     * code of 6 returns false.
     */
    protected boolean handleIntentData() {

        Intent intent = getIntent();
        loadType = "image/video";
        // Opens a prepared MediaDatabase passed as a serializable extra and skips all URI parsing.
        // The extra is assumed to be present; a missing one fails on the theme call below.
        if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
                    "momentImages");
            applyThemeBackground(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }

        String action = intent.getAction();

        // An intent with no action carries no media, so it goes straight to checkPurchase().
        if (action == null) {
            return checkPurchase();
        }

        // The engine must be ready before addClip probes the files, so it is started here when
        // FxConfig.initState is still 0.
        if (FxConfig.initState == 0) {
            VideoEditorApplication videoEditorApplication = (VideoEditorApplication) getApplicationContext();
            videoEditorApplication.initEngine();

        }
        if (action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(Intent.ACTION_EDIT)) {
            boolean isMulitSupport = false;

            // Only ACTION_SEND_MULTIPLE reads EXTRA_STREAM as a list. SEND and EDIT read it as a
            // single Uri.
            if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                isMulitSupport = true;
            }
            Bundle extras = intent.getExtras();
            if (extras != null&&extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    int addResult;
                    ArrayList<Uri> sendList = new ArrayList<Uri>();
                    if (isMulitSupport) {
                        // The returned list may be null, which the size check below handles.
                        sendList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri sendUri = (Uri) extras
                                .getParcelable(Intent.EXTRA_STREAM);
                        if (sendUri != null) {
                            sendList.add(sendUri);
                        }
                    }
                    // An empty or null list falls to checkPurchase() without creating a project.
                    if (sendList != null && sendList.size() != 0) {
                        String sendPath = null;
                        String projectFolder = null;
                        // Every intent path creates a fresh project under folder type 3 and
                        // creates the directory first.
                        projectFolder = PathUtil.getFolderPath(3);

                        String projectName = VideoEditorApplication
                                .getProjectName();

                        File folder = new File(projectFolder);
                        if (!folder.exists())
                            folder.mkdirs();

                        mediaDatabase = new MediaDatabase(projectFolder, projectName);
                        for (Uri sendUri2 : sendList) {
                            sendPath = FileUtil.getPathFromStreamUri(appContext, sendUri2);
                            LogUtil.info("VIDEO EDITOR", "sendPath-->" + sendPath);
                            if (sendPath == null) {
                                if (sendUri2.toString().contains("file://"))
                                    sendPath = sendUri2.getPath();
                                if (sendPath == null) {
                                    LogUtil.error("VIDEO EDITOR",
                                            "intent.getDataString is null!222");
                                    continue;
                                }
                            }
                            addResult = mediaDatabase.addClip(sendPath, loadType, true);
                            // Failing clips show a toast and the loop moves on, so the other
                            // shared items can still load. Only code 6 ends the whole import.
                            switch (addResult) {
                                case 2: // 格式解析失败
                                    ToastUtil.showToast(R.string.unregnizeformat);
                                    continue;
                                case 3: // 格式解析失败
                                    ToastUtil.showToast(R.string.unregnizeformat);
                                    continue;
                                case 4: // clip超过规定数量
                                    ToastUtil.showToast(R.string.exceed_cliplimit,
                                            -1, 1);
                                    continue;
                                // Never matches while loadType is "image/video", so code 5 only
                                // skips the clip with no toast.
                                case 5:
                                    if ("image".equals(loadType)) {
                                        ToastUtil.showToast(
                                                R.string.add_video_format, -1,
                                                1);
                                    } else if ("video".equals(loadType)) {
                                        ToastUtil.showToast(
                                                R.string.add_video_format, -1,
                                                1);
                                    }
                                    continue;

                                case 6:
                                    show4kBuyProDialog();
                                    return false;

                            }
                        }
                        // Succeeds if any single clip was added, even when others were rejected.
                        if (mediaDatabase.getClipArray().size() > 0) {
                            return true;
                        } else {
                            return checkPurchase();
                        }
                    } else {
                        return checkPurchase();
                    }

                } catch (Exception ex) {
                    LogUtil.error("VIDEO EDITOR", ex.toString());

                }
            } else {
                // Shared plain text is not handled and ends at the "unavailable" toast below.
                if (extras != null&&extras.containsKey("android.intent.extra.TEXT")) {
                    // shared text is not handled
                } else if (intent.getData() != null
                        && intent.getData().getPath() != null) {
                    String path = FileUtil.getPathFromUri(appContext, intent.getData());
                    if (path == null)
                        return checkPurchase();
                    int addResult;
                    String projectFolder = PathUtil.getFolderPath(3);

                    String projectName = VideoEditorApplication
                            .getProjectName();

                    File folder = new File(projectFolder);
                    if (!folder.exists())
                        folder.mkdirs();

                    mediaDatabase = new MediaDatabase(projectFolder, projectName);
                    addResult = mediaDatabase.addClip(path, loadType, true);
                    // Single-file path: any code other than 0 (success) or 6 ends in
                    // checkPurchase().
                    switch (addResult) {
                        case 0: // 成功
                            return true;
                        case 1:
                            ToastUtil.showToast(R.string.too_big_video);
                            return checkPurchase();
                        case 2: // 格式解析失败
                            ToastUtil.showToast(R.string.unregnizeformat);
                            return checkPurchase();
                        case 3: // 格式解析失败
                            ToastUtil.showToast(R.string.unregnizeformat);
                            return checkPurchase();

                        case 4: // clip超过规定数量

                            ToastUtil.showToast(R.string.exceed_cliplimit,
                                    -1, 1);
                            return checkPurchase();
                        case 5:
                            if ("image".equals(loadType)) {
                                ToastUtil.showToast(R.string.add_video_format, -1,
                                        1);
                            } else if ("video".equals(loadType)) {
                                ToastUtil.showToast(R.string.add_video_format, -1,
                                        1);
                            }
                            return checkPurchase();

                        // Unlike the stream and VIEW branches, code 6 here shows no 4K dialog.
                        case 6:
                            return false;

                    }

                }

            }
            // Reached by text shares, by failures in the stream branch, and by an intent with
            // neither stream nor data.
            ToastUtil.showTextToast(getResources().getString(R.string.unvailable_video), -1, 1);
            return checkPurchase();
        }


        // Same single-clip handling as the data branch above, but code 6 does show the 4K dialog.
        if (action.equals(Intent.ACTION_VIEW)) {

            String path = FileUtil.getPathFromUri(appContext, intent.getData());
            if (path == null) {
                LogUtil.error("VIDEO EDITOR", "intent.getDataString is null!222");
                return checkPurchase();
            }

            int addResult;
            String projectFolder = PathUtil
                    .getFolderPath(3);

            String projectName = VideoEditorApplication
                    .getProjectName();

            File folder = new File(projectFolder);
            if (!folder.exists())
                folder.mkdirs();

            mediaDatabase = new MediaDatabase(projectFolder, projectName);
            addResult = mediaDatabase.addClip(path, loadType, true);
            switch (addResult) {
                case 0: // 成功
                    return true;
                case 1:
                    ToastUtil.showToast(R.string.too_big_video);
                    return checkPurchase();
                case 2: // 格式解析失败
                    ToastUtil.showToast(R.string.unregnizeformat);
                    return checkPurchase();
                case 3: // 格式解析失败
                    ToastUtil.showToast(R.string.unregnizeformat);
                    return checkPurchase();
                case 4: // clip超过规定数量
                    ToastUtil.showToast(R.string.exceed_cliplimit,
                            -1, 1);
                    return checkPurchase();
                case 5:
                    if ("image".equals(loadType)) {
                        ToastUtil.showToast(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(loadType)) {
                        ToastUtil.showToast(R.string.add_video_format, -1, 1);
                    }
                    return checkPurchase();

                case 6:
                    show4kBuyProDialog();
                    return false;

            }

        }

        // Any other action is treated as unsupported media.
        ToastUtil.showTextToast(getResources().getString(R.string.unvailable_video), -1, 1);
        return checkPurchase();
    }

    /**
     * 退回到工作区开头
     */
    public void rewindPlayback() {
        // Does nothing until the player and the controller exist and loading has finished.
        if (player == null || clipIndexHelper == null || isLoading)
            return;
        // Seeks to clip 0's trim start, not to 0, so a trimmed first clip starts at its visible
        // frame. The audio services restart at 0 in step with it.
        player.setRenderTime(0.0f);
        player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
        seekBar.setProgress(0.0f);
        if (audioClipService != null) {
            audioClipService.seekTo(0, false);
        }

        if (voiceClipService != null) {
            voiceClipService.seekTo(0, false);
        }
        if (fxSoundService != null) {
            fxSoundService.seekTo(0, false);
        }

        player.play();

        // When flagT0 is set, rendering is not started here. The flag is handed on as flagU0
        // instead.
        if (flagT0) {
            flagT0 = false;
            flagU0 = true;
        } else {
            player.startRender();
        }

        if (player.getEffectIndex() != -1)
            player.setEffectIndex(-1);
        // Total duration is read lazily from the timeline the first time it is still 0.
        if (totalDuration <= 0) {
            totalDuration = clipIndexHelper.getTimeline()
                    .getTotalDuration();
        }
        // The services are connected only if playback is not within 0.1 s of the end.
        if (player.getRenderTime() < totalDuration - 0.1f) {
            connectServices();
        }
    }

    /**
     * Returns {flagE, width, height}. Without a database or clip list it returns {0,
     * defaultVideoWidth, defaultVideoHeight}.
     */
    private int[] computeVideoSize() {
        if (mediaDatabase == null) {
            return new int[]{0, defaultVideoWidth, defaultVideoHeight};
        }

        ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
        if (mediaClips == null) {
            return new int[]{0, defaultVideoWidth, defaultVideoHeight};
        }

        int width = defaultVideoWidth;
        int height = defaultVideoHeight;

        // getClipType gives [flag, clip size list, 1080p flag], and these casts depend on that
        // order.
        Object clipTyps[] = mediaDatabase.getClipType();
        int flagE = (Integer) clipTyps[0];
        ArrayList<MediaClipBean> mcbAllList = (ArrayList<MediaClipBean>) clipTyps[1];
        isClip1080p = (Boolean) clipTyps[2];

        int videoMode = mediaDatabase.videoMode;
        // videoMode -1 means the mode is not chosen yet and is picked from flagE: 0 and 1 map to
        // 0, 2 maps to 2, 3 maps to 1.
        if (videoMode == -1) {
            switch (flagE) {
                case 0:
                    videoMode = 0;
                    break;
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
                default:
                    break;
            }
        }
        // Themes with id above 1 that do not support size 3 re-derive the mode from flagE,
        // overriding any stored choice.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase
                .getFxThemeU3DEntity().fxThemeId > 1
                && mediaDatabase
                .getIsThemeSupportSize(3) == false) {

            switch (flagE) {
                case 0:
                    videoMode = 0;
                    break;
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
                default:
                    break;
            }
        }
        // The derived mode is stored only when no theme, or a theme with id 0 or less, is applied.
        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase
                .getFxThemeU3DEntity().fxThemeId <= 0) {

            mediaDatabase.videoMode = videoMode;

        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);


        switch (videoMode) {
            case 0:
                // flagE 2 in mode 0 gives 16:9 at container width. For example, 720 gives 720x405.
                if (flagE == 2) {
                    width = containerHeight;
                    height = width * 9 / 16;
                } else {
                    // 计算视频导出宽高
                    FxConfig.keepAspectRatio = true;
                    width = cachedWidth;
                    if (mcbAllList.size() != 0) {

                        int mcmbMaxIndex = 0;
                        float mcmbMaxRatio = 0.0f;
                        float mcmbTempRatio;

                        // Picks the widest landscape clip, skipping rotated clips and clips of
                        // zero width. If none qualify, index 0 is used.
                        for (int i = 0; i < mcbAllList.size(); i++) {

                            if (mcbAllList.get(i).width == 0
                                    || mcbAllList.get(i).orientationType != 0)
                                continue;
                            mcmbTempRatio = mcbAllList.get(i).width * 1.0f
                                    / mcbAllList.get(i).height;
                            if (mcmbTempRatio > mcmbMaxRatio) {
                                mcmbMaxRatio = mcmbTempRatio;
                                mcmbMaxIndex = i;
                            }
                        }
                        int maxWidth = mcbAllList.get(mcmbMaxIndex).width;
                        int maxHeight = mcbAllList.get(mcmbMaxIndex).height;

                        lastBestIndex = -1;

                        // Height keeps that clip's ratio. For example, with width 720 and a
                        // 1920x1080 clip, height is 1080*720/1920 = 405.
                        if (maxWidth != 0)
                            height = maxHeight * width / maxWidth;
                        // Anything wider than 16:9 (ratio below 0.5625) is clamped to a 16:9
                        // height.
                        if ((float) height / width < 0.5625) {
                            height = containerHeight * 9 / 16;
                        }
                    }
                }
                break;
            // Mode 1 forces a square output at container width.
            case 1:
                width = containerHeight;

                FxConfig.keepAspectRatio = false;
                FxConfig.fixedOutputRatio = true;
                height = width;

                break;
            case 2:
                FxConfig.keepAspectRatio = true;
                height = cachedHeight;
                if (mcbAllList.size() != 0) {

                    int mcmbMaxIndex = 0;
                    float mcmbMaxRatio = 0.0f;
                    float mcmbTempRatio;

                    // Mode 2 fixes the height and takes the widest clip ratio. Clips with zero
                    // height are skipped so the division cannot fail.
                    for (int i = 0; i < mcbAllList.size(); i++) {

                        if (mcbAllList.get(i).height == 0)
                            continue;
                        mcmbTempRatio = mcbAllList.get(i).width * 1.0f
                                / mcbAllList.get(i).height;
                        if (mcmbTempRatio > mcmbMaxRatio) {
                            mcmbMaxRatio = mcmbTempRatio;
                            mcmbMaxIndex = i;
                        }
                    }
                    int maxWidth = mcbAllList.get(mcmbMaxIndex).width;
                    int maxHeight = mcbAllList.get(mcmbMaxIndex).height;

                    lastBestIndex = -1;

                    if (maxWidth != 0)
                        width = maxWidth * height / maxHeight;
                }

                break;
        }
        int currentWidth = width;
        int currentHeight = height;
        // Caps the width at containerHeight and the height at maxVideoHeight. The ratio can change
        // because each side is capped on its own.
        width = currentWidth > containerHeight ? containerHeight : currentWidth;
        height = currentHeight > maxVideoHeight ? maxVideoHeight
                : currentHeight;
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase
                .getFxThemeU3DEntity().fxThemeId > 1) {

            // Theme outputs snap to one of three shapes. Up to 10/9 gives square, or 4:3 if the
            // theme lacks size 3. Up to 14/9 gives 4:3. Anything wider gives 16:9.
            if (((float) width / (float) height) <= 1.1111111111111112) {
                if (mediaDatabase
                        .getIsThemeSupportSize(3) == false) {
                    width = containerHeight;
                    height = width * 3 / 4;
                    FxConfig.fixedOutputRatio = true;
                } else {
                    FxConfig.fixedOutputRatio = true;
                    width = containerHeight;
                    height = width;
                }
            } else if (((float) width / (float) height) <= 1.5555555555555556) {
                width = containerHeight;
                height = width * 3 / 4;
                FxConfig.fixedOutputRatio = true;
            } else {
                width = containerHeight;
                height = width * 9 / 16;
                FxConfig.fixedOutputRatio = true;
            }

        } else if (mediaDatabase.squareModeEnabled
                || mediaDatabase.videoMode == 1 || mediaDatabase
                .titleEntity == null
                || mediaDatabase.titleEntity.foldSize <= 0) {
            // Without a title fold, the sizes snap only when there are 3D effects. Otherwise the
            // capped size is kept.
            if (mediaDatabase
                    .getFxU3DEntityList().size() > 0) {
                if (((float) width / (float) height) <= 1.1111111111111112) {
                    width = containerHeight;
                    height = width;
                    FxConfig.fixedOutputRatio = true;

                } else if (((float) width / (float) height) <= 1.5555555555555556) {
                    width = containerHeight;
                    height = width * 3 / 4;
                    FxConfig.fixedOutputRatio = true;

                } else {
                    width = containerHeight;
                    height = width * 9 / 16;
                    FxConfig.fixedOutputRatio = true;
                }
            }
        } else {
            int makeWidth = width;
            int makeHeight = height;

            float ratio = (float) width / (float) height;

            // With foldSize 1, any height other than containerHeight forces a square.
            if (mediaDatabase.titleEntity.foldSize == 1
                    && containerHeight != height) {
                makeWidth = containerHeight;
                makeHeight = containerHeight;
                FxConfig.fixedOutputRatio = true;
            } else {
                if (ratio <= 1.1111111111111112) {
                    makeWidth = containerHeight;
                    makeHeight = containerHeight;
                    FxConfig.fixedOutputRatio = true;
                } else if (ratio <= 1.5555555555555556) {
                    makeWidth = containerHeight;
                    makeHeight = containerHeight * 3 / 4;
                    FxConfig.fixedOutputRatio = true;
                    // The 4:3 and 16:9 sizes need a theme folder with the suffix "4" or "16". If
                    // the folder is missing, the output falls back to square.
                    File file = new File(
                            mediaDatabase.titleEntity.themeFilePath
                                    + "4");
                    if (!file.isDirectory()) {
                        makeWidth = containerHeight;
                        makeHeight = containerHeight;
                    }
                } else {
                    makeWidth = containerHeight;
                    makeHeight = containerHeight * 9 / 16;
                    FxConfig.fixedOutputRatio = true;
                    File file = new File(
                            mediaDatabase.titleEntity.themeFilePath
                                    + "16");

                    if (!file.isDirectory()) {
                        makeWidth = containerHeight;
                        makeHeight = containerHeight;
                    }
                }
            }
            width = makeWidth;
            height = makeHeight;
        }

        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{flagE, width, height};
    }

    /**
     * Types: 0 is the initial edit state, 1 enables the edit controls, 2 is the done/confirm
     * state, and 3 leaves editing for the main panels. Case 3 falls through to default harmlessly.
     */
    private void updateEditModeUi(int type) {
        hasShownSeekTip = false;

        switch (type) {
            case 0:
                showEditLayout();
                btnReset.setBackgroundResource(R.drawable.edit_btn_reset_disable);
                durationLabel.setTextColor(getResources().getColor(
                        R.color.dialog_view_line));
                btnDone.setVisibility(View.GONE);

                bpmCountText.setVisibility(View.VISIBLE);
                bpmCountText
                        .setBackgroundResource(R.drawable.edit_btn_start_initial);
                btnHighlight.setEnabled(true);
                btnHighlight
                        .setBackgroundResource(R.drawable.edit_btn_highlight_disable);
                durationText.setTextColor(getResources().getColor(
                        R.color.dialog_view_line));
                ivZoom.setImageResource(R.drawable.edit_btn_zoom);
                previewImage.setImageResource(R.drawable.edit_btn_subtitle);
                currentTimeLabel.setTextColor(getResources().getColor(
                        R.color.white));
                subtitleText.setTextColor(
                        getResources().getColor(R.color.white));
                break;
            case 1:
                btnReset.setBackgroundResource(R.drawable.bg_btn_reset_selector);
                durationLabel.setTextColor(getResources().getColor(
                        R.color.vsc_input_text_hint_color));
                bpmCountText
                        .setBackgroundResource(R.drawable.bg_btn_slide_selector);
                btnHighlight
                        .setBackgroundResource(R.drawable.bg_btn_highlight_selector);
                durationText.setTextColor(getResources().getColor(
                        R.color.edit_highlith_text_color));
                ivZoom.setImageResource(R.drawable.edit_btn_zoom_enable);
                previewImage.setImageResource(R.drawable.edit_btn_subtitle_enable);
                currentTimeLabel.setTextColor(getResources().getColor(
                        R.color.dialog_view_line));
                subtitleText.setTextColor(getResources().getColor(
                        R.color.dialog_view_line));
                break;
            case 2:
                showEditLayout();
                btnDone.setVisibility(View.VISIBLE);
                btnDone.setEnabled(false);

                // Done and back are disabled for 500 ms so a tap carried over from the previous
                // screen cannot fire them at once.
                btnDone.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnDone.setEnabled(true);
                    }

                }, 500);
                bpmCountText.setVisibility(View.INVISIBLE);
                bpmCountText
                        .setBackgroundResource(R.drawable.edit_btn_start_initial);
                btnHighlight.setEnabled(false);
                btnHighlight
                        .setBackgroundResource(R.drawable.edit_btn_highlight_disable);
                durationText.setTextColor(getResources().getColor(
                        R.color.dialog_view_line));

                ivZoom.setImageResource(R.drawable.edit_btn_zoom);
                previewImage.setImageResource(R.drawable.edit_btn_subtitle);
                currentTimeLabel.setTextColor(getResources().getColor(
                        R.color.white));
                subtitleText.setTextColor(
                        getResources().getColor(R.color.white));
                break;
            case 3:
                dialogLayout.setVisibility(View.GONE);
                bottomPanel2.setVisibility(View.VISIBLE);
                backButton.setEnabled(false);
                backButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setEnabled(true);
                    }
                }, 500);

                editorTimeText.setVisibility(View.GONE);
                bottomControls.setVisibility(View.VISIBLE);
                editorContainer.setEnabled(true);
              hintLabel.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                llEffectBar.setVisibility(View.GONE);

                toolbarLayout.setVisibility(View.GONE);

                bottomLayout.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    /**
     * 防止高频快速刷新
     */
    private void disableButtonsBriefly(int delay) {
        // Re-enabled after the delay on uiHandler. Overlapping calls re-enable at the earliest
        // pending timeout.
        rootLayout.setEnabled(false);
        bottomBar.setEnabled(false);

        llEffectBar.setEnabled(false);

        toolbarLayout.setEnabled(false);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootLayout.setEnabled(true);
                bottomBar.setEnabled(true);
                llEffectBar.setEnabled(true);
                toolbarLayout.setEnabled(true);
            }
        }, delay);

    }

    /**
     * 播放暂停
     */
    public void togglePlayback(boolean flag, final boolean getFlag) {

        LogUtil.info("VIDEOSHOW", "$$$ click play/pause button");


        // Playback is ignored while isFromDraft is set.
        if (isFromDraft) {
            return;
        }

        if (player == null || clipIndexHelper == null || isLoading)
            return;

        // flag true resets the editing state instead of playing. getFlag is not used here.
        if (flag) {
            resetEditing();
        } else {
            player.play();
            if (flagT0) {
                flagT0 = false;
                flagU0 = true;
            } else {
                player.startRender();
            }
            if (player.getEffectIndex() != -1)
                player.setEffectIndex(-1);

            if (totalDuration <= 0) {
                totalDuration = clipIndexHelper.getTimeline()
                        .getTotalDuration();
            }
            if (player.getRenderTime() < totalDuration - 0.1f) {
                connectServices();
            }
        }

    }


    /**
     * 保存工程
     */
    public void saveProject() {
        // Saving runs off the UI thread, so mediaDatabase may still change while the draft is
        // being written.
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftManager()
                        .saveDraft(mediaDatabase);
            }

        }.start();
    }

}
