package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ExportState;
import com.obsavel.videoeditor.FxEffectController;
import com.obsavel.videoeditor.control.VolumeController;
import com.obsavel.videoeditor.entity.ClipListInfo;
import com.obsavel.videoeditor.entity.FxU3DEntity;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.ChangeLogDialog;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceInfo;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.FileUtil;
import engine.media.player.MediaPlayerController;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener {

    public static Context appContext;

    public static int activeClipIndex;

    public static boolean allowPreviewRefresh = true;



	private RelativeLayout rootLayout;
	private RelativeLayout previewLayout;
	private RelativeLayout editorContainer;
	private LinearLayout toolbarLayout;
	private LinearLayout bottomLayout;


	private LinearLayout bottomControls;



    private TextView editorTimeText;
    private TextView currentTimeText;
    private TextView durationText2;

	private Button bpmCountText;
	private Button actionButton;
	private Button btnDone;
	private boolean pendingRefresh;
	int currentProgress;

    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;

    private MediaPlayerController player = null;
    private FxEffectController clipIndexHelper = null;

    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private int exportQuality = 0;


    private RelativeLayout bottomPanel;

    private boolean isSeeking = false;
    int trimStartTime = 0;
    int trimEndTime = 0;
    private boolean isPreviewReady = false;



    Dialog exportDialog = null;
    SeekBar exportProgressBar = null;
    TextView exportProgressText = null;




    private LoadingDialog loadingDialog;
    private ShareDialog shareDialog;

    private CallbackManager callbackManager;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    private void shareToFacebook() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing or expired token triggers a login for publish permission. The share then
        // happens in onSuccess, and cancel or error shows the failure toast.
        if (accessToken == null || accessToken.isExpired()) {
            LoginManager instance = LoginManager.getInstance();
            instance.logInWithPublishPermissions((EditorActivity)EditorActivity.appContext, Arrays.asList("publish_actions"));
            // The callback is registered after the login call. It relies on results arriving later
            // through callbackManager.
            instance.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle(getResources().getString(R.string.app_name))
                                .setContentDescription(getResources().getString(R.string.share_facebook_content))
                                .setImageUrl(Uri.parse("http://www.share-server.example/img/share_big.png"))
                                .setContentUrl(Uri.parse("http://www.share-server.example/get"))
                                .build();

                        shareDialog.show(linkContent);
                    } else {
                        ToastUtil.showToast(R.string.share_facebook_unlock_fail);
                    }
                }

                @Override
                public void onCancel() {

                    ToastUtil.showToast(R.string.share_facebook_unlock_fail);
                }

                @Override
                public void onError(FacebookException error) {
                    ToastUtil.showToast(R.string.share_facebook_unlock_fail);
                }
            });

        } else {

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentDescription(getResources().getString(R.string.share_facebook_content))
                        .setImageUrl(Uri.parse("http://www.share-server.example/img/share_big.png"))
                        .setContentUrl(Uri.parse("http://www.share-server.example/get"))
                        .build();

                shareDialog.show(linkContent);
            } else {
                ToastUtil.showToast(R.string.share_facebook_unlock_fail);
            }
        }
    }

    private void showExportProgressDialog() {
        // Showing is skipped while a dialog is already visible, so repeated calls never stack
        // progress dialogs.
        if (exportDialog != null && exportDialog.isShowing()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View exportProgressLayout = inflater.inflate(R.layout.dialog_export,
                null);
        exportDialog = null;
        exportDialog = new ChangeLogDialog(EditorActivity.this, R.style.fade_dialog_style);
        exportDialog.setContentView(exportProgressLayout);

        exportProgressBar = (SeekBar) exportProgressLayout.findViewById(R.id.progressBar1);
        // The seek bar is used only as a display. Disabling it keeps the user from dragging the
        // export progress.
        exportProgressBar.setClickable(false);
        exportProgressBar.setEnabled(false);
        exportDialog.setCanceledOnTouchOutside(false);
        exportProgressBar.setFocusableInTouchMode(false);
        exportProgressText = (TextView) exportProgressLayout
                .findViewById(R.id.textView1);

        // Progress is a percentage from 0 to 100.
        exportProgressBar.setMax(100);
        exportProgressBar.setProgress(0);
        Button bt_dialog_ok = (Button) exportProgressLayout.findViewById(R.id.bt_dialog_ok);
        bt_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopExport();
            }
        });
        // The key event is still returned as unhandled, but setCancelable(false) below stops the
        // back key from dismissing the dialog. Stopping the export is the only effect.
        exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Releasing the back key stops the export
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        stopExport();
                    }
                }
                return false;
            }
        });
        exportDialog.setCancelable(false);
        exportDialog.show();
    }

    private void showLoadingDialog() {
        try {
            // Dialog calls are skipped once the activity is finishing, and any exception is logged
            // instead of crashing the screen.
            if (!EditorActivity.this.isFinishing()) {
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void hideLoadingDialog() {
        try {
            if (!EditorActivity.this.isFinishing()) {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


	/**
	 * The render time is in seconds and is multiplied by 1000 into milliseconds. Each audio
	 * service is first aligned to that position and play state, and only then connected or paused.
	 */
	private synchronized void syncPlayersToTime(int command)
	{
		if (audioClipService!=null)
			audioClipService.syncPosition((int) (player.getRenderTime()*1000),player.isPlaying());
		if (voiceClipService!=null)
			voiceClipService.syncPosition((int) (player.getRenderTime()*1000),player.isPlaying());
		if (fxSoundService!=null)
			fxSoundService.syncPosition((int) (player.getRenderTime()*1000),player.isPlaying());

		// Command 0 connects the services and 1 pauses them. Any other value only syncs positions.
		switch (command)
		{
			case 0:
			{
				connectServices();
				break;
			}
			case 1:
			{
				pauseServices();
                break;
			}
		}
	}

	private void openMusicActivity() {
		// Turning this off makes the next state-4 event skip the auto-restart when returning from
		// the music screen.
		allowPreviewRefresh = false;
		Intent it = new Intent(EditorActivity.appContext, MusicActivityNew.class);
		// Request code 12 is also what startActivityForResult uses, so the result handler can
		// match on it.
		it.putExtra("REQUEST_CODE", 12);
		it.putExtra("RESULT_CODE", 12);
		it.putExtra("serializableImgData", mediaDatabase);
		startActivityForResult(it, 12);
	}

    private void loadCurrentClip(int clipIndex) {
        // The clip is loaded lazily from the database only when none is cached. The clipIndex
        // argument is not consulted.
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }

    }

    private void resetPreview() {
		rebuildGlView(false);


	}


    private void enterExportState() {
        // Index 1 selects the edit mode whose interface is refreshed before the tap action runs.
        activeClipIndex = 1;
        updateEditModeUi(activeClipIndex);
        onBpmTapClick();

    }


	private void startExport() {
        LogUtil.debug("showExportDialog", "showExportDialog---44444");

        Tools.prepareExport();

        boolean isVideosMute = mediaDatabase.isVideosMute;
        int convertType = mediaDatabase.getConvertType();
        // With a convert type of -1 and a first clip whose ffVideoRate is 0, the export silently
        // does nothing. This step assumes the clip list is not empty.
        if (convertType == -1 && mediaDatabase.getClipArray().get(0).ffVideoRate == 0) {
            return;
        }

        // An existing share screen is closed unless it asked to stay alive, so only one share
        // screen runs the new export.
        if (ShareActivity.instance != null) {
            if (!ShareActivity.instance.keepAlive) {
                ShareActivity.instance.finish();
            }
        }

        // The quick path applies only to a single video clip. A camera clip qualifies only when
        // voice or sound entries exist; any other imported video qualifies as is. All other
        // projects fall through to the full export below.
        if (mediaDatabase.getClipArray().size() == 1 && mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE
                && (mediaDatabase.getCurrentClip().isCameraClip == false || (mediaDatabase.getCurrentClip().isCameraClip == true && ((mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() > 0) || (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0))))) {
            ArrayList<TextEntity> text_temp = mediaDatabase.getTextList();
            ArrayList<FxStickerEntity> sticker_temp = mediaDatabase.getStickerList();
            ArrayList<FxStickerEntity> drawsticker_temp = mediaDatabase.getDrawStickerList();
            ArrayList<FxStickerEntity> waterSticker_temp = mediaDatabase.getWaterMarkStickerList();
            FxTitleEntity title_temp = mediaDatabase.getTitleEntity();
            ClipListInfo fxThemeU3DEntity_temp = mediaDatabase.getFxThemeU3DEntity();
            ArrayList<FxU3DEntity> fxU3DEntityList_temp = mediaDatabase.getFxU3DEntityList();

            //如果是导入的视频,且支持快速高清导出,直接进入分享界面
            MediaClip tempClipTest = mediaDatabase.getClipArray().get(0);
            // Any effect, title, theme, text, sticker, drawing, watermark, filter (filterId -1
            // means none), volume control, square mode, or non-square source in videoMode 1
            // disables the quick export. Output quality must also be 1. Adding a new overlay type
            // requires a matching check here, or the quick path would drop it.
            if (!mediaDatabase.squareModeEnabled
                    && !(mediaDatabase.videoMode == 1 && tempClipTest.getWidthReal() != tempClipTest.getHeightReal()) && !mediaDatabase.isEditorClip
                    && (
                    fxThemeU3DEntity_temp == null
                            || (fxThemeU3DEntity_temp != null && fxThemeU3DEntity_temp.fxThemeId == 0)
            )
                    && (
                    title_temp == null
                            || (title_temp != null && title_temp.fxThemeId == 0)
            )
                    &&
                    (
                            fxU3DEntityList_temp == null
                                    || (fxU3DEntityList_temp != null && fxU3DEntityList_temp.size() == 0)
                    )
                    && (
                    text_temp == null
                            || (text_temp != null && text_temp.size() == 0)
            )
                    && (
                    sticker_temp == null
                            || (sticker_temp != null && sticker_temp.size() == 0)
            )
                    && (
                    drawsticker_temp == null
                            || (drawsticker_temp != null && drawsticker_temp.size() == 0)
            )
                    && !VolumeController.getInstance().isEnabled()
                    &&
                    (
                            waterSticker_temp == null
                                    || (waterSticker_temp != null && waterSticker_temp.size() == 0)
                    )
                    &&
                    (
                            tempClipTest.fxFilterEntity == null
                                    || (tempClipTest.fxFilterEntity != null && tempClipTest.fxFilterEntity.filterId == -1)
                    )

                    && mediaDatabase.getOutputQuality() == 1) {
                //如果支持快速高清导出,并且存在空闲空间,直接进入分享界面
                int selectClipIndex = 0;
                MediaClip tempMediaClip = mediaDatabase.getClipArray().get(selectClipIndex);
                long videoFileSize = FileUtil.getFileSize(tempMediaClip.path);
                // Re-encoding is budgeted at twice the source file size.
                long requestSize = 2 * videoFileSize;
                long requestFilesize = 0;
                boolean isNoNeedRecode = false;
                // The file can be used without re-encoding only when it has a non-zero
                // ffVideoRate, no sound or voice entries and unmuted video.
                if (tempMediaClip.ffVideoRate != 0
                        && (mediaDatabase.getSoundList() == null || (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() <= 0))
                        && (mediaDatabase.getVoiceList() == null || (mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() <= 0))
                        && mediaDatabase.isVideosMute == false) {
                    isNoNeedRecode = true;
                }
                if (isNoNeedRecode) {
                    requestFilesize = videoFileSize;
                } else {
                    float seg_duration = tempMediaClip.endTime - tempMediaClip.startTime;
                    // The budget is scaled by the trimmed share of the clip. For example, a 100 MB
                    // file gives a 200 MB budget, and keeping 10 s of a 40 s clip makes it 50 MB,
                    // which is 51200 KB.
                    requestFilesize = (long) (requestSize * seg_duration / tempMediaClip.duration);
                    // A zero result, for example from an empty trim, falls back to the full
                    // doubled budget so the space check is never skipped.
                    if (requestFilesize == 0) {
                        requestFilesize = requestSize;
                    }
                }
                // Free space is compared in KB, so the request is converted to KB before
                // comparing.
                long requestKbSize = requestFilesize / (1024);
                // Storage index 1 is the primary storage and 2 is the secondary. The index follows
                // VideoEditorApplication.useSecondStorage().
                int storageFreePos = 1;
                if (VideoEditorApplication.useSecondStorage()) {
                    storageFreePos = 2;
                }
                long systemFreeSize = Tools.getFreeSpaceKb(storageFreePos);
                Tools.recordSpaceInfo(systemFreeSize, requestKbSize, 0, 0, videoFileSize / (1024));
                // Without enough space and with only one card, the export is abandoned and the
                // toast shows the needed and available KB.
                if (requestKbSize > systemFreeSize) {
                    if (VideoEditorApplication.hasTwoSdCards == false) {
                        ToastUtil.showMessage("Only one sd card~" + getResources().getString(R.string.noenough_space_ex)
                                + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + requestKbSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + systemFreeSize + " KB ", -1, 5000);
                        return;
                    } else {
                        int otherStorageFreePos = 1;
                        int notEnoughSpaceInfo = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        int storageSwitchMode = 0;
                        // With two cards, the other storage is checked. The tip text and switch
                        // mode depend on which storage was current: mode 1 when moving off index
                        // 1, mode 0 otherwise.
                        if (storageFreePos == 1) {
                            otherStorageFreePos = 2;
                            storageSwitchMode = 1;
                        } else {
                            otherStorageFreePos = 1;
                            notEnoughSpaceInfo = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        }
                        long otherSystemFreeSize = Tools.getFreeSpaceKb(otherStorageFreePos);
                        // The other storage must strictly exceed the request. Equal free space is
                        // treated as not enough.
                        if (requestKbSize >= otherSystemFreeSize) {
                            ToastUtil.showMessage("Have two sd card~" + getResources().getString(R.string.noenough_space_ex)
                                    + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + requestKbSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + otherSystemFreeSize + " KB ", -1, 5000);
                            return;
                        } else {
                            //询问是否切换
                            showSwitchStorageDialog(this, notEnoughSpaceInfo, storageSwitchMode);
                        }
                    }

                }

                int sound_list_size = 0;
                // The size count reads the voice list of clip 0 after the sound list. When both
                // are present, the voice count replaces the sound count.
                if (!isNoNeedRecode) {
                    if (mediaDatabase.getSoundList() != null) {
                        sound_list_size = mediaDatabase.getSoundList().size();
                    }
                    if (mediaDatabase.getClipArray().get(0).getVoiceList() != null) {
                        sound_list_size = mediaDatabase.getClipArray().get(0).getVoiceList().size();
                    }

                    int width = mediaDatabase.getClipArray().get(0).getWidthReal();
                    int height = mediaDatabase.getClipArray().get(0).getHeightReal();
                    // Re-encoding keeps the source's real width and height as the output size.
                    mediaDatabase.setOutputWidthHeight(width, height);
                    ToastUtil.showMessage(appContext.getResources().getString(R.string.quick_export_sigle_video), -1, 5000);
                    // Export type 0 is the quick re-encode, and type 2 is the direct reuse of the
                    // file without re-encoding.
                    ExportState.setExportType(0);
                } else {
                    ExportState.setExportType(2);
                    int resolution = ((int) (tempMediaClip.ffVideoRate));
                }

                // These static flags switch the player and effects library into output mode. They
                // must be set before openShareActivity, which performs the export.
                MediaPlayerController.outputMode = true;
                MediaPlayerController.exportMode = true;
                FxConfig.quickExport = true;


                LogUtil.debug("EditorActivity", "Set MyView.outPutMode----1 = " + MediaPlayerController.outputMode);


                openShareActivity();

                return;
            }


        }

        // Type 4 marks the full export path, used whenever the quick path did not return.
        ExportState.setExportType(4);

        //根据最新mediadatabase的宽度和高度判断是是否是超大视频分辨率的视频
        boolean isTooBigVideo = false;
        HashMap<String, String> mapTemp = null;
        ArrayList<MediaClip> list = mediaDatabase.getClipArray();
        for (MediaClip clip : list) {
            if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                int widthVideoSrc = clip.getWidthReal();
                int heightVideoSrc = clip.getHeightReal();
                // Sizes are compared by total pixel count against the configured maximum area, so
                // a rotated video of the same area is not rejected. The first oversized clip stops
                // the scan.
                if (widthVideoSrc * heightVideoSrc > FxConfig.maxVideoHeight * FxConfig.maxVideoWidth) {
                    //表明信息宽是一个超大图片的视频
                    isTooBigVideo = true;
                    // The map is filled with the source size, rotation, limit and device details,
                    // but only for the oversized clip that ends the loop.
                    mapTemp = new HashMap<String, String>();
                    mapTemp.put("videowh", widthVideoSrc + "*" + heightVideoSrc);
                    mapTemp.put("rotation", clip.getVideoRotation() + "");
                    mapTemp.put("maxwh", FxConfig.maxVideoWidth + "*" + FxConfig.maxVideoHeight);

                    mapTemp.put("appver", DeviceInfo.getAppVersion(appContext));
                    mapTemp.put("os:", DeviceInfo.getOsVersion());
                    mapTemp.put("cpuname", DeviceInfo.getCpuName());
                    mapTemp.put("model", DeviceInfo.getModel());
                    mapTemp.put("androidid", DeviceInfo.getAndroidId(appContext));
                    break;
                }
            }
        }

        // An oversized video blocks the export, and only a toast is shown.
        if (isTooBigVideo) {
            //超大图片视频点击导出提示
            ToastUtil.showMessage(getResources().getString(R.string.too_big_video), -1, 1);
        } else {
            // The stored quality must be applied before the share screen starts exporting.
            MediaPlayerController.setExportQuality(exportQuality);

            openShareActivity();
        }
    }


    private boolean checkPurchase()
    {
        VideoEditorApplication.refreshProState(this);
        return false;
    }

    public void show4kBuyProDialog(){
        String positiveLbl = getString(R.string.setting_purchase);

        Dialog dialog = DialogUtil.showDialog(EditorActivity.this,getString(R.string.choose_4k_buypro_title),getString(R.string.choose_4k_buypro_content),true,false,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditorApplication.openPurchasePage(appContext, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
            }
        },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.refreshProState(EditorActivity.this);
                    }
                }
                ,
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        VideoEditorApplication.refreshProState(EditorActivity.this);


                        return false;
                    }
                }
                ,false);

        ((Button)dialog.findViewById(R.id.bt_dialog_ok)).setText(positiveLbl);

        Button cancelButton = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));




    }




    private void onPlaybackChanged(int mediaState) {
        if (clipIndexHelper !=null) {
            clipIndexHelper.setMediaState(mediaState);
        }
        if (player !=null) {
            player.setMediaState(mediaState);
        }
        if (currentClip ==null) {
            return;
        }


        // Only mediaState 4 gets past this guard, because any other value already fails the final
        // "!= 4" test. The checks for 0, 10 and 12 are covered by it. Keep the null checks here,
        // because player and clipIndexHelper are used below.
        if (player ==null || clipIndexHelper ==null || mediaState ==0
                || mediaState ==10 || mediaState ==12 || mediaState !=4)
        {
            return;
        }

        previewLayout.setVisibility(View.VISIBLE);

        if (FxConfig.autoPlayPreview) {
            // Auto-play restarts only when no seek is in progress, the preview is ready and the
            // player is idle. Playback starts, the render time is reset to 0 and the first clip is
            // selected, so the preview always restarts from the beginning.
            if (allowPreviewRefresh && !isSeeking && isPreviewReady && !player.isPlaying()) {
                player.play();
                player.setRenderTime(0);
                selectClip(0, false);
                updatePlayState(player.isPlaying(), false);
            }
            // The flag is re-armed after every state-4 event. Clearing it (as openMusicActivity
            // does) therefore suppresses exactly one auto-restart.
            allowPreviewRefresh = true;
        }

    }


    @Override
    public void onMaterialSelected(Object downloadMaterial) {
        SiteInfoBean info = (SiteInfoBean) downloadMaterial;
        String fileName = info.sFileName;
        String filePath = info.sFilePath + File.separator + fileName;
        String bakConfigPath = filePath + ".size";

        // The download length is reset to 0 before the material ID is posted as message 4.
        info.downloadLength =0;
        Bundle bundle = new Bundle();
        bundle.putString("materialID", info.materialID);

        Message msg = Message.obtain();
        msg.setData(bundle);
        msg.what = 4;
        messageHandler.sendMessage(msg);

    }


}
