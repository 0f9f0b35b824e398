/*
 * Runs a full-screen export of one MediaDatabase project and then sends the result to a share
 * screen or another app. onCreate reads the project and options from the intent, fits the editor's
 * preview size to the display and derives the export size. The first window focus starts the
 * engine through ExportMessages.start with exportHandler, and that handler processes message codes
 * for preparation, progress, abort, end and error on the main thread. The end message either
 * deletes the partial file and reopens the editor, or records the output, reports analytics and
 * routes it by shareChannel. Global export flags in MediaPlayerController, EditorConfig and
 * FxConfig are cleared at the end and again in onDestroy. Cancel needs two presses within two
 * seconds, while Home and the backstage button just show the home screen and leave the activity
 * alive.
 */
package com.obsavel.videoeditor.activity;

import app.common.AppPreferences;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.tapslide.R;
import com.obsavel.libenjoyvideoeditor.EnVideoExport;
import com.obsavel.videoeditor.ExportState;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.utils.NativeAdsAddUtils;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;
import com.obsavel.libenjoyvideoeditor.util.SingleMediaScanner;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MainActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MyStudioActivity;
import com.obsavel.videoeditor.export.ExportMessages;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.support.FxSoundHelper;
import com.obsavel.videoeditor.support.FxThemeHelper;
import app.common.Logger;
import com.obsavel.videoeditor.tool.MeipaiHelper;
import app.common.ToastUtil;
import app.common.DeviceUtil2;
import com.obsavel.libenjoyvideoeditor.util.DeviceUtil;
import app.common.DialogUtils;
import com.obsavel.videoeditor.util.HomeKeyMonitor;
import com.obsavel.videoeditor.util.ScreenStateMonitor;

import app.common.FileHelper;
import app.common.StoragePaths;
import engine.media.player.MediaPlayerController;
import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.VideoEncoder;
import render.EditorConfig;
import render.RenderConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.player.VideoMuxer;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData;

/**
 * Each instance runs at most one export, because startExport creates exporter only while it is
 * null. exportHandler is built together with the activity, so its messages are handled on the
 * thread that created it, the main thread. The static instance points at the newest activity and
 * nothing in this class resets it.
 */
public class FullScreenExportActivity extends BaseActivity {

    /**
     * Assigned in onCreate to the newest instance and not cleared in onDestroy.
     */
    public static FullScreenExportActivity instance = null;
    private String logTag = "FullScreenExportActivity";

    private RelativeLayout glContainer;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView tipsText;
    private Button cancelButton;
    private Button backstageButton;

    private ImageView animationView;
    private AnimationDrawable animationDrawable;

    private PackageManager mPackageManager;

    /**
     * glWidth and glHeight start as the editor's preview size from the intent and are rescaled in
     * onCreate to fit the display. glExportWidth and glExportHeight are derived from them and
     * given to the engine through EnFxManager.setGlViewWH and ExportMessages.start.
     */
    private int glWidth;
    private int glHeight;
    private int glExportWidth;
    private int glExportHeight;
    private int screenWidth;
    private int screenHeight;

    /**
     * Stepped by message 1000 every five seconds and wrapped so it runs through 1 to
     * contextTexts.length, as traced at case 1000.
     */
    private int textIndex = 0;
    private String[] contextTexts;
    private EnVideoExport exporter = null;
    private MediaDatabase mediaDatabase = null;
    private Context appContext = null;
    /**
     * Set by initViews and consumed by the first onWindowFocusChanged(true), so the export begins
     * once, on the first focus gain after the views exist.
     */
    private boolean needsInit = false;

    private ExportNotifier exportNotification = null;
    /**
     * Marks the run as cancelled. Message 24 reads it to choose the cancel branch (delete the
     * output, reopen the editor) over the success branch, and resets it to false there.
     */
    private boolean exportCancelled = false;
    /**
     * True from engine creation until the end message. While it is false, progress messages (22)
     * are dropped, so updates that arrive after the end do not move the bar.
     */
    private boolean exporting = false;
    /**
     * Stage number last reported by message 22. Values 0 and 1 each select a progress mapping, a
     * notification tip and an abort call in cancelExport, while any other value leaves progress
     * unscaled and makes cancel only set flags.
     */
    private int exportState = 0;
    /**
     * Quality level from the extra "exportvideoquality", default 1. In onCreate levels 2 and 3 use
     * FxConfig.videoOutputWidth as the size limit and every other level picks a limit by aspect
     * ratio. The value is also passed to the engine and to ShareResultActivity.
     */
    private int exportQuality = 1;
    /**
     * True for two seconds after the first cancel press, and a second press inside that time
     * performs the cancel. It is written from a background thread in cancelExport.
     */
    private boolean cancelArmed = false;
    private boolean screenOn = true;
    private boolean focusChecked = false;
    private boolean windowFocused = true;
    private int exportStep = 0;
    private int exportRetry = 0;

    private boolean isSharing = false;
    /**
     * Share target from the intent, default 0. After a successful export, 0 opens ShareActivity.
     * Any other value runs onExportSucceeded and then the branch for that value in message 24, and
     * a value with no branch does nothing further.
     */
    private int shareChannel = 0;
    /**
     * Parsed from the string extra "exporttype"; it stays -1 when the extra is absent and is
     * forwarded unchanged to ShareResultActivity.
     */
    private int exportType = -1;
    private String editorType = "";
    private HomeKeyMonitor homeMonitor;
    String instagramUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsappUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

    /**
     * exportName and exportOrdinal come from the intent. After a success, whether the name is
     * non-empty, together with the ordinal, is passed to addExportedVideo.
     */
    private String exportName = "";
    private int exportOrdinal = 0;
    boolean destroyed = false;

    private ScreenStateMonitor screenMonitor;
    /**
     * 导出完成后是否待跳转分享结果页
     **/
    private boolean shareResultPending = false;

    /**
     * 导出完成后的视频路径
     */
    private String outputPath;

    /**
     * Screen-bright wake lock, held from onResume to onPause. onPause nulls the field, so each
     * resume builds and acquires a new lock, while FLAG_KEEP_SCREEN_ON set in onCreate also keeps
     * this window's screen on.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Reads the project and every option from the intent and computes the preview and export
     * sizes, but does not start the export, which waits for the first window focus. setContentView
     * and initViews come after the size math because initViews sends glExportWidth and
     * glExportHeight to EnFxManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate begin");

        super.onCreate(savedInstanceState);
        appContext = this;
        instance = this;
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mPackageManager = getPackageManager();

        Intent intent = getIntent();
        // The project comes from "serializableImgData", while reportExportAnalytics reads a second
        // copy from "date". If this extra is missing, mediaDatabase stays null, and the draft
        // marking in message 24 checks for that before touching it.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");

        exportQuality = getIntent().getIntExtra("exportvideoquality", 1);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // screenWidth and screenHeight start as the display's current pixels. The landscape branch
        // may swap them, and the swapped values are what the hardware-encoder error report sends
        // as screenWH.
        screenHeight = dm.heightPixels;
        // The preview size defaults to the display size when the editor sends none. Both values
        // must be positive, since the integer fitting below divides by glWidth and glHeight.
        glWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glHeight = intent.getIntExtra("glViewHeight", screenHeight);
        shareChannel = intent.getIntExtra("shareChannel", 0);
        exportName = intent.getStringExtra("name");
        exportOrdinal = intent.getIntExtra("ordinal", 0);
        String exportTypeStr = intent.getStringExtra("exporttype");
        // Integer.valueOf throws NumberFormatException for a non-numeric string, so the extra must
        // hold digits or be omitted.
        if (exportTypeStr != null) {
            exportType = Integer.valueOf(exportTypeStr);
        }
        editorType = intent.getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }

        // Only a strictly wider preview counts as landscape, so a square one (width equal to
        // height) takes the portrait branch.
        boolean isLandVideo = false;
        if (glWidth > glHeight) {
            isLandVideo = true;
        }
        boolean fixWidth = false;

        // For landscape, pcWH is width over height, so 1920x1080 gives about 1.78. Levels 2 and 3
        // take FxConfig.videoOutputWidth, and otherwise the ratio picks one of three FxConfig
        // sizes with band edges 1.3 and 1.7, where exactly 1.3 lands in the middle band and
        // exactly 1.7 in the wide one.
        if (isLandVideo) {
            float pcWH = glWidth * 1.0f / glHeight;
            int maxEditW = FxConfig.videoOutputWidth;
            if (exportQuality == 2 || exportQuality == 3) {
                maxEditW = FxConfig.videoOutputWidth;
            } else {
                if (pcWH < 1.3f) {
                    maxEditW = FxConfig.outputSizeForRatioBelow13;
                } else if (pcWH < 1.7f) {
                    maxEditW = FxConfig.outputSizeForRatioBelow17;
                } else {
                    maxEditW = FxConfig.outputSizeForWideRatio;
                }
            }

            // The limit is scaled by the ratio and both numbers are rounded down to multiples of
            // 8, for example 1007 becomes 1000. Only maxEditH is read afterwards, to decide
            // whether the display's sides are swapped before fitting.
            int maxEditH = (int) (maxEditW * pcWH);
            maxEditH = maxEditH / 8 * 8;
            maxEditW = maxEditW / 8 * 8;
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // When the scaled limit is larger than the display's current width, the display sides
            // are swapped and the preview is fitted inside. On a 1080x2340 display with a
            // 1920x1080 preview, the display becomes 2340x1080, and 1080*2340/1920 = 1316 exceeds
            // 1080, so the height is pinned: 1920*1080/1080 = 1920 by 1080, and isLandVideo stays
            // true.
            if (maxEditH > screenWidth) {
                screenWidth = dm.heightPixels;
                screenHeight = dm.widthPixels;
                if ((glHeight * screenWidth / glWidth) > screenHeight) {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                } else {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                }
            } else {
                if ((glWidth * screenHeight / glHeight) > screenWidth) {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                    isLandVideo = false;
                    fixWidth = true;
                } else {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                    isLandVideo = false;
                    fixWidth = true;
                }
            }
        } else {
            // Portrait: pcWH is height over width and the preview is fitted to the display without
            // any swap. For 720x1280 on 1080x2340, 720*2340/1280 = 1316 exceeds 1080, so glHeight
            // = 1280*1080/720 = 1920 and glWidth = 1080.
            float pcWH = glHeight * 1.0f / glWidth;
            int maxEditH = FxConfig.videoOutputWidth;
            if (exportQuality == 2 || exportQuality == 3) {
                maxEditH = FxConfig.videoOutputWidth;
            } else {
                if (pcWH < 1.3f) {
                    maxEditH = FxConfig.outputSizeForRatioBelow13;
                } else if (pcWH < 1.7f) {
                    maxEditH = FxConfig.outputSizeForRatioBelow17;
                } else {
                    maxEditH = FxConfig.outputSizeForWideRatio;
                }
            }
            int maxEditW = (int) (maxEditH * pcWH);
            maxEditW = maxEditW / 8;
            maxEditH = maxEditH / 8;
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            if ((glWidth * screenHeight / glHeight) > screenWidth) {
                glHeight = glHeight * screenWidth / glWidth;
                glWidth = screenWidth;
            } else {
                glWidth = glWidth * screenHeight / glHeight;
                glHeight = screenHeight;
            }
        }
        Logger.debug(logTag, "onCreate formatExportSize befor glWidth:" + glWidth + " glHeight:" + glHeight);
        // Sizes within 16 pixels of 720x1280 or 1080x1920, in either orientation, are snapped to
        // those exact values. For example 1076x1912 becomes 1080x1920, while 1060x1920 is 20
        // pixels off in width and stays as computed.
        if (Math.abs(glWidth - 720) <= 16 && Math.abs(glHeight - 1280) <= 16) {
            glWidth = 720;
            glHeight = 1280;
        } else if (Math.abs(glHeight - 720) <= 16 && Math.abs(glWidth - 1280) <= 16) {
            glWidth = 1280;
            glHeight = 720;
        }

        if (Math.abs(glWidth - 1080) <= 16 && Math.abs(glHeight - 1920) <= 16) {
            glWidth = 1080;
            glHeight = 1920;
        } else if (Math.abs(glHeight - 1080) <= 16 && Math.abs(glWidth - 1920) <= 16) {
            glWidth = 1920;
            glHeight = 1080;
        }
        Logger.debug(logTag, "onCreate formatExportSize after glWidth:" + glWidth + " glHeight:" + glHeight);

        // A landscape result exports with the long side as width, then glWidth and glHeight are
        // swapped into portrait order, so 1920x1080 exports at 1920x1080 while the gl fields
        // become 1080x1920. fixWidth also exports long side first, as 1080x607 in the earlier
        // example, and plain portrait exports the short side as width, so 1080x1920 stays 1080
        // wide and 1920 high.
        if (isLandVideo) {
            glExportWidth = Math.max(glWidth, glHeight);
            glExportHeight = Math.min(glWidth, glHeight);
            glWidth = glExportHeight;
            glHeight = glExportWidth;
        } else {
            if (fixWidth) {
                glExportWidth = Math.max(glWidth, glHeight);
                glExportHeight = Math.min(glWidth, glHeight);
            } else {
                glExportHeight = Math.max(glWidth, glHeight);
                glExportWidth = Math.min(glWidth, glHeight);
            }
        }

        // The layout must exist before initViews looks up views by id. The home and screen
        // monitors set up next are stopped in onDestroy.
        setContentView(R.layout.activity_fullscreen_export);

        initViews();
        initHomeKeyMonitor();
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.setScreenStateListener(new ScreenListener());
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it goes through the two-press cancel.
        cancelExport();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.debug(logTag, "onWindowFocusChanged begin  hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        // Every focus change is recorded. Losing focus returns before needsInit is checked, so a
        // start that is still pending waits for the next gain of focus.
        windowFocused = hasFocus;
        if (hasFocus == false) {
            Logger.debug(logTag, "onWindowFocusChanged-wh hasFocus == false");
            return;
        }

        // needsInit is cleared before startExport, and startExport does nothing once exporter
        // exists, so a later focus gain cannot start a second export.
        if (needsInit) {
            needsInit = false;
            showExportInfoTip();
            updateProgress(0);
            startExport();
            Logger.debug(logTag, "onWindowFocusChanged glWidth:" + glWidth + " glHeight:"
                    + glHeight + " glExportWidth:" + glExportWidth + " glExportHeight:" + glExportHeight);
        }
        focusChecked = false;
    }

    /**
     * Binds the progress bar, buttons and tips, passes the export size to EnFxManager, adds the ad
     * view, loads the tip strings and starts the five-second polling. It reads glExportWidth and
     * glExportHeight, so it must run after onCreate has computed them.
     */
    private void initViews() {
        glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        needsInit = true;
        // The engine's export (EnVideoExport) builds its own view at the export size.
        EnFxManager.INSTANCE.setGlViewWH(glExportWidth, glExportHeight);

        exportLayout = (RelativeLayout) findViewById(R.id.fm_export);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar_circular);
        // The bar and its label start at 0 and afterwards are always set together through
        // updateProgress.
        progressBar.setProgress(0);
        progressText = (TextView) findViewById(R.id.ProgressBar_circular_text);
        progressText.setText("0" + "%");
        tipsText = (TextView) findViewById(R.id.tv_export_tips);
        cancelButton = (Button) findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) findViewById(R.id.bt_export_backstage);
        // One listener drives the cancel button, and it uses the same two-press rule as Back.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelExport();
            }
        };
        cancelButton.setOnClickListener(listener);

        // The backstage button does not cancel; it only shows the home screen through goToHome and
        // leaves this activity running.
        backstageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToHome();
            }
        });

        NativeAdsAddUtils.INSTANCE.addAdmobFullScreenExportActivity(this, (RelativeLayout) findViewById(R.id.rl_ad_container));

        contextTexts = getResources().getStringArray(R.array.text_full_context);
        // Polling starts before the export begins, and its messages keep coming until onDestroy
        // removes the handler's callbacks.
        startProgressPolling();

        animationView = (ImageView) findViewById(R.id.iv_main_animation);
        // The ImageView's drawable is cast to AnimationDrawable, so the layout must give it one.
        // The null check stops a second call from starting another animation.
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) animationView.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    protected void onRestart() {
        Logger.debug(logTag, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Logger.debug(logTag, "onStart begin");
        super.onStart();
    }

    @Override
    protected void onPause() {
        Logger.debug(logTag, "onPause begin");
        // Releasing and nulling here lets onResume acquire a fresh lock each time the screen
        // returns.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debug(logTag, "onResume begin");
        super.onResume();
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakeLock.acquire();
        }

        //如果分享返回弹框待显示，显示弹框
        if (shareResultPending) {
            // After a share branch opens another app, this activity stays alive with
            // shareResultPending set. Returning resumes it and this block opens
            // ShareResultActivity, clearing the flag first so that a later resume does not open it
            // again.
            shareResultPending = false;
            Intent intent = new Intent();
            intent.setClass(appContext, ShareResultActivity.class);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", outputPath);
            intent.putExtra("trimOrCompress", false);
            intent.putExtra("exporttype", exportType);
            intent.putExtra("editorType", editorType);
            intent.putExtra("date", mediaDatabase);
            intent.putExtra("exportvideoquality", exportQuality);
            appContext.startActivity(intent);
            ((Activity) appContext).finish();
            ExportState.outputPath = null;
        }
    }

    @Override
    protected void onStop() {
        Logger.debug(logTag, "onStop begin");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(logTag, "onDestroy begin");
        destroyed = false;

        // These global flags are cleared both here and in message 24, so they also drop when the
        // activity is destroyed before the export ends.
        MediaPlayerController.outPutPending = false;
        MediaPlayerController.outPutMode = false;
        EditorConfig.isExporting = false;
        Logger.debug(logTag, "Set MyView.outPutMode----6 = " + MediaPlayerController.outPutMode);
        // Removes the polling runnable and every queued message on exportHandler, so no timer tick
        // or export message that is already queued runs after this.
        exportHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        homeMonitor.stop();

        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }

        screenMonitor.stop();

        // When the current output width is 1080 and both backup fields are non-zero, the backed-up
        // size is restored and the backups are zeroed so this runs once. For example backups of
        // 720 and 1280 bring the output size back to 720x1280.
        if (FxConfig.videoOutputWidth == 1080 && FxConfig.videoOutputWidthBak != 0 && FxConfig.videoOutputHeightBak != 0) {
            FxConfig.videoOutputWidth = FxConfig.videoOutputWidthBak;
            FxConfig.videoOutputHeight = FxConfig.videoOutputHeightBak;
            FxConfig.videoOutputWidthBak = 0;
            FxConfig.videoOutputHeightBak = 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(logTag, "onConfigurationChanged begin");

        super.onConfigurationChanged(newConfig);
    }

    private void showExportInfoTip() {
        // The export-detail switch is shown only in debug mode. Its label names the action a tap
        // will take, which is the opposite of the stored setting.
        if (EditorConfig.isDebugMode(appContext)) {
            final RelativeLayout rl_show_exportinfo_tip = (RelativeLayout) findViewById(R.id.rl_show_exportinfo_tip);
            final TextView tv_show_exportinfo_tip = (TextView) findViewById(R.id.tv_show_exportinfo_tip);

            if (FxConfig.isShowExportInfo(appContext)) {
                tv_show_exportinfo_tip.setText("关闭导出详情");
            } else {
                tv_show_exportinfo_tip.setText("打开导出详情");
            }
            rl_show_exportinfo_tip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    boolean isShow = FxConfig.isShowExportInfo(appContext);

                    if (isShow) {
                        tv_show_exportinfo_tip.setText("打开导出详情");
                    } else {
                        tv_show_exportinfo_tip.setText("关闭导出详情");
                    }
                    // The label was updated from the old value first, then the stored preference
                    // is flipped, so label and setting stay matched.
                    FxConfig.setShowExportInfo(appContext, !isShow);

                }
            });
            rl_show_exportinfo_tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The value is shown as given, with no clamping, so the mapping in message 22 decides what the
     * user sees.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    /**
     * 开始导出
     */
    private void startExport() {
        // The engine is created only once. A repeat call, such as a second focus, does nothing.
        if (exporter == null) {
            // exporting must become true here, or message 22 would drop every progress update.
            exporter = ExportMessages.start(this, mediaDatabase, glExportWidth, glExportHeight, exportQuality, exportHandler);
            exporting = true;
        }
    }

    /**
     * 取消导出，两秒内连按两次才生效
     */
    private void cancelExport() {
        // The first press only arms the cancel and shows a tip. A press while armed finishes
        // MyStudioActivity if it is open, aborts the stage named by exportState, and sets
        // exportCancelled so that the end message takes the cancel branch.
        if (cancelArmed) {
            if (MyStudioActivity.instance != null) {
                MyStudioActivity.instance.finish();
            }
            // The abort depends on the current stage. State 1 aborts the native transcode or mux,
            // state 0 stops the engine's export. Any other state only sets the flags.
            if (1 == exportState) {
                Logger.debug("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportState == 0) {
                Logger.debug("JNIMsg", "VideoEncoder.AbortEncode called");
                exporter.stopExportVideo();
            }
            exportCancelled = true;
            MobclickAgent.onEvent(appContext, "OUTPUT_STOP_EXPORTING");
        } else {
            ToastUtil.showMessage(appContext.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);
            // Each first press starts a thread that sets cancelArmed, sleeps 2000 ms and clears it
            // again, so a second press inside those two seconds sees true.
            new Thread() {
                @Override
                public void run() {
                    cancelArmed = true;
                    try {
                        Thread.sleep(2000L);
                        cancelArmed = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private RelativeLayout exportLayout;

    /**
     * Created on the thread that builds the activity, so each case below may update views. Cases:
     * 21 prepared, 22 progress, 23 abort, 24 end, -1 error, 1000 timer tick.
     */
    @SuppressLint("HandlerLeak")
    final Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by startExport once the engine is created. It shows the progress layout.
                case 21: // 导出准备完成
                    exportLayout.setVisibility(View.VISIBLE);

                    MobclickAgent.onEvent(appContext, "FG_EXPORT_PREPARED");
                    break;
                case 22: // FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS
                    // Drops progress once the run has ended or before it started, so a late update
                    // cannot overwrite the final state.
                    if (exporting == false) {
                        break;
                    }
                    Bundle bundle = msg.getData();
                    exportState = bundle.getInt("state");
                    int progress = bundle.getInt("progress");
                    Logger.debug(logTag, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);
                    // Each stage's 0-100 progress is mapped onto one bar. With rate 0.8, stage 0
                    // at 50 shows (int)(50*0.8) = 40, and stage 1 at 0 shows 80 and climbs from
                    // there. With muxTranscodeEnabled the split is 95 to 5, and other stage
                    // numbers show progress unscaled.
                    float rate = 0.8f;
                    if (FxConfig.muxTranscodeEnabled) {
                        rate = 0.95f;
                    }
                    Logger.debug(logTag, "FullScreenExportActivity rate:" + rate);
                    if (1 == exportState) {
                        progress = (int) (progress * (1 - rate)) + (int) (100 * rate);
                    } else if (exportState == 0) {
                        progress = (int) (progress * rate);
                    }

                    updateProgress(progress);

                    Logger.debug(null, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);

                    // A notification mirrors the bar during background or hardware-encoder
                    // exports, with a tip chosen by stage. In other runs no notifier is created by
                    // this case.
                    if (FxConfig.backgroundExport || RenderConfig.isUseHwEncoder) {
                        ExportNotifyBean notifyBean = new ExportNotifyBean();
                        notifyBean.title = getResources().getString(R.string.app_name);
                        notifyBean.progress = progress;
                        notifyBean.speedStr = "";
                        notifyBean.exportInfo = "";

                        if (1 == exportState) {
                            notifyBean.tip = getString(R.string.export_output_muxer_tip);
                        } else if (exportState == 0) {
                            notifyBean.tip = appContext.getString(R.string.export_output_title);
                        }

                        // The notifier is created on first use and also stored in
                        // VideoEditorApplication.exportNotification, where other code can reach
                        // the same instance.
                        if (exportNotification == null) {
                            exportNotification = new ExportNotifier(appContext);
                            VideoEditorApplication.exportNotification = exportNotification;
                        }
                        exportNotification.showNotification(notifyBean, false);

                    }

                    break;

                case 23: // FX_STATE_VIDEO_EXPORT_ABORT

                    // Called with a null bean and true on abort, unlike the progress calls, which
                    // pass a bean and false.
                    if (exportNotification != null) {
                        exportNotification.showNotification(null, true);
                    }

                    exportCancelled = true;

                    // The abort case does no cleanup itself. It sets the flag and queues 24, so a
                    // cancelled run and a finished run share one end path.
                    exportHandler.sendEmptyMessage(24);

                    break;

                // End of export. The draft is marked first, then the encoder buffer is released on
                // both paths, then either the cancel branch returns to the editor or the success
                // branch records the output and routes it by shareChannel.
                case 24:

                    // The draft is only marked once, while it is still 0. After that it is -1 for
                    // cancelled or 1 for succeeded, and it is saved on a worker thread.
                    if (exportCancelled) {
                        //导出被取消
                        if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                            mediaDatabase.isDraftExportSuccessful = -1;
                            saveDraftInBackground();
                        }
                    } else {
                        //导出成功
                        if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                            mediaDatabase.isDraftExportSuccessful = 1;
                            saveDraftInBackground();
                        }
                    }

                    // The engine's export restores its codec flags and releases its view itself.
                    VideoEncoder.ReleaseEncodingBuffer();

                    if (exportCancelled) {
                        // The partial output is deleted by ExportState.outputPath, which must
                        // still be set here because new File(null) throws NullPointerException.
                        FileHelper.deleteFile(new File(ExportState.outputPath));
                        exportCancelled = false;
                        Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.backgroundExport = false;
                        MediaPlayerController.outPutMode = false;
                        MediaPlayerController.outPutPending = false;
                        EditorConfig.isExporting = false;
                        Logger.debug(logTag, "Set MyView.outPutMode----7 = " + MediaPlayerController.outPutMode);

                        exporting = false;

                        // 返回编辑页
                        Intent intent = new Intent(FullScreenExportActivity.this,
                                EditorActivity.class);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("draftboxentity", VideoEditorApplication.getInstance().getDraftBoxManager().getCurrentDraft());
                        startActivity(intent);
                        finish();

                        if (RenderConfig.isUseHwEncoder != true) {
                            MobclickAgent.onEvent(appContext, "EXPORT_SW_FG_CANCEL");
                        } else {
                            MobclickAgent.onEvent(appContext, "EXPORT_HW_BG_CANCEL");
                        }

                        // The return skips every success step below, including shareResultPending,
                        // so onResume opens no result screen after a cancel.
                        return;
                    }

                    //record output info for video
                    if (RenderConfig.isUseHwEncoder != true) {
                        MobclickAgent.onEvent(appContext, "EXPORT_SW_FG_SUCCESSFUL");
                    } else {
                        MobclickAgent.onEvent(appContext, "EXPORT_HW_BG_SUCCESSFUL");
                        if (FxConfig.isHwExportSucceeded(appContext) != true) {
                            FxConfig.setHwExportSucceeded(appContext, true);
                        }
                    }

                    // The final notification shows 100 and carries clsName, and it is posted only
                    // if a progress message already created the notifier.
                    if (FxConfig.backgroundExport || RenderConfig.isUseHwEncoder) {
                        ExportNotifyBean notifyBean = new ExportNotifyBean();
                        notifyBean.title = getResources().getString(R.string.app_name);
                        notifyBean.progress = 100;
                        notifyBean.speedStr = "";
                        notifyBean.exportInfo = "";
                        notifyBean.tip = getResources().getString(R.string.export_output_complete);
                        notifyBean.clsName = "activity.MyStudioActivity";

                        if (exportNotification != null) {
                            exportNotification.showNotification(notifyBean, false);
                        }
                    }
                    // The same global flags as in the cancel branch and onDestroy are cleared so
                    // other screens see no export in progress.
                    MediaPlayerController.outPutMode = false;
                    MediaPlayerController.outPutPending = false;
                    EditorConfig.isExporting = false;
                    Logger.debug(logTag, "Set MyView.outPutMode----8 = " + MediaPlayerController.outPutMode);

                    exporting = false;
                    FxConfig.backgroundExport = false;
                    MobclickAgent.onEvent(appContext, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");

                    // Set before any share starts, so onResume or the share dialog can later open
                    // ShareResultActivity once.
                    shareResultPending = true;

                    // The output path is saved here because ExportState.outputPath is cleared a
                    // few lines below. After that, all share code must use outputPath.
                    outputPath = ExportState.outputPath;
                    // The second argument is true whenever an export name was passed, so a name
                    // "Trip" with ordinal 3 passes true and 3, while a missing or empty name
                    // passes false.
                    VideoEditorApplication.getInstance().addExportedVideo(outputPath, !TextUtils.isEmpty(exportName), exportOrdinal);

                    ExportState.outputPath = null;

                    // Non-zero channels first run onExportSucceeded (events, media scan, draft
                    // reset, theme cleanup) and then their own branch. Channel 0 skips
                    // onExportSucceeded and opens ShareActivity instead.
                    if (shareChannel != 0) {
                        onExportSucceeded();
                        // 跳转分享
                        if (shareChannel == 12) {
                            // Channels 12 and 1 build the same intent and go straight to
                            // ShareResultActivity, finishing this screen.
                            Intent intent = new Intent();
                            intent.setClass(appContext, ShareResultActivity.class);
                            intent.putExtra("shareChannel", shareChannel);
                            intent.putExtra("export2share", true);
                            intent.putExtra("path", outputPath);
                            intent.putExtra("trimOrCompress", false);
                            intent.putExtra("exporttype", exportType);
                            intent.putExtra("editorType", editorType);
                            intent.putExtra("date", mediaDatabase);
                            intent.putExtra("exportvideoquality", exportQuality);
                            appContext.startActivity(intent);
                            ((Activity) appContext).finish();
                        } else if (shareChannel == 1) {
                            Intent intent = new Intent();
                            intent.setClass(appContext, ShareResultActivity.class);
                            intent.putExtra("shareChannel", shareChannel);
                            intent.putExtra("export2share", true);
                            intent.putExtra("path", outputPath);
                            intent.putExtra("trimOrCompress", false);
                            intent.putExtra("exporttype", exportType);
                            intent.putExtra("editorType", editorType);
                            intent.putExtra("date", mediaDatabase);
                            intent.putExtra("exportvideoquality", exportQuality);
                            appContext.startActivity(intent);
                            ((Activity) appContext).finish();
                        } else if (shareChannel == 15) {
                            // 不做处理
                        } else if (shareChannel == 2) {
                            // 分享到微信
                            if (outputPath != null) {
                                // Channel 2 targets one fixed package and activity by
                                // ComponentName and sends nothing when the file is missing or not
                                // a regular file. This screen stays open, so onResume later shows
                                // the result screen.
                                Intent intent = new Intent();
                                ComponentName comp = new ComponentName("com.tencent.mm",
                                        "com.tencent.mm.ui.tools.ShareImgUI");
                                intent.setComponent(comp);
                                intent.setAction("android.intent.action.SEND");
                                intent.setType("video/*");
                                File file = new File(outputPath);
                                if (file != null && file.exists() && file.isFile()) {
                                    intent.setType("video/*");
                                    Uri uri = Uri.fromFile(file);
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
                                    }
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(intent);
                                }
                            }
                        } else if (shareChannel == 16) {
                            // Channel 16 passes the launch intent to the helper's api object, then
                            // shares the output through MeipaiHelper, which reports back through
                            // shareCallback.
                            MeipaiHelper.getInstance().api.handleIntent(getIntent(), null);
                            MeipaiHelper.share(FullScreenExportActivity.this, shareCallback, outputPath);
                        } else if (shareChannel == 3) {
                            // Channels 3, 4, 5, 6, 7, 8 and 11 read the "paramResolveInfo" extra
                            // and use its fields without a null check, so it must be present.
                            // Channels 3 and 4 send the file like channel 2, but to that
                            // component.
                            ResolveInfo resolve = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            if (outputPath != null) {
                                ComponentName componentName = new ComponentName(resolve.activityInfo.applicationInfo.packageName, resolve.activityInfo.name);
                                Intent shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("video/*");
                                shareIntent.setComponent(componentName);
                                File file = new File(outputPath);

                                if (file != null && file.exists() && file.isFile()) {
                                    shareIntent.setType("video/*");
                                    Uri uri = Uri.fromFile(file);
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
                                    }
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(shareIntent);
                                }
                            }
                        } else if (shareChannel == 4) {
                            ResolveInfo resolve = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            if (outputPath != null) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(resolve.activityInfo.applicationInfo.packageName, resolve.activityInfo.name));
                                intent.setAction("android.intent.action.SEND");
                                intent.setType("video/*");
                                File file = new File(outputPath);
                                if (file != null && file.exists() && file.isFile()) {
                                    intent.setType("video/*");
                                    Uri uri = Uri.fromFile(file);
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
                                    }
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(intent);
                                }
                            }
                        } else if (shareChannel == 5) {
                            ResolveInfo resolve = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            if (outputPath != null) {
                                // Channel 5 parses the output path straight into a Uri and sends
                                // it with fixed title, subject and text extras, without a file
                                // check or FileProvider.
                                Uri uri = Uri.parse(outputPath);
                                ComponentName componentName = new ComponentName(resolve.activityInfo.applicationInfo.packageName, resolve.activityInfo.name);
                                Intent shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("video/*");
                                shareIntent.setComponent(componentName);
                                shareIntent.putExtra("android.intent.extra.TITLE", "Title");
                                shareIntent.putExtra("android.intent.extra.SUBJECT", "Subject");
                                shareIntent.putExtra("android.intent.extra.TEXT", "#TapSlide made with @sampleapp");
                                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                                startActivity(shareIntent);
                            }
                        } else if (shareChannel == 6) {

                            // Channel 6 inserts the file into MediaStore with its path, MIME type
                            // and current time in seconds (milliseconds divided by 1000), and
                            // shares the resulting content URI.
                            ContentValues contentValues = new ContentValues(4);
                            contentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
                            contentValues.put("mime_type", "video/mp4");
                            Logger.debug("cxs", "share path = " + outputPath);
                            contentValues.put("_data", outputPath);
                            Uri uri = appContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                            // 插入失败时查询已有的媒体库记录
                            if (uri == null) {
                                // If the insert returns null, the path is looked up in MediaStore.
                                // If that also gives nothing, a toast and an event are raised and
                                // the handler returns without sharing.
                                String videoUriStr = queryVideoUri(appContext, outputPath);
                                if (videoUriStr == null) {
                                    ToastUtil.showMessage(appContext.getResources().getString(R.string.share_info_error), -1, 1);
                                    MobclickAgent.onEvent(appContext, "SHARE_VIA_YOUTUBE_FAIL");
                                    return;
                                } else {
                                    uri = Uri.parse(videoUriStr);
                                }
                            }

                            ResolveInfo resolve = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            ComponentName componentName = new ComponentName(resolve.activityInfo.applicationInfo.packageName, resolve.activityInfo.name);
                            Intent shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("video/*");
                            shareIntent.setComponent(componentName);
                            shareIntent.putExtra("android.intent.extra.TITLE", "Title");
                            shareIntent.putExtra("android.intent.extra.SUBJECT", "Created by TapSlide:https://play.google.com/store/apps/details?id=com.obsavel.tapslide");
                            shareIntent.putExtra("android.intent.extra.TEXT", "#TapSlide made with @sampleapp");
                            shareIntent.putExtra("android.intent.extra.STREAM", uri);
                            startActivity(shareIntent);

                        } else if (shareChannel == 8) {
                            // 分享到line
                            Uri uri = Uri.parse(outputPath);
                            // Channels 8 and 9 send a parsed path Uri to fixed components named in
                            // the code, with the same title, subject and text extras as channel 5.
                            ActivityInfo activityInfo = ((ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
                            ComponentName componentName = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            Intent shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("video/*");
                            shareIntent.setComponent(componentName);
                            shareIntent.putExtra("android.intent.extra.TITLE", "Title");
                            shareIntent.putExtra("android.intent.extra.SUBJECT", "Subject");
                            shareIntent.putExtra("android.intent.extra.TEXT", "#TapSlide made with @sampleapp");
                            shareIntent.putExtra("android.intent.extra.STREAM", uri);
                            startActivity(shareIntent);

                        } else if (shareChannel == 9) {
                            // 分享到whatsapp
                            Uri uri = Uri.parse(outputPath);
                            ComponentName componentName = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                            Intent shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("video/*");
                            shareIntent.setComponent(componentName);
                            shareIntent.putExtra("android.intent.extra.TITLE", "Title");
                            shareIntent.putExtra("android.intent.extra.SUBJECT", "Subject");
                            shareIntent.putExtra("android.intent.extra.TEXT", "#TapSlide made with @sampleapp");
                            shareIntent.putExtra("android.intent.extra.STREAM", uri);
                            startActivity(shareIntent);

                        } else if (shareChannel == 10) {
                            // 分享到sms
                            File file = new File(outputPath);
                            // Channel 10 builds a SEND intent with an "smsto:" data URI and adds
                            // "subject" (the file name), "body" (a string resource) and the
                            // stream. It names no component, so the platform resolves the handler.
                            Intent shareIntent = new Intent(
                                    "android.intent.action.SEND",
                                    Uri.parse("smsto:"));

                            shareIntent.putExtra("subject", file.getName());
                            shareIntent.setType("video/*");
                            String sendToFriendSms = appContext.getResources().getString(R.string.send_to_friend_sms);
                            shareIntent.putExtra("body", sendToFriendSms);
                            Uri uri = Uri.fromFile(file);
                            if (Build.VERSION.SDK_INT >= 24) {
                                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
                            }
                            shareIntent.putExtra("android.intent.extra.STREAM", uri);
                            startActivity(shareIntent);

                        } else if (shareChannel == 11) {
                            ResolveInfo resolve = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            // Channel 11 sends the file to the ResolveInfo component with a text
                            // extra, swapping in a FileProvider URI on API 24 and later.
                            Uri uri = Uri.fromFile(new File(outputPath));
                            ComponentName componentName = new ComponentName(resolve.activityInfo.applicationInfo.packageName, resolve.activityInfo.name);
                            Intent shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("video/*");
                            shareIntent.setComponent(componentName);
                            shareIntent.putExtra("android.intent.extra.TEXT", "#TapSlide made with @sampleapp");
                            if (Build.VERSION.SDK_INT >= 24) {
                                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", new File(outputPath));
                            }
                            shareIntent.putExtra("android.intent.extra.STREAM", uri);
                            startActivity(shareIntent);

                        } else if (shareChannel == 13) {
                            File file = new File(outputPath);
                            Uri uri = Uri.fromFile(file);
                            Intent shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.putExtra("subject", file.getName());
                            shareIntent.setType("video/*");
                            shareIntent.putExtra("body", appContext.getResources().getString(R.string.send_to_friend_sms));
                            if (Build.VERSION.SDK_INT >= 24) {
                                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
                            }
                            shareIntent.putExtra("android.intent.extra.STREAM", uri);
                            startActivity(shareIntent);

                            //默认分享
                        } else if (shareChannel == 7) {
                            ResolveInfo resolve = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                            // Channel 7 compares the chosen package with one literal package name.
                            // Any other package gets the file sent straight to its component,
                            // built from activityInfo.packageName rather than
                            // applicationInfo.packageName.
                            Uri uri = Uri.fromFile(new File(outputPath));

                            if (!resolve.activityInfo.packageName.equals("com.google.android.youtube")) {
                                Logger.info("shareDefault", "packageName" + resolve.activityInfo.packageName + "name" + resolve.activityInfo.name);
                                Intent shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("video/*");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", new File(outputPath));
                                }
                                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                                shareIntent.putExtra("android.intent.extra.TEXT", "#TapSlide made with @sampleapp");
                                shareIntent.setComponent(new ComponentName(resolve.activityInfo.packageName, resolve.activityInfo.name));
                                startActivity(shareIntent);
                            } else {
                                // For the matching package the file goes through MediaStore with
                                // the same fallback as channel 6. On API 24 and later the URI
                                // found there is then replaced by a FileProvider URI before
                                // sending.
                                ContentValues contentValues = new ContentValues(4);
                                contentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
                                contentValues.put("mime_type", "video/mp4");
                                Logger.debug("cxs", "share path = " + outputPath);
                                contentValues.put("_data", outputPath);
                                Uri videoUri = appContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

                                // 插入失败时查询已有的媒体库记录
                                if (videoUri == null) {
                                    String videoUriStr = queryVideoUri(appContext, outputPath);
                                    if (videoUriStr == null) {
                                        ToastUtil.showMessage(appContext.getResources().getString(R.string.share_info_error), -1, 1);
                                        MobclickAgent.onEvent(appContext, "SHARE_VIA_YOUTUBE_FAIL");
                                        return;
                                    } else {
                                        videoUri = Uri.parse(videoUriStr);
                                    }
                                }

                                ComponentName componentName = new ComponentName(resolve.activityInfo.applicationInfo.packageName, resolve.activityInfo.name);
                                Intent shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("video/*");
                                shareIntent.setComponent(componentName);
                                shareIntent.putExtra("android.intent.extra.TITLE", "Title");
                                shareIntent.putExtra("android.intent.extra.SUBJECT", "Subject");
                                shareIntent.putExtra("android.intent.extra.TEXT", "#TapSlide made with @sampleapp");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    videoUri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", new File(outputPath));
                                }
                                shareIntent.putExtra("android.intent.extra.STREAM", videoUri);

                                startActivity(shareIntent);
                            }
                        }
                    } else {
                        // Channel 0 passes ShareActivity the path, the project as a draft and the
                        // string "4" as exporttype instead of exportType. It resets shareState to
                        // 0 before starting it and then finishes this screen.
                        Intent intent = new Intent();
                        intent.setClass(appContext, ShareActivity.class);
                        intent.putExtra("path", outputPath);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("date", mediaDatabase);
                        intent.putExtra("isDraft", true);
                        intent.putExtra("enableads", true);
                        intent.putExtra("export2share", true);
                        intent.putExtra("shareChannel", shareChannel);
                        VideoEditorApplication.shareState = 0;
                        appContext.startActivity(intent);
                        ((Activity) appContext).finish();
                        ExportState.outputPath = null;
                    }

                    break;
                case -1: { // 导出出错
                    // Error text comes in msg.obj. Only texts containing MediaCodecRecorder or
                    // EncodeThread are handled and all others are ignored. This case changes
                    // encoder settings but starts no new export.
                    if (msg.obj != null) {
                        String exInfo = (String) msg.obj;
                        Logger.debug(null, "FullScreenExportActivity exInfo:" + exInfo);

                        if (exInfo != null && (exInfo.contains("MediaCodecRecorder") ||
                                exInfo.contains("EncodeThread"))) {
                            ToastUtil.showResource(R.string.export_hw_encoder_err_auto_change_to_sw);
                            MobclickAgent.onEvent(appContext, "HW_ENCODER_ERR");
                            HashMap<String, String> deviceInfoMap = new HashMap<String, String>();
                            deviceInfoMap.put("osVersion", DeviceUtil2.getOsVersion() + " " + Build.VERSION.SDK_INT);
                            deviceInfoMap.put("device", DeviceUtil2.getModel());
                            deviceInfoMap.put("cpuCommand", DeviceUtil.getCpuCommand());
                            deviceInfoMap.put("cpuName", DeviceUtil.getCpuNameOld());
                            deviceInfoMap.put("cpuCoreNum", DeviceUtil.getNumCores() + "");
                            deviceInfoMap.put("romMemory", FileHelper.formatSize(new File(StoragePaths.getFFVideoDir(1)).getTotalSpace(), 1073741824L) + "");
                            deviceInfoMap.put("screenWH", screenWidth + "*" + screenHeight);
                            // The device map is sent as one string through its toString form, and
                            // screenWH uses the possibly swapped screen fields from onCreate.
                            MobclickAgent.onEvent(appContext, "HW_ENCODER_ERR_DEVICE_INFO", deviceInfoMap.toString());
                            // 先切换码率模式，再次失败则硬编转软编
                            if (FxConfig.bitrateMode != 2) {
                                // The first matching failure switches bitrateMode to 2. A later
                                // failure, seeing 2 already, turns off the hardware encoder, sets
                                // hwCodecMode to 0 and saves the draft with isSWEncodeMode set.
                                Logger.debug(logTag, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                FxConfig.bitrateMode = 2;
                            } else {

                                RenderConfig.isUseHwEncoder = false;
                                FxConfig.hwCodecMode = 0;

                                if (mediaDatabase != null) {
                                    mediaDatabase.isSWEncodeMode = true;
                                    saveDraftInBackground();
                                }
                            }

                        }
                    }
                    break;
                }
                case 1000:
                    // 定时消息，切换提示文字下标
                    if (textIndex >= contextTexts.length) {
                        // With three tip strings the index runs 1, 2, 3, then resets to 0 and
                        // steps to 1 again, so it never stays at 0 after a tick.
                        textIndex = 0;
                    }
                    textIndex++;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rotates the view from 0 to 270 degrees around its centre in 10 ms and keeps the end state,
     * so the view appears turned at once.
     */
    public void showAnimation(View view) {
        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 270.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(10L);
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }

    /**
     * Returns the external video content URI with "/" and the row id appended for the first
     * MediaStore row whose _data matches path, so id 42 gives that URI followed by "/42". It
     * returns null when no row matches, and any exception, a null cursor included, shows the share
     * error toast, sends an event and returns null.
     */
    public static String queryVideoUri(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        String videoUriStr = null;
        try {
            Uri contentUri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = new String[1];
            projection[0] = "_id";
            // path is used as the LIKE pattern itself, so % or _ in it act as wildcards.
            Cursor cursor = resolver.query(contentUri, projection, "_data LIKE ?", new String[]{path}, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            Logger.info("cxs", "columnIndex=" + columnIndex);
            if (cursor.getCount() == 0) {
                return null;
            }
            long videoId = cursor.getLong(columnIndex);
            cursor.close();
            // An id of -1 leaves the result null.
            if (videoId != -1L) {
                videoUriStr = contentUri.toString() + "/" + videoId;
            }
            Logger.debug("cxs", "videoUriStr=" + videoUriStr);
        } catch (Exception exception) {
            ToastUtil.showMessage(context.getResources().getString(R.string.share_info_error), -1, 1);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }


    /**
     * Exceptions from either reporting step are caught and printed, so they cannot stop the share
     * branch that runs after this call. Theme cleanup runs on its own thread.
     */
    private void onExportSucceeded() {
        try {
            recordExportSuccess();
            reportExportAnalytics();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    EnFxManager.INSTANCE.clearThemeFromU3dPath();
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 记录导出成功
     */
    private void recordExportSuccess() {
        MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_SUCCESS");
        MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL");
        new SingleMediaScanner(appContext, new File(outputPath));

        MainActivity.hasExported = true;

        VideoEditorApplication.getInstance().getDraftBoxManager().reset();
    }

    /**
     * 导出成功事件上报
     */
    private void reportExportAnalytics() {
        MediaDatabase mTmpMediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("date");
        exportQuality = getIntent().getIntExtra("exportvideoquality", 1);
        if (mTmpMediaDatabase == null) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            // The single-video event fires only when the project has exactly one clip and the
            // current clip is a video.
            if (mTmpMediaDatabase.getClipList().size() == 1 && mTmpMediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
                MobclickAgent.onEvent(appContext, "OUTPUT_ONE_VIDEO_EDIT");
            }
            // Themes with a non-zero FxThemeHelper entry report their built-in event and name.
            // Others are looked up in the download database and reported by materialName, so a
            // record must exist for that id.
            if (mTmpMediaDatabase.getFxThemeU3DEntity() != null) {
                int themeId = mTmpMediaDatabase.getFxThemeU3DEntity().fxThemeId;
                if (FxThemeHelper.getThemeInt(themeId, 1).intValue() != 0) {
                    //国际化主题代码
                    String fxThemeName = FxThemeHelper.getThemeString(themeId, 4);
                    MobclickAgent.onEvent(appContext, fxThemeName);
                    obj.put("主题", getString(FxThemeHelper.getThemeInt(themeId, 2).intValue()));
                } else {
                    String fxIdName = "OUTPUT_3DTHEME_" + themeId;
                    MobclickAgent.onEvent(appContext, fxIdName);
                    SiteInfoBean siteinfo = VideoEditorApplication.getInstance().getDownloadManager()
                            .database.getDownloadInfo(themeId);
                    obj.put("主题", siteinfo.materialName);
                }
            }
            // Per clip, filter ids 1 to 3 count as filters and transition indexes from 1 to
            // transEventNames.length - 1 count as transitions. The first of each kind also fires
            // its own event, and every match adds a key numbered by clip.
            if (mTmpMediaDatabase.getClipList() != null && mTmpMediaDatabase.getClipList().size() > 0) {
                Boolean isHasFilter = false;
                Boolean isHasTrans = false;
                Boolean is_imageDurationSuccessful = true;
                int s_duration = 0;
                ArrayList<MediaClip> localArrayList = mTmpMediaDatabase.getClipList();

                for (int i = 0; i < localArrayList.size(); i++) {
                    MediaClip clip = localArrayList.get(i);
                    int filtId = FxThemeHelper.getFilterInt(clip.fxFilterEntity.filterId, 0);
                    if (filtId < 4 && filtId > 0) {
                        if (isHasFilter == false) {
                            //国际化滤镜代码
                            String fxThemeName = FxThemeHelper.getFilterString(clip.fxFilterEntity.filterId, 4);
                            MobclickAgent.onEvent(appContext, fxThemeName);
                        }
                        isHasFilter = true;
                        //国际化滤镜名称
                        obj.put("滤镜" + i, FxThemeHelper.getFilterString(clip.fxFilterEntity.filterId, 2));
                    }
                    int transId = clip.fxTransEntityNew.index;
                    if (transId < EditorActivity.transEventNames.length && transId > 0) {
                        if (!isHasTrans) {
                            MobclickAgent.onEvent(appContext, EditorActivity.transEventNames[transId]);
                        }
                        isHasTrans = true;
                        obj.put("转场" + i, EditorActivity.transEventNames[transId]);
                    }
                    // s_duration comes from clip 0 only when it is an image, and each later image
                    // must match it. Images of 3000, 3000 and 2000 clear the flag, so no duration
                    // key is written, and if clip 0 is a video, s_duration stays 0.
                    if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                        if (i == 0) {
                            s_duration = (int) clip.duration;
                        } else {
                            if (s_duration != clip.duration) {
                                is_imageDurationSuccessful = false;
                            }
                        }
                    }
                }
                if (is_imageDurationSuccessful == true) {
                    obj.put("时长", s_duration);
                }

                // Without any filter or transition, the default entries (filter id 0 and
                // transEventNames[0]) are reported; otherwise a single "with" event each.
                if (!isHasFilter) {
                    MobclickAgent.onEvent(appContext, FxThemeHelper.getFilterString(FxThemeHelper.getFilterId(0), 4));
                } else {
                    MobclickAgent.onEvent(appContext, "OUTPUT_VIDEO_WITH_FILTER");
                }
                if (!isHasTrans) {
                    MobclickAgent.onEvent(appContext, EditorActivity.transEventNames[0]);
                } else {
                    MobclickAgent.onEvent(appContext, "OUTPUT_VIDEO_WITH_TRANS");
                }
            }

            ArrayList<SoundEntity> musicArray = mTmpMediaDatabase.getSoundList();
            // Only the first track's path length is reported. Each track is classed by whether its
            // path contains the music download directory, and ShareActivity.hasMusic records
            // whether any music exists.
            if (musicArray != null && musicArray.size() > 0) {
                MobclickAgent.onEvent(appContext, "OUTPUT_MUSIC_USED");
                reportPathEvent(musicArray.get(0).local_path, "Music");
                ShareActivity.hasMusic = true;

                for (int i = 0; i < musicArray.size(); i++) {
                    if (musicArray.get(i).local_path.contains(StoragePaths.getMusicDownloadDir())) {
                        MobclickAgent.onEvent(appContext, "OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC");
                    } else {
                        MobclickAgent.onEvent(appContext, "EXPORTED_LOCAL_MUSIC");
                    }
                    String _musicName = musicArray.get(i).name;
                    obj.put("配乐" + i, _musicName);

                    // 只统计第一首配乐
                    if (i == 0) {
                        if (_musicName.equals("that_positive_feeling.m4a")) {
                            MobclickAgent.onEvent(appContext, "OUTPUT_MUSIC_USED_TP_FEELING");
                        } else if (_musicName.equals("shining_star.mp3")) {
                            MobclickAgent.onEvent(appContext, "OUTPUT_MUSIC_USED_SHINING_STAR");
                        }
                    }
                }
            } else {
                ShareActivity.hasMusic = false;
            }

            // isIllusionFont stays true only when every clip is an image, and also when the clip
            // list is empty. The loop stops at the first non-image.
            String subtitleType = "0";
            boolean isIllusionFont = true;
            Iterator<MediaClip> it = mTmpMediaDatabase.getClipList().iterator();
            while (it.hasNext()) {
                MediaClip clip = it.next();
                if (isIllusionFont && clip.mediaType != VideoEditData.IMAGE_TYPE) {
                    isIllusionFont = false;
                }
                if (!isIllusionFont) {
                    break;
                }
            }
            boolean isVoice = false;
            int voiceSize = 0;
            if (mTmpMediaDatabase.getVoiceList() != null && mTmpMediaDatabase.getVoiceList().size() > 0) {
                voiceSize = mTmpMediaDatabase.getVoiceList().size();
                isVoice = true;
            }

            // subtitleType is "0" without texts, otherwise the first text's font_type with "1"
            // appended, so a font_type of 2 gives "21" and later the event OUTPUT_FONT_TYPE_21.
            boolean isNotify = false;
            if (subtitleType.equals("0")) {
                if (mTmpMediaDatabase.getTotalTextList() != null && mTmpMediaDatabase.getTotalTextList().size() > 0) {
                    subtitleType = mTmpMediaDatabase.getTotalTextList().get(0).font_type + "1";
                    isNotify = true;
                }
            }

            // Any text with a non-empty subtitleU3dPath counts as a subtitle effect, and the scan
            // stops at the first one.
            boolean isSubtitleEffect = false;
            if (mTmpMediaDatabase.getTotalTextList() != null && mTmpMediaDatabase.getTotalTextList().size() > 0) {
                for (TextEntity text : mTmpMediaDatabase.getTotalTextList()) {
                    if (!TextUtils.isEmpty(text.subtitleU3dPath)) {
                        isSubtitleEffect = true;
                        Logger.debug("111111", "hasSubTitleEffect");
                        break;
                    }
                }
            }

            boolean isO3DFxSound = false;
            // Each effect with a non-zero FxSoundHelper entry reports its built-in event, and
            // other effects are looked up in the download database by id. More than 10 effects
            // also sends an event carrying the count.
            if (mTmpMediaDatabase.getFxU3DEntityList() != null && mTmpMediaDatabase.getFxU3DEntityList().size() > 0) {
                for (int i = 0; i < mTmpMediaDatabase.getFxU3DEntityList().size(); i++) {
                    int fxIdO3DName = mTmpMediaDatabase.getFxU3DEntityList().get(i).fxId;
                    if (FxSoundHelper.getFxInt(fxIdO3DName, 1).intValue() != 0) {
                        String fxItemName = FxSoundHelper.getFxString(fxIdO3DName, 4);
                        MobclickAgent.onEvent(appContext, fxItemName);
                        obj.put("特效" + i, FxThemeHelper.getThemeString(fxIdO3DName, 2));
                    } else {
                        String fxIdName = "OUTPUT_3DFXSOUND_" + fxIdO3DName;
                        MobclickAgent.onEvent(appContext, fxIdName);
                        SiteInfoBean siteinfo = VideoEditorApplication.getInstance().getDownloadManager()
                                .database
                                .getDownloadInfo(fxIdO3DName);
                        obj.put("特效" + i, siteinfo.materialName);
                    }
                }
                if (mTmpMediaDatabase.getFxU3DEntityList().size() > 10) {
                    MobclickAgent.onEvent(
                            appContext,
                            "OUTPUT_3DFXSOUND_GT_10", mTmpMediaDatabase
                                    .getFxU3DEntityList().size() + "");
                }
                isO3DFxSound = true;
            }

            if (mTmpMediaDatabase.getDrawStickerList() != null && mTmpMediaDatabase.getDrawStickerList().size() > 0) {
                obj.put("使用涂鸦数", mTmpMediaDatabase.getDrawStickerList().size()
                );
            }

            if (isO3DFxSound) {
                MobclickAgent.onEvent(appContext, "OUTPUT_3DFXSOUND_USED", mTmpMediaDatabase.getFxU3DEntityList().size() + "");
            }

            if (isSubtitleEffect) {
                MobclickAgent.onEvent(appContext, "OUTPUT_SUBTITLE_EFFECT_USED");
                obj.put("是否使用字幕特效", "是");
            } else {
                obj.put("是否使用字幕特效", "否");
            }

            if (isVoice) {
                MobclickAgent.onEvent(appContext, "OUTPUT_VOICE_USED");
                obj.put("是否使用录音", "是");
                obj.put("使用录音个数", voiceSize);
            } else {
                obj.put("是否使用录音", "否");
            }

            if (isNotify) {
                MobclickAgent.onEvent(appContext, "OUTPUT_SUBTITLE_USED");
                MobclickAgent.onEvent(appContext, "OUTPUT_SUBTITLE_SUCCESS");
                obj.put("是否使用字幕", "是");
            } else {
                obj.put("是否使用字幕", "否");
            }

            if (isIllusionFont) {
                MobclickAgent.onEvent(appContext, "OUTPUT_PHOTO_MOVIE_ONLY");
            }

            MobclickAgent.onEvent(appContext, "OUTPUT_FONT_TYPE_" + subtitleType);

            // Total duration is bucketed in milliseconds with inclusive upper bounds, so 45000
            // falls in 30S_60S and 30000 in 0S_30S. A total of 0 or less falls into the last
            // bucket with the long ones.
            int totalLength = mTmpMediaDatabase.getTotalDuration();

            if (totalLength > 0 && totalLength <= 30000) {
                MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_0S_30S");
            } else if (totalLength > 30000 && totalLength <= 60000) {
                MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_30S_60S");
            } else if (totalLength > 60000 && totalLength <= 90000) {
                MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_60S_90S");
            } else if (totalLength > 90000 && totalLength <= 120000) {
                MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_90S_2MIN");
            } else if (totalLength > 120000 && totalLength <= 240000) {
                MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_2MIN_4MIN");
            } else {
                MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_4MIN_BEYOND");
            }

            int mediaLength = mTmpMediaDatabase.getClipList().size();
            if (mediaLength != 0) {
                //计算平均片段时长
                float videoAverageLength = (float) totalLength / mediaLength;
                if (videoAverageLength > 0 && videoAverageLength <= 5.0 * 100) {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_0MSED_5MSED");
                } else if (videoAverageLength > 5.0 * 100 && videoAverageLength <= 10.0 * 100) {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_5MSED_10MSED");
                } else if (videoAverageLength > 10.0 * 100 && videoAverageLength <= 15.0 * 100) {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_10MSED_15MSED");
                } else if (videoAverageLength > 15.0 * 100 && videoAverageLength <= 20.0 * 100) {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_15MSED_20MSED");
                } else if (videoAverageLength > 20.0 * 100 && videoAverageLength <= 25.0 * 100) {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_20MSED_25MSED");
                } else if (videoAverageLength > 25.0 * 100 && videoAverageLength <= 30.0 * 100) {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_25MSED_30MSED");
                } else if (videoAverageLength > 30.0 * 100 && videoAverageLength <= 35.0 * 100) {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_30MSED_35MSED");
                } else if (videoAverageLength > 35.0 * 100 && videoAverageLength <= 40.0 * 100) {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_35MSED_40MSED");
                } else if (videoAverageLength > 40.0 * 100 && videoAverageLength <= 45.0 * 100) {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_40MSED_45MSED");
                } else if (videoAverageLength > 45.0 * 100 && videoAverageLength <= 50.0 * 100) {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_45MSED_50MSED");
                } else if (videoAverageLength > 50.0 * 100 && videoAverageLength <= 55.0 * 100) {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_50MSED_55MSED");
                } else if (videoAverageLength > 55.0 * 100 && videoAverageLength <= 60.0 * 100) {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_55MSED_60MSED");
                } else {
                    MobclickAgent.onEvent(appContext, "EXPORTED_PHOTO_TIME_60MSED_150MSED");
                }
            }

            int clipSize = mTmpMediaDatabase.getClipList().size();
            if (clipSize > 100) {
                MobclickAgent.onEvent(appContext, "OUTPUT_CLIP_100_BEYOND");
            }

            // mediaType 0 is reported as Video and every other type as Image. Both get the same
            // VideoImage prefix in reportPathEvent, so the split does not reach the event name.
            for (MediaClip clip : mTmpMediaDatabase.getClipList()) {
                //分析视频及图片的路径长度
                if (clip.mediaType == 0) {
                    reportPathEvent(clip.path, "Video");
                } else {
                    reportPathEvent(clip.path, "Image");
                }
            }

            // The square check reads the static MyView output size, not this activity's export
            // fields.
            if (MyView.outputWidth == MyView.outputHeight) {
                MobclickAgent.onEvent(appContext, "OUTPUT_VIDEO_MODE_SIZE_1_1");
            }

            // Either subscription preference selects the event without watermark.
            if (AppPreferences.getGooglePlaySub(appContext) || AppPreferences.getGooglePlaySubRemoveWaterMarkAndAds(appContext)) {
                MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_WITHOUT_WATERMARK");
            } else {
                MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_WITH_WATERMARK");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分析文件路径长度
     *
     * @param path
     * @param filetype Video,Image,Music
     */
    private void reportPathEvent(String path, String filetype) {
        // Buckets the path length and sends one event. A Video path of 120 characters gives
        // "VIDEOIMAGE_BETWEEN_100_200", a null path counts as length 0 (Below_50), lengths from
        // 256 up give Beyond_256, and a filetype other than Video, Image or Music gets no prefix.
        int pathLength = 0;
        if (path != null) {
            pathLength = path.length();
        }
        String retval = "";
        if (pathLength < 50) {
            retval = "Below_50";
        } else if (pathLength >= 50 && pathLength < 100) {
            retval = "Between_50_100";
        } else if (pathLength >= 100 && pathLength < 200) {
            retval = "Between_100_200";
        } else if (pathLength >= 200 && pathLength < 256) {
            retval = "Between_200_256";
        } else {
            retval = "Beyond_256";
        }
        if (filetype.equalsIgnoreCase("Video") || filetype.equalsIgnoreCase("Image")) {
            retval = "VideoImage_" + retval;
        } else if (filetype.equalsIgnoreCase("Music")) {
            retval = "Music_" + retval;
        }
        retval = retval.toUpperCase();
        MobclickAgent.onEvent(appContext, retval);
    }


    /**
     * 保存草稿至草稿箱
     */
    public void saveDraftInBackground() {
        // Each call starts its own thread that saves the mediaDatabase field as it is when the
        // thread runs. Calls are not queued behind one another.
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxManager().saveDraft(mediaDatabase);
            }
        }.start();
    }

    /**
     * 每隔5秒发送一次定时消息
     */
    private void startProgressPolling() {
        // The runnable posts message 1000 and then schedules itself again every 5000 ms. onDestroy
        // removes it together with any pending messages.
        exportHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1000;
                exportHandler.sendMessage(msg);
                exportHandler.postDelayed(this, 5000);
            }
        });
    }

    /**
     * After a share through MeipaiHelper it shows a message dialog. Both the button click and the
     * dialog's dismissal try to open ShareResultActivity, and because shareResultPending is
     * cleared first, only the first of them launches it.
     */
    private MeipaiHelper.MeipaiCallback shareCallback = new MeipaiHelper.MeipaiCallback() {

        @Override
        public void onShareFinished() {
            final String shareWeixinFriend = getString(R.string.share_wei_xin_friend_maseege);
            final String shareWeixinfriendTitle = getString(R.string.editor_text_dialog_title);
            DialogUtils.showMessageDialog(appContext, shareWeixinfriendTitle, shareWeixinFriend, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果分享返回弹框待显示，显示弹框
                    if (shareResultPending) {
                        shareResultPending = false;
                        Intent intent = new Intent();
                        intent.setClass(appContext, ShareResultActivity.class);
                        intent.putExtra("shareChannel", shareChannel);
                        intent.putExtra("export2share", true);
                        intent.putExtra("path", outputPath);
                        intent.putExtra("trimOrCompress", false);
                        intent.putExtra("exporttype", exportType);
                        intent.putExtra("editorType", editorType);
                        intent.putExtra("date", mediaDatabase);
                        intent.putExtra("exportvideoquality", exportQuality);
                        appContext.startActivity(intent);
                        ((Activity) appContext).finish();
                        ExportState.outputPath = null;
                    }
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    //如果分享返回弹框待显示，显示弹框
                    if (shareResultPending) {
                        shareResultPending = false;
                        Intent intent = new Intent();
                        intent.setClass(appContext, ShareResultActivity.class);
                        intent.putExtra("shareChannel", shareChannel);
                        intent.putExtra("export2share", true);
                        intent.putExtra("path", outputPath);
                        intent.putExtra("trimOrCompress", false);
                        intent.putExtra("exporttype", exportType);
                        intent.putExtra("editorType", editorType);
                        intent.putExtra("date", mediaDatabase);
                        intent.putExtra("exportvideoquality", exportQuality);
                        appContext.startActivity(intent);
                        ((Activity) appContext).finish();
                        ExportState.outputPath = null;
                    }
                }
            });
        }
    };

    /***锁屏监听**/
    class ScreenListener implements ScreenStateMonitor.ScreenStateListener {
        /**
         * Only records the screen state in screenOn and does not change the export.
         */
        @Override
        public void onScreenOn() {
            Logger.debug(logTag, "onScreenOn");
            screenOn = true;
        }

        @Override
        public void onScreenOff() {
            Logger.debug(logTag, "onScreenOff");
            screenOn = false;
        }
    }

    /**
     * Home presses go through goToHome and long presses are ignored. The monitor is started here
     * and stopped in onDestroy.
     */
    private void initHomeKeyMonitor() {
        homeMonitor = new HomeKeyMonitor(this);
        homeMonitor.setHomeKeyListener(new HomeKeyMonitor.HomeKeyListener() {
            @Override
            public void onHomeLongPressed() {
            }

            @Override
            public void onHomePressed() {
                goToHome();
            }
        });
        homeMonitor.start();
    }

    /***
     * 跳转主界面
     */
    private void goToHome() {
        // Shows a five-second tip at the bottom and starts the home screen with ACTION_MAIN and
        // CATEGORY_HOME. This activity is not finished and nothing here stops the export, so its
        // end message is still handled when it arrives.
        ToastUtil.showResourceWithDuration(R.string.background_exporting_tips, Gravity.BOTTOM, 5 * 1000);
        Intent home = new Intent();
        home.setAction(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }
}
