/*
 * Shows the result screen after an export finishes. It displays a preview frame, the file path,
 * the duration and size, and sometimes the space saved against a source file, and it offers
 * playback, deletion of the source and sharing to other apps. onCreate builds the views, then
 * readIntentExtras fills them from the launching intent and, for an export that came to share,
 * reports analytics about the edited project; onNewIntent repeats that for a new intent. Sharing
 * runs through a share dialog built on first use, whose buttons look up a target activity with
 * findShareApp, fall back to openUrl when none matches, and otherwise send the exported file with
 * an ACTION_SEND intent. Leaving by back or by the toolbar home opens MyStudioActivity with the
 * export details.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.tapslide.R;
import app.common.AppPreferences;
import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager;
import app.common.DeviceUtil2;
import app.common.FileHelper;
import app.common.StoragePaths;
import hl.productor.aveditor.MediaSourceInfo;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.ShareAppAdapter;
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.EventListener;
import com.obsavel.videoeditor.event.EventData;
import com.obsavel.videoeditor.fragment.AdFragment;
import com.obsavel.videoeditor.support.FxSoundHelper;
import com.obsavel.videoeditor.support.FxThemeHelper;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;
import com.bumptech.glide.Glide;
import com.obsavel.libenjoyvideoeditor.util.SingleMediaScanner;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MainActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MyStudioActivity;
import com.obsavel.videoeditor.popup.QqZonePopup;
import app.common.Logger;
import com.obsavel.videoeditor.tool.MeipaiHelper;
import com.obsavel.videoeditor.tool.ShareItem;
import app.common.ToastUtil;
import app.common.DialogUtils;

import hl.productor.fxlib.FxConfig;
import com.obsavel.videoeditor.service.FxBgExportService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.obsavel.libenjoyvideoeditor.util.SystemUtility;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData;

/**
 * 
 * ShareResultActivity. This Activity show share result effect
 *
 */
public class ShareResultActivity extends BaseActivity{

    /**
     * Holds the most recently created instance. onCreate sets it, and the two "more" buttons read
     * its packageManager through it when they load app icons and labels.
     */
    public  static  ShareResultActivity activeInstance = null;

    /**
     * Share mode checked throughout as "1 or 4". Those values show the share options layout, take
     * the preview from exportPath and let the share buttons send the file. onCreate sets it to 1
     * before any of these checks run.
     */
    int shareType = 0;

    private Context context;
    private LinearLayout exportSuccessLayout;
    private RelativeLayout videoFrameLayout;
    /**
     * share QZone
     */
    private LinearLayout qqzoneShareButton;
    private LinearLayout shareGrid1;
    private LinearLayout shareGrid2;
    private LinearLayout shareGrid3;
    private LinearLayout shareGrid4;

    private LinearLayout instagramButton;
    private LinearLayout youtubeButton;
    private LinearLayout facebookButton;
    private LinearLayout weixinButton;

    private LinearLayout weixinFriendButton;


    private LinearLayout qqzoneButton;

    private LinearLayout messengerButton;
    private LinearLayout moreButton;

    private LinearLayout youkuButton;

    private LinearLayout meipaiButton;

    private LinearLayout  lineButton;

    private LinearLayout whatsappButton;

    private LinearLayout smsButton;

    private RelativeLayout shareVideoLayout;
    private LinearLayout emailButton;

    private LinearLayout moreCnButton;


    /**
     * Locale tag set in onCreate. showShareDialog compares it with "zh-CN" to pick which share
     * grids to show, so it must be set before the dialog is first built.
     */
    private String language;

    private Toolbar toolbar;
    /**
     * Project read from the "date" extra in onCreate only. It feeds the Glide preview fallback and
     * is passed on by onBackPressed, while reportExportStats reads its own copy from the current
     * intent.
     */
    private MediaDatabase mediaDatabase;

    private LinearLayout videoRootLayout;

    private ImageView videoFrame;
    private LinearLayout exportSizeLayout;

    private ImageView previewButton;
    private  TextView videoSizeText;
    private  TextView exportSizeText;
    private  TextView timeSizeText;
    private  TextView congratulationText;
    private  TextView oldSizeText;




    private  TextView barVideoSize;
    private  TextView  barExportSize;
    private  ImageView  oldVideoDeleteButton;

    /**
     * Path of the exported file from the "path" extra. It may be null; the share buttons then
     * either return early or skip sending.
     */
    String exportPath;
    private String editorType = "";
    private int editTypeNew = 0;
    /**
     * Source file of a trim or compress job. readIntentExtras turns a missing extra into an empty
     * string, so size lookups and new File(oldPath) never receive null.
     */
    private String oldPath = "";
    private MediaScannerConnection mediaScanner = null;
    private File tempFile = null;

    /**
     * The first five store links append an app-details query to the market prefix. These and the
     * fixed web pages below are what openUrl offers when findShareApp finds no matching app.
     */
    String instagramUrl = VideoEditorApplication.marketUrlPrefix+"apps/details?id=com.instagram.android";

    String youtubeUrl = VideoEditorApplication.marketUrlPrefix+"apps/details?id=com.google.android.youtube";


    String facebookUrl = VideoEditorApplication.marketUrlPrefix+"apps/details?id=com.facebook.katana";

    String  whatsappUrl = VideoEditorApplication.marketUrlPrefix+"apps/details?id=com.whatsapp";

    String lineUrl = VideoEditorApplication.marketUrlPrefix+"apps/details?id=jp.naver.line.android";

    String weixinUrl = "http://weixin.qq.com/";

    String youkuUrl = "http://mobile.youku.com/index/wireless";

    String  weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

    String meipaiUrl = "http://u.meitu.com/eu2e6rh";
    private LinearLayout shareOptionsLayout;
    private WindowManager windowManager;
    private  String videoLength;
    /**
     * the code show in which share channel
     */
    private  int  shareChannelCode = 0;
    /**
     * the boolean to judge is export to share
     */
    private boolean exportToShare;

    private LayoutInflater inflater;
    private View rootView;
    private int screenWidth;
    private int screenHeight;
    private boolean trimOrCompress;


    /**
     * Lets onWindowFocusChanged size the export bar once, on the first focus change after the
     * views have been measured.
     */
    private boolean firstLayoutFlag = true;
    /**
     * export video quality
     */
    //导出视频质量
    private  int exportQuality = 0;


    /**
     * Registered in onCreate for event id 10 on the app's EventBus. Each event only writes a debug
     * log.
     */
    private EventListener progressListener = new EventListener() {

        @Override
        public void execute(EventData message) {
            Logger.debug("myIMsgListener","ok");
        }

    };

    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.share_result_activity, null);
        setContentView(rootView);
        // The project and the export quality come from the launching intent. Quality falls back to
        // 1 when the extra is missing.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("date");
        exportQuality = getIntent().getIntExtra("exportvideoquality", 1);

        //获取分辨率
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;   // 屏幕高度（像素）
        EnjoyStaInternal.getInstance().eventReportNormal("EXPORT_SUCCESS");


        context = this;
        activeInstance = this;

        // Cached because queryShareTargets and the "more" buttons read it. It must be set before
        // the share dialog can be used.
        packageManager = getPackageManager();

        // The EXPORT_SUCCESS event just above is reported on reaching this screen, so the
        // background export service's running flag is cleared here.
        FxBgExportService.exportRunning = false;
        // For any market type other than 0 the activity closes at once, before the views are
        // built, the listener is registered or the intent is read.
        if(VideoEditorApplication.marketType != 0){
            this.finish();
            return;
        }
        language = DeviceUtil2.getLocaleTagOf(this);
        // Set before initViews, so its visibility check and every later share check see mode 1.
        this.shareType = 1;

        // Order matters. initViews must run first because readIntentExtras writes into the text
        // and image views it looks up, and language and packageManager must already be set for the
        // share dialog and the target query.
        initViews();
        // Registration happens once per instance here and is not repeated in onNewIntent.
        EventBus.getInstance().register(10, progressListener);
        readIntentExtras();

        reportResultPage();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

        // setIntent makes getIntent return the new intent, which readIntentExtras and
        // reportExportStats both read. Without it they would process the old extras again.
        setIntent(intent);
        readIntentExtras();
        reportResultPage();
    }

    /**
     * Runs on each create and each new intent, so the page-entry event and the ad both repeat for
     * a reused instance.
     */
    private void reportResultPage() {
        MobclickAgent.onEvent(context, "INTO_SHARE_RESULTPAGE");
        showAdFragment();
    }

    private void showAdFragment() {
        // The ad is shown only while the subscription flag from AppPreferences is false.
        if (!AppPreferences.getGooglePlaySub(context)) {
            Logger.debug("ADSShare", "enter share result");
            AdFragment af = AdFragment.newInstance();
            // replace, not add, keeps at most one ad fragment in the container when this runs
            // again from onNewIntent.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_ad_container, af).commit();
        }
    }

    @Override
	protected void onStop() {
        super.onStop();
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizes the export bar in proportion to the source bar, but only after layout has given
        // videoSizeText a width; an unmeasured pass returns and leaves the flag set.
        if(firstLayoutFlag){
            if(videoSizeText.getWidth()==0){
                return;
            }
            Logger.debug("setWidth", "" + barVideoSize.getWidth());
            int oldSize = (int) FileUtil.getFileSize(oldPath);
            int sizeAddExport = (int) FileUtil.getFileSize(exportPath);
            // bytes per pixel of the old video bar, integer division as in the original layout math
            double bytesPerPixel = (oldSize == 0 ? 1 : oldSize) / barVideoSize.getWidth();
            // Worked example: a 10,000,000-byte source over a 500 px bar gives 20,000 bytes per
            // pixel, so a 4,000,000-byte export gets a 200 px bar.
            double preSize = sizeAddExport / bytesPerPixel;
            barExportSize.setWidth((int) preSize);
            // Cleared only after a measured pass, so later focus changes never resize the bar
            // again.
            firstLayoutFlag = false;
        }
    }

    @Override
    public void onBackPressed() {
        // While the qqzone tip overlay is attached, back only removes it and stays here. The
        // overlay is not focusable, so the back key still reaches this activity.
        if(qqzoneTipShowing){
            if(windowManager != null && qqzoneTipView != null){
                windowManager.removeViewImmediate(qqzoneTipView);
            }
            qqzoneTipShowing = false;
        }else{
            // Any existing MyStudioActivity is finished first, so the one started here is the only
            // instance. It opens on its videos tab with the rate prompt.
            if (MyStudioActivity.instance != null) {
                MyStudioActivity.instance.finish();
            }
            // export2share is always true here, whatever the incoming extra was. The share
            // channel, path, trim flag, project and quality are passed on as this screen holds
            // them.
            Intent intent = new Intent();
            intent.setClass(context, MyStudioActivity.class);
            intent.putExtra("showGive5StarsDialog", true);
            intent.putExtra("tabPosition", 0);

            intent.putExtra("shareChannel",shareChannelCode);
            intent.putExtra("export2share", true);

            intent.putExtra("path", exportPath);
            intent.putExtra("trimOrCompress",trimOrCompress);
            intent.putExtra("date", mediaDatabase);
            intent.putExtra("exportvideoquality", exportQuality);
            context.startActivity(intent);

            ((Activity) context).finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow takes the same route as the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	protected void onDestroy() {
        super.onDestroy();
	}

    /**
     * init views
     */
    public void initViews() {

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.share_result));
        // setSupportActionBar must come before getSupportActionBar, which returns null until an
        // action bar is set.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);



        exportSuccessLayout= (LinearLayout) rootView.findViewById(R.id.ll_share_export_success);
        shareVideoLayout= (RelativeLayout) rootView.findViewById(R.id.rl_share_video);

        shareVideoLayout.setOnClickListener(new View.OnClickListener()

                                            {
                                                @Override
                                                public void onClick(View v) {

                                                    MobclickAgent.onEvent(context, "ES_RESULT_SHARE_BTN_ONCLICK");

                                                    // The dialog is built on the first tap and kept in
                                                    // shareDialog. Later taps only show it again when it
                                                    // is not already visible.
                                                    if(shareDialog == null){
                                                        showShareDialog();
                                                    }
                                                    if(!shareDialog.isShowing()){
                                                        shareDialog.show();
                                                    }
                                                }
                                            }

        );

        timeSizeText = (TextView) findViewById(R.id.tv_video_time_size);


        congratulationText= (TextView) rootView.findViewById(R.id.tv_congratulation);

        shareOptionsLayout= (LinearLayout) findViewById(R.id.ln_share_ex);

        previewButton= (ImageView) findViewById(R.id.bt_share_pre);


        videoRootLayout= (LinearLayout) findViewById(R.id.share_video_root_lay);
        videoFrameLayout= (RelativeLayout) findViewById(R.id.share_video_lay);
        videoFrame= (ImageView) findViewById(R.id.share_video_frame);

        exportSizeLayout= (LinearLayout) findViewById(R.id.layout_video_exprot_size);

        barVideoSize = (TextView) findViewById(R.id.bar_video_size);
        videoSizeText= (TextView) findViewById(R.id.tv_video_size);
        barExportSize = (TextView) findViewById(R.id.bar_video_export_size);
        exportSizeText= (TextView) findViewById(R.id.tv_video_export_size);
        oldVideoDeleteButton= (ImageView) findViewById(R.id.img_video_old_delect);
        oldSizeText= (TextView) findViewById(R.id.tv_old_video_size);

        oldVideoDeleteButton.setOnClickListener(new View.OnClickListener() {

                                                    @Override

                                                    public void onClick(View v) {
                                                        MobclickAgent.onEvent(ShareResultActivity.this, "TRIM_SHARE_RESILT_DELETE_NUMBER");

                                                        DialogUtils.showMessageDialog(context,context.getString(R.string.sure_delete), context.getString(R.string.share_result_video_size_content), false, new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // After the user confirms, the source file is
                                                                        // deleted and a media scan is started on its path.
                                                                        // The button is then hidden with INVISIBLE, so it
                                                                        // keeps its space.
                                                                        MobclickAgent.onEvent(ShareResultActivity.this, "TRIM_SHARE_RESILT_DELETE_SUCCESE_NUMBER");
                                                                        FileHelper.deleteFile(new File(oldPath));
                                                                        new SingleMediaScanner(context, new File(oldPath));
                                                                        oldVideoDeleteButton.setVisibility(View.INVISIBLE);
                                                                    }
                                                                }

                                                        );
                                                    }

                                                }

        );

        videoFrameLayout.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                //open the videofile by the sys player
                                                String type;
                                                if(!exportPath.endsWith(".mp3")){
                                                    type = "video/*";
                                                }
                                                else{
                                                    type = "audio/*";
                                                }
                                                Intent intentz = new Intent("android.intent.action.VIEW");
                                                if (Build.VERSION.SDK_INT >= 24) {
                                                    intentz.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    Uri uriForFile = FileProvider.getUriForFile(v.getContext(), v.getContext().getPackageName() + ".fileprovider",new File(exportPath));
                                                    intentz.setDataAndType(uriForFile, type);
                                                } else {
                                                    intentz.setDataAndType(Uri.fromFile(new File(exportPath)), type);
                                                }
                                                startActivity(Intent.createChooser(intentz, "Open"));
                                            }
                                        }
        );

        // onCreate sets shareType to 1 before this runs, so the share options are shown.
        if (1!=shareType&&4!=shareType){
            shareOptionsLayout.setVisibility(View.GONE);
        }else{
            shareOptionsLayout.setVisibility(View.VISIBLE);
        }


        int previewLen = (int)com.obsavel.libenjoyvideoeditor.companion.Tools.calScreenPixels(this)[0];

        previewLen = previewLen*5/7;
        LinearLayout.LayoutParams  linearParams = new LinearLayout.LayoutParams(previewLen, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.CENTER;
        linearParams.topMargin = getResources().getDimensionPixelSize(R.dimen.share_act_margintop);
        linearParams = new LinearLayout.LayoutParams(previewLen, previewLen);
        linearParams.gravity = Gravity.CENTER;


    }


    /**
     * Reads every display and routing value from the current intent, so it can run again from
     * onNewIntent. Missing extras become 0, false or an empty string, except videoLength and
     * exportPath, which stay null.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        videoLength = intent.getStringExtra("videoLength");

        shareChannelCode = intent.getIntExtra("shareChannel", 0);
        editorType = intent.getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }
        editTypeNew = intent.getIntExtra("editTypeNew", 0);
        oldPath = intent.getStringExtra("oldPath");
        if (oldPath == null) {
            oldPath = "";
        }



        trimOrCompress = intent.getBooleanExtra("trimOrCompress",false);
        exportToShare = intent.getBooleanExtra("export2share",false);
        exportPath = intent.getStringExtra("path");
        Logger.info(null,"视频路径--->"+exportPath);
        Boolean trimOnlyAudio = intent.getBooleanExtra("trimOnlyAudio",false);
        /**
         * judge the export is from videotrim
         * if not report statistics data
         */
        //判断是否是trim过来的
        //如果不是，统计数据

        boolean  export2share = intent.getBooleanExtra("export2share",false);
        // The success text, path and size line are filled for every intent, before any reporting.
        showSuccessInfo();
        // Only an export that came to share triggers the cleanup below. Project stats are skipped
        // for trim or compress results.
        if (export2share) {

            if (!trimOrCompress) {
                reportExportStats();
            }


            try {
                // The cleanup of theme and subtitle effects runs on a new thread, off the UI
                // thread. The try covers only creating and starting the thread, so exceptions
                // thrown inside run are not caught here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EnFxManager.INSTANCE.clearThemeFromU3dPath();
                        EnFxManager.INSTANCE.clearSubtitleFxFromU3dPath();
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (1==shareType||4==shareType){
            if (exportPath != null) {
                // For share mode 1 or 4 the preview is a frame taken from the exported file. When
                // no thumbnail can be made, the image view keeps whatever it showed before.
                Bitmap bitmap = ThumbnailUtils
                        .createVideoThumbnail(exportPath,
                                MediaStore.Video.Thumbnails.MINI_KIND);
                if (bitmap != null) {
                    videoFrame.setImageBitmap(bitmap);
                }
            }
        }else{
            // Otherwise Glide loads the path of the first clip, which needs a non-empty clip list.
            if (mediaDatabase != null)

                Glide.with(this).load(mediaDatabase
                                .getClipList().get(0).path)
                        .into(videoFrame);
        }

        // The savings panel appears only for an edit type other than 0, and only when the source
        // is at least as large as the export. Example: a 50 MB source and a 20 MB export show 30
        // MB saved, then 50 MB and 20 MB. A 20 MB source with a 25 MB export hides the panel.
        if(editTypeNew != 0&&FileUtil.getFileSize(oldPath)>=FileUtil.getFileSize(exportPath)){
            MobclickAgent.onEvent(this, "TRIM_SHARE_RESILT_NUMBER");
            exportSizeLayout.setVisibility(View.VISIBLE);

            oldSizeText.setText(FileHelper.formatSize(FileUtil.getFileSize(oldPath) - FileUtil.getFileSize(exportPath), 1024 * 1024 * 1024));
            videoSizeText.setText(FileHelper.formatSize(FileUtil.getFileSize(oldPath), 1024 * 1024 * 1024));
            exportSizeText.setText(FileHelper.formatSize(FileUtil.getFileSize(exportPath),1024 * 1024*1024));
        }
        else{
            exportSizeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the congratulation text. When exportPath is set, it also fills the path line and a
     * duration-plus-size line, starts a media scan of the file and tells MainActivity to refresh.
     */
    private  void showSuccessInfo(){

        if(shareChannelCode == 1){
            congratulationText.setText(getResources().getText(R.string.export_or_share_video_success));

        }else{
            congratulationText.setText(getResources().getText(R.string.export_or_share_video_success));
        }

        if (exportPath != null) {
            ((TextView) findViewById(R.id.tv_video_path))
                    .setText(getResources().getString(R.string.file_path)+exportPath);

            timeSizeText.setVisibility(View.VISIBLE);
            String timeSizeTextString = "";
            // An .mp3 export takes its duration from the "exportduration" extra, default 0, while
            // other files are probed with MediaSourceInfo. Both are formatted as minutes and
            // seconds followed by the size in parentheses.
            if(exportPath.endsWith(".mp3")){
                timeSizeTextString = SystemUtility.getTimeMinSecFormt(getIntent().getIntExtra("exportduration", 0)) + "(" + FileHelper.formatSize(FileUtil.getFileSize(exportPath), 1024 * 1024 * 1024) + " )";
            }else{
                timeSizeTextString = SystemUtility.getTimeMinSecFormt(MediaSourceInfo.getMediaSourceDurationMs(exportPath)) + "(" + FileHelper.formatSize(FileUtil.getFileSize(exportPath), 1024 * 1024 * 1024) + " )";
            }
            timeSizeText.setText(timeSizeTextString);
            new SingleMediaScanner(context, new File(exportPath));
            // needRefresh together with an empty refreshMessage tells MainActivity to reload the
            // next time it checks.
            MainActivity.needRefresh = true;
            MainActivity.refreshMessage = "";
        }

    }
    /**
     * Finds an external MediaStore video whose DATA column matches filePath under LIKE and builds
     * its content URI from the row id; id 42 gives the base video URI followed by "/42". Returns
     * null when no row matches or the query throws. A throw also shows the share error toast and
     * logs the share failure event. Because LIKE is used, any % or _ in the path acts as a
     * wildcard.
     */
    public static String queryVideoUri(Context context, String filePath) {
        ContentResolver cr = context.getContentResolver();
        Uri baseUri = MediaStore.Video.Media.getContentUri("external");
        String[] projection = new String[] { MediaStore.Video.Media._ID };
        String selection = MediaStore.Video.Media.DATA + " LIKE ?";
        String videoUriStr = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(baseUri, projection, selection, new String[]{filePath}, null);
            // moveToFirst runs before the count check. With zero rows the method returns null at
            // the next check.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            Logger.debug("cxs", "columnIndex=" + columnIndex);
            if (cursor.getCount() == 0)
                return videoUriStr;
            long videoID = cursor.getLong(columnIndex);
            cursor.close();
            if (videoID != -1l) {
                videoUriStr = baseUri.toString() + "/" + videoID;
            }
            Logger.info("cxs", "videoUriStr=" + videoUriStr);
        } catch (Exception e) {
            ToastUtil.showMessage(context.getResources().getString(R.string.share_info_error),
                    -1, 1);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }

    private PackageManager packageManager;
    private  Dialog shareDialog = null;

    /**
     * MeipaiHelper calls this after a share. It shows an information dialog whose button handler
     * does nothing more.
     */
    private MeipaiHelper.MeipaiCallback meipaiCallback = new MeipaiHelper.MeipaiCallback(){
        @Override
        public void onShareFinished() {
            DialogUtils.showMessageDialog(context,
                    getString(R.string.editor_text_dialog_title),
                    getString(R.string.share_wei_xin_friend_maseege),
                    true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }
            );
        }
    };

    /**
     * Builds the share dialog once: a full-width window pinned to the bottom with a popup
     * animation. It then wires every share button. Each button dismisses the dialog first, and
     * most of them log the common click event.
     */
    private void showShareDialog() {
        LayoutInflater factory = LayoutInflater.from(context);
        View contentView = factory.inflate(R.layout.dialog_share_export_video,null);

        shareDialog = new Dialog(context, R.style.fade_dialog_style);

        shareDialog.setContentView(contentView);
        Window dialogWindow = shareDialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.sticker_popup_animation);

        qqzoneButton = (LinearLayout)shareDialog.findViewById(R.id.ll_share_to_qqzone);
        shareGrid1 = (LinearLayout)shareDialog.findViewById(R.id.share_to_grid1);
        shareGrid2 = (LinearLayout)shareDialog.findViewById(R.id.share_to_grid2);
        shareGrid3 = (LinearLayout)shareDialog.findViewById(R.id.share_to_grid3);
        shareGrid4 = (LinearLayout)shareDialog.findViewById(R.id.share_to_grid4);

        // Simplified-Chinese locales get grids 3 and 4; every other locale gets grids 1 and 2. The
        // qqzone button turns INVISIBLE rather than GONE when its app is missing, so the row keeps
        // its layout.
        if(language.equals("zh-CN")){
            shareGrid1.setVisibility(View.GONE);
            shareGrid2.setVisibility(View.GONE);
            shareGrid3.setVisibility(View.VISIBLE);
            shareGrid4.setVisibility(View.VISIBLE);
            if(!VideoEditorApplication.isAppInstalled("com.qzone")){
                qqzoneButton.setVisibility(View.INVISIBLE);
            }

        }else{
            shareGrid1.setVisibility(View.VISIBLE);
            shareGrid2.setVisibility(View.VISIBLE);
            shareGrid3.setVisibility(View.GONE);
            shareGrid4.setVisibility(View.GONE);
        }

        weixinButton = (LinearLayout)shareDialog.findViewById(R.id.to_weixin);
        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();
                // When no activity matches, the user gets the download prompt. Otherwise the
                // intent goes to a fixed share activity inside that package rather than to the one
                // findShareApp returned, and only when exportPath names an existing regular file.
                ResolveInfo resInfo = findShareApp(context, "com.tencent.mm");
                if(resInfo == null){
                    openUrl(weixinUrl);
                }else{
                    MobclickAgent.onEvent(context, "SHARE_VIA_WEIXIN");
                    if((1==shareType||4==shareType)&&exportPath!=null){
                        Intent intent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.SEND");
                        intent.setType("video/*");
                        File file = new File(exportPath);
                        if (file != null && file.exists() && file.isFile()) {
                            intent.setType("video/*");
                            Uri uri = Uri.fromFile(file);
                            if (Build.VERSION.SDK_INT >= 24) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                            }
                            intent.putExtra("android.intent.extra.STREAM", uri);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });


        meipaiButton = (LinearLayout)shareDialog.findViewById(R.id.to_meipai);
        meipaiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();
                // There are three outcomes: not installed opens the download prompt, an
                // unsupported version shows only a tip, and a supported one passes the current
                // intent to the helper's API before sharing exportPath with meipaiCallback.
                if(MeipaiHelper.isInstalled(context)){
                    if(!MeipaiHelper.isVersionSupported(context)){
                        MobclickAgent.onEvent(context, "SHARE_VIA_MEIPAI_VERSION_DODE");
                        showMeipaiVersionTip(meipaiUrl);
                    }else{
                        MobclickAgent.onEvent(context, "SHARE_VIA_MEIPAI");
                        if((1 ==shareType || 4==shareType)&&exportPath!= null){
                            MeipaiHelper.getInstance().api.handleIntent(getIntent(), null);
                            MeipaiHelper.share(ShareResultActivity.this,meipaiCallback,exportPath);
                        }
                    }
                }else{
                    MobclickAgent.onEvent(context, "SHARE_VIA_MEIPAI_NOT_INSTALL");
                    openUrl(meipaiUrl);
                }

            }
        });

        weixinFriendButton = (LinearLayout)shareDialog.findViewById(R.id.to_weixin_friend);
        weixinFriendButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();
                MobclickAgent.onEvent(context, "SHARE_VIA_WEIXIN_FRIEND");
                // This button sends no file. It only shows an instruction dialog.
                DialogUtils.showMessageDialog(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_wei_xin_friend_maseege), true, null);
            }
        });

        youkuButton = (LinearLayout)shareDialog.findViewById(R.id.to_youku);
        youkuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();
                String pkgName = "com.youku.phone";
                ResolveInfo resInfo = findShareApp(context,pkgName);
                if(resInfo == null){
                    openUrl(youkuUrl);
                }else{
                    MobclickAgent.onEvent(context, "SHARE_VIA_YOUKU");
                    if((1==shareType||4==shareType)&&exportPath!=null){
                        // Targets exactly the activity that findShareApp matched, named by its
                        // application package and class.
                        ActivityInfo activityInfo = resInfo.activityInfo;
                        ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setComponent(name);
                        File file = new File(exportPath);
                        if (file != null && file.exists() && file.isFile()) {
                            intent.setType("video/*");
                            Uri uri = Uri.fromFile(file);
                            if (Build.VERSION.SDK_INT >= 24) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                            }
                            intent.putExtra("android.intent.extra.STREAM", uri);
                            context.startActivity(intent);
                        }

                    }
                }
            }
        });

        qqzoneShareButton = (LinearLayout)shareDialog.findViewById(R.id.to_qqzone);
        qqzoneShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();
                // Opens the full-screen qqzone tip overlay instead of sending the file directly.
                if(1==shareType||4==shareType){
                    shareToQzone();
                }
            }
        });

        instagramButton = (LinearLayout)shareDialog.findViewById(R.id.to_instagram);
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();
                String pkgName = "com.instagram.android";
                ResolveInfo resInfo = findShareApp(context,pkgName);
                if(resInfo == null){
                    openUrl(instagramUrl);
                }else{
                    MobclickAgent.onEvent(context, "SHARE_INSTAGRAM_VIA_EXPORT_AFTER");
                    if((1==shareType||4==shareType)&&exportPath!=null){


                        Uri uri=Uri.parse(exportPath);
                        ActivityInfo activityInfo = resInfo.activityInfo;
                        ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        if(editorType!=null&&editorType.equalsIgnoreCase("mp3")){
                            intent.setType("audio/*");
                        }else{
                            intent.setType("video/*");
                        }

                        intent.setComponent(name);
                        intent.putExtra(Intent.EXTRA_TITLE, "Title");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        intent.putExtra(Intent.EXTRA_TEXT,"#PhotoReel made with @examplestudio");
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(intent);
                    }
                }
            }
        });

        youtubeButton = (LinearLayout)shareDialog.findViewById(R.id.to_youtube);
        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();
                String pkgName = "com.google.android.youtube";
                ResolveInfo resInfo = findShareApp(context, pkgName);
                if (resInfo == null) {
                    openUrl(youtubeUrl);
                } else {
                    MobclickAgent.onEvent(context, "SHARE_YOUTUBE_VIA_EXPORT_AFTER");
                    if ((1 == shareType || 4 == shareType)) {
                        // Registers the file in MediaStore and shares the returned content URI.
                        // DATE_ADDED is stored in seconds, hence the division by 1000.
                        ContentValues values = new ContentValues(4);
                        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        Logger.info("cxs", "share path = " + exportPath);
                        values.put(MediaStore.Video.Media.DATA, exportPath);
                        final Uri url = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        if (url != null) {

                            Uri uri = url;
                            ActivityInfo activityInfo = resInfo.activityInfo;
                            ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setComponent(name);
                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Created by PhotoReel:https://play.google.com/store/apps/details?id=com.example.photoreel");
                            intent.putExtra(Intent.EXTRA_TEXT, "#PhotoReel made with @examplestudio");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent);
                        } else {
                            // When insert returns null, the existing row is looked up by path. If
                            // that also fails, the error toast and the failure event follow.
                            String result = queryVideoUri(context, exportPath);
                            if (result != null) {
                                Uri uri = Uri.parse(result);
                                ActivityInfo activityInfo = resInfo.activityInfo;
                                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.setComponent(name);
                                intent.putExtra(Intent.EXTRA_TITLE, "Title");
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Created by PhotoReel:https://play.google.com/store/apps/details?id=com.example.photoreel");
                                intent.putExtra(Intent.EXTRA_TEXT, "#PhotoReel made with @examplestudio");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(intent);
                            } else {
                                ToastUtil.showMessage(context.getResources().getString(R.string.share_info_error), -1, 1);
                                MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");

                            }

                        }
                    }
                }
        }
        });

        messengerButton = (LinearLayout)shareDialog.findViewById(R.id.to_facebook_messenger);
        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();
                MobclickAgent.onEvent(context, "SHARE_FB_MESSENGER_VIA_EXPORT_AFTER");
                if((1==shareType||4==shareType)){
                    shareToMessenger();
                }
            }
        });

        facebookButton = (LinearLayout)shareDialog.findViewById(R.id.to_facebook);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();

                if(ShareActivity.hasMusic && !FxConfig.isFacebookTipShown(context)){
                    FxConfig.setFacebookTipShown(context, true);
                    showFacebookTip();
                }else{
                    shareToFacebook();
                }
            }
        });

        moreButton = (LinearLayout)shareDialog.findViewById(R.id.to_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                MobclickAgent.onEvent(context, "SHARE_OTHERS_VIA_EXPORT_AFTER");


                // Lists every share target except the excluded packages. rResolveInfoList is built
                // in the same order, so grid position i in showShareGrid maps back to
                // realSys.get(i).
                List<ResolveInfo> realSys = queryShareTargets();

                ArrayList<ShareItem> rResolveInfoList = new ArrayList<ShareItem>();
                for (ResolveInfo appInfo : realSys) {
                    ShareItem shareItem = new ShareItem();
                    shareItem.iconRes = -1;
                    shareItem.icon = appInfo.loadIcon(activeInstance.packageManager);
                    shareItem.name = appInfo.loadLabel(activeInstance.packageManager);
                    rResolveInfoList.add(shareItem);
                }

                showShareGrid(realSys, rResolveInfoList);
            }
        });

        moreCnButton = (LinearLayout)shareDialog.findViewById(R.id.to_more_cn);
        moreCnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                MobclickAgent.onEvent(context, "SHARE_VIA_OTHERS");


                // Same as the button above except for the analytics event name.
                List<ResolveInfo> realSys = queryShareTargets();

                ArrayList<ShareItem> rResolveInfoList = new ArrayList<ShareItem>();
                for (ResolveInfo appInfo : realSys) {
                    ShareItem shareItem = new ShareItem();
                    shareItem.iconRes = -1;
                    shareItem.icon = appInfo.loadIcon(activeInstance.packageManager);
                    shareItem.name = appInfo.loadLabel(activeInstance.packageManager);
                    rResolveInfoList.add(shareItem);
                }

                showShareGrid(realSys, rResolveInfoList);
            }
        });

        lineButton = (LinearLayout)shareDialog.findViewById(R.id.to_line);
        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();
                String pkgName = "jp.naver.line.android";
                ResolveInfo resInfo = findShareApp(context,pkgName);
                if(resInfo == null){
                    openUrl(lineUrl);
                }else{
                    MobclickAgent.onEvent(context, "SHARE_LINE_VIA_EXPORT_AFTER");
                    if((1==shareType||4==shareType)){
                        if(exportPath == null){
                            return;
                        }
                        File file = new File(exportPath);
                        Uri uri = null;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(v.getContext(), getPackageName() + ".fileprovider",
                                    file);
                        } else {
                            uri =Uri.fromFile(file);
                        }
                        ActivityInfo activityInfo = resInfo.activityInfo;
                        // Unlike the other explicit targets, the component takes the activity's
                        // own packageName rather than its applicationInfo package.
                        ComponentName name = new ComponentName(activityInfo.packageName, activityInfo.name);
                        intent.setType("video/*");
                        intent.setComponent(name);
                        intent.putExtra(Intent.EXTRA_TITLE, "Title");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        intent.putExtra(Intent.EXTRA_TEXT,"#PhotoReel made with @examplestudio");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(intent);

                    }
                }

            }
        });
        whatsappButton = (LinearLayout)shareDialog.findViewById(R.id.to_whatApp);
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();
                ResolveInfo resInfo = findShareApp(context,"com.whatsapp");
                if(resInfo == null){
                    openUrl(whatsappUrl);
                }else{
                    MobclickAgent.onEvent(context, "SHARE_WHATSAPP_VIA_EXPORT_AFTER");
                    if((1==shareType||4==shareType)){
                        if(exportPath == null){
                            return;
                        }
                        File file = new File(exportPath);
                        Uri uri = null;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(v.getContext(), getPackageName() + ".fileprovider",
                                    file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        // findShareApp only tests whether the app is present. The intent goes to a
                        // fixed contact-picker activity in that package, not to the matched
                        // activity.
                        ComponentName cop=new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                        intent.setType("video/*");
                        intent.setComponent(cop);
                        intent.putExtra(Intent.EXTRA_TITLE, "Title");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        intent.putExtra(Intent.EXTRA_TEXT,"#PhotoReel made with @examplestudio");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(intent);
                    }
                }

            }
        });

        smsButton = (LinearLayout)shareDialog.findViewById(R.id.to_SMS);
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();
                MobclickAgent.onEvent(context, "SHARE_VIA_SMS");
                if((1==shareType||4==shareType)){
                    if(exportPath == null){
                        return;
                    }
                    File file = new File(exportPath);
                    Uri uri = null;
                    uri = Uri.fromFile(file);
                    // No component is set, so the system resolves the send among all matching
                    // apps. The file name and a fixed message go in the "subject" and "body"
                    // extras.
                    Intent intent = new Intent(Intent.ACTION_SEND, Uri
                            .parse("smsto:"));
                    intent.putExtra("subject", file.getName());
                    intent.setType("video/*");
                    intent.putExtra("body",
                            context.getResources().getString(R.string.send_to_friend_sms));
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(intent);

                }

            }
        });

        emailButton = (LinearLayout)shareDialog.findViewById(R.id.to_email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
                shareDialog.dismiss();
                MobclickAgent.onEvent(context, "SHARE_EMAIL_VIA_EXPORT_AFTER");
                if((1==shareType||4==shareType)){
                    if(exportPath == null){
                        return;
                    }
                    File file = new File(exportPath);
                    Uri uri = null;
                    uri = Uri.fromFile(file);
                    // Same extras as the SMS button without the smsto data. The system decides
                    // which app handles the send.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra("subject", file.getName());
                    intent.setType("video/*");
                    intent.putExtra("body",
                            context.getResources().getString(R.string.send_to_friend_sms));
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(intent);
                }
            }
        });

    }


    public static ResolveInfo findShareApp(Context context,String pkgName){
        ResolveInfo shareApp = null;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo.packageName.contains(pkgName)
                    || activityInfo.name.contains(pkgName)) {
                shareApp = resolveInfo;
                break;
            }
        }

        return shareApp;

    }


    /**
     * Asks the user first. On confirm it opens url with ACTION_VIEW only when some activity can
     * handle it, so a device without such an app gets no launch rather than an
     * ActivityNotFoundException.
     */
    public void openUrl(final String url){
        DialogUtils.showMessageDialog(context,
                getString(R.string.editor_text_dialog_title),
                getString(R.string.share_info6),
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Shows the version message in an information dialog whose button handler does nothing more.
     */
    public void showMeipaiVersionTip(final String url){
        DialogUtils.showMessageDialog(context,
                getString(R.string.editor_text_dialog_title),
                getString(R.string.share_mei_pai_versioncode),
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    private void shareToMessenger(){



        final File file = new File(exportPath);
        Uri uri = null;

        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
    }

    /**
     * The confirm handler continues to shareToFacebook, so the share happens only after the user
     * accepts the tip.
     */
    private void showFacebookTip(){

        DialogUtils.showMessageDialog(context,
                getString(R.string.abc_action_bar_home_description),
                getString(R.string.facebook_copyright_tip),
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToFacebook();
                    }
                });

    }

    /**
     * Follows the same flow as the other explicit targets. A missing app gets the store prompt;
     * otherwise ACTION_SEND goes to the matched activity, with a FileProvider URI on API 24 and
     * later. Returns silently when exportPath is null.
     */
    private void shareToFacebook(){
        String pkgName = "com.facebook.katana";
        ResolveInfo resInfo = findShareApp(context, pkgName);
        if (resInfo == null) {
            openUrl(facebookUrl);
        } else {
            MobclickAgent.onEvent(context, "SHARE_FB_VIA_EXPORT_AFTER");
            if ((1 == shareType || 4 == shareType)) {
                if (exportPath == null) {
                    return;
                }
                final File file = new File(exportPath);
                Uri uri = Uri.fromFile(file);
                ActivityInfo activityInfo = resInfo.activityInfo;
                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setComponent(name);
                intent.putExtra(Intent.EXTRA_TEXT, "#PhotoReel made with @examplestudio");
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);

            }
        }

    }

    private List<ResolveInfo> queryShareTargets() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        Uri uri = Uri.fromFile(new File(""));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        List<ResolveInfo> realSys = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<ResolveInfo> realSys1 = new ArrayList<ResolveInfo>();
        Iterator<ResolveInfo> sra = realSys.iterator();
        for (int ii = 0; ii < realSys.size(); ii++) {
            if (!sra.hasNext())
                break;
            ResolveInfo appInfo = sra.next();
            String pkgName = appInfo.activityInfo.packageName;
            if (pkgName.equals("com.google.android.youtube")
                    || pkgName.equals(getPackageName())) {
                continue;
            }

            if (realSys.get(ii).activityInfo.packageName
                    .equals(pkgName)) {
                realSys1.add(appInfo);
            }
        }
        return realSys1;
    }

    /**
     * First logs an event for the chosen package; unlisted packages get only the common click
     * event. Then, for share mode 1 or 4, it sends the file to the chosen activity. Everything
     * runs inside a Throwable catch, so a null exportPath or a launch failure is only printed.
     */
    public void shareToTarget(ResolveInfo appInfo){

        MobclickAgent.onEvent(context, "ES_RESULT_SHARE_VIDEO_ONCLICK");
        try {
            String packageName = appInfo.activityInfo.packageName;
            if(!packageName.equals("com.google.android.youtube")){
                if(packageName.equals("com.instagram.android")){
                    MobclickAgent.onEvent(context, "SHARE_VIA_MORE_INSTAGRAM");
                }else if(packageName.equals("com.facebook.katana")){
                    MobclickAgent.onEvent(context, "SHARE_VIA_MORE_FACEBOOK");
                }else if(packageName.equals("com.snapchat.android")){
                    MobclickAgent.onEvent(context, "SHARE_VIA_MORE_SNAPCHAT");
                }else if(packageName.equals("com.whatsapp")){
                    MobclickAgent.onEvent(context, "SHARE_VIA_MORE_WHATSAPP");
                }else if(packageName.equals("jp.naver.line.android")){
                    MobclickAgent.onEvent(context, "SHARE_VIA_MORE_LINE");
                }else if(packageName.equals("com.tencent.mm")){
                    MobclickAgent.onEvent(context, "SHARE_VIA_MORE_WEIXIN");
                }else if(packageName.equals("com.tencent.mobileqq")){
                    MobclickAgent.onEvent(context, "SHARE_VIA_MORE_QQ");
                }else if(packageName.equals("com.youku.phone") || packageName.equals("com.youku.tv")){
                    MobclickAgent.onEvent(context, "SHARE_VIA_MORE_YOUKU");
                }
            }else{
                MobclickAgent.onEvent(context, "SHARE_VIA_MORE_YOUTOBE");
            }

            if ((1 == shareType || 4 == shareType)) {
                File file = new File(exportPath);
                Uri uri = Uri.fromFile(file);
                // Targets other than youtube get a FileProvider URI on API 24 and later, and the
                // plain file URI before that.
                if (!packageName.equals("com.google.android.youtube")) {
                    Logger.debug("shareDefault", "packageName" + packageName
                            + "name" + appInfo.activityInfo.name);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, "#PhotoReel made with @examplestudio");
                    intent.setComponent(new ComponentName(
                            appInfo.activityInfo.packageName,
                            appInfo.activityInfo.name));
                    startActivity(intent);
                } else {
                    // The youtube target is first registered in MediaStore, with DATE_ADDED in
                    // seconds, and falls back to queryVideoUri when insert returns null. On API 24
                    // and later the stream is replaced by a FileProvider URI, so the MediaStore
                    // step decides only whether the share goes ahead or the error toast appears.
                    ContentValues content = new ContentValues(4);
                    content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    Logger.info("cxs", "share path = " + exportPath);
                    content.put(MediaStore.Video.Media.DATA, exportPath);
                    ContentResolver resolver = context.getContentResolver();
                    final Uri uri1 = resolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            content);

                    if (uri1 != null) {

                        Uri uri2 = uri1;
                        ActivityInfo activityInfo = appInfo.activityInfo;
                        ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setComponent(name);
                        intent.putExtra(Intent.EXTRA_TITLE, "Title");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        intent.putExtra(Intent.EXTRA_TEXT, "#PhotoReel made with @examplestudio");
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri2 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, uri2);
                        startActivity(intent);
                    } else {
                        String result = queryVideoUri(context, exportPath);
                        if (result != null) {
                            Uri uri3 = Uri.parse(result);
                            ActivityInfo activityInfo = appInfo.activityInfo;
                            ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setComponent(name);
                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent.putExtra(Intent.EXTRA_TEXT, "#PhotoReel made with @examplestudio");
                            if (Build.VERSION.SDK_INT >= 24) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri3 = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                            }
                            intent.putExtra(Intent.EXTRA_STREAM, uri3);
                            startActivity(intent);
                        } else {
                            ToastUtil.showMessage(context.getResources().getString(R.string.share_info_error), -1, 1);
                            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                            return;

                        }

                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the tip overlay is attached. onBackPressed, the close button and openQzone read
     * or clear it.
     */
    private boolean qqzoneTipShowing = false;
    /**
     * One params object is reused for every showing. openQzoneTip sets all its fields again before
     * each add.
     */
    private WindowManager.LayoutParams tipLayoutParams = new WindowManager.LayoutParams();
    public void shareToQzone(){
        openQzoneTip();
    }

    private View qqzoneTipView;
    /**
     * Inflates a fresh tip view on each call and adds it straight to the window manager as a
     * full-screen application window. The close button removes the view, and OpenClient launches
     * the app through openQzone.
     */
    private void openQzoneTip(){
        MobclickAgent.onEvent(context, "SHARE_VIA_QQZONE_OPEN_TIP");
        qqzoneTipView = inflater.inflate(R.layout.qqzoneshare_activity_page_view, null);
        QqZonePopup popup = new QqZonePopup(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "SHARE_VIA_QQZONE_CLOSE_TIP");
                qqzoneTipShowing  = false;
                windowManager.removeViewImmediate(qqzoneTipView);
            }
        });
        popup.init(qqzoneTipView);
        qqzoneTipView.findViewById(R.id.OpenClient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "SHARE_VIA_QQZONE_OK");
                openQzone();
            }
        });

        // windowManager is created here on first use. onBackPressed checks it for null because the
        // tip may never have been shown.
        if(windowManager == null){
            windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        }

        tipLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        tipLayoutParams.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE lets key events pass to this activity, which is how onBackPressed can
        // remove the overlay. MATCH_PARENT in both directions covers the screen.
        tipLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        tipLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        tipLayoutParams.x = 0;
        tipLayoutParams.y = 0;
        tipLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        tipLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Adds the view only when it is not already attached.
        if(qqzoneTipView.getParent() == null){
            windowManager.addView(qqzoneTipView, tipLayoutParams);
        }
        qqzoneTipShowing = true;
    }

    /**
     * 启动第三方客户端(QZone)
     */
    private void openQzone() {
        // Launches a fixed splash activity in a new task and shows a long toast if the launch
        // throws. The finally block removes the tip either way, which needs the tip to be attached
        // at this point.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.qzone", "com.tencent.sc.activity.SplashActivity"));
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(this, "请先安装QQZone客户端", Toast.LENGTH_LONG).show();
        }finally{
            qqzoneTipShowing = false;
            windowManager.removeViewImmediate(qqzoneTipView);
        }
    }

    /**
     * Reads the project again from the current intent, so after onNewIntent it reflects the new
     * export; it also refreshes exportQuality. It sends analytics events about the project and
     * fills exportStats with readable values. Only JSONException is caught here, and a missing
     * project returns at once.
     */
    private void reportExportStats() {
        MediaDatabase mediaDatabase = (MediaDatabase) getIntent()
                .getSerializableExtra("date");
        exportQuality = getIntent().getIntExtra("exportvideoquality", 1);
        if (mediaDatabase == null) {
            return;
        }
        JSONObject exportStats = new JSONObject();

        try {
            // A project of exactly one clip, whose current clip is a video, gets its own event.
            if(mediaDatabase.getClipList().size() == 1
                    && mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE){
                MobclickAgent.onEvent(context, "OUTPUT_ONE_VIDEO_EDIT");
            }

            if(mediaDatabase.getFxThemeU3DEntity() != null){
                int themeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                // When getThemeInt(themeId, 1) is nonzero, the event and label come from
                // FxThemeHelper. Otherwise the event is OUTPUT_3DTHEME_ plus the id, and the label
                // is the material name from the download database.
                if(FxThemeHelper.getThemeInt(themeId, 1).intValue() != 0){
                    MobclickAgent.onEvent(
                            context,
                            FxThemeHelper.getThemeString(themeId, 4));
                    exportStats.put("主题",
                            getString(FxThemeHelper.getThemeInt(themeId, 2).intValue()));
                }else{
                    MobclickAgent.onEvent(context, "OUTPUT_3DTHEME_" + themeId);
                    SiteInfoBean ThemeResult = VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadInfo(themeId);
                    exportStats.put("主题", ThemeResult.materialName);
                }
            }
            //判断是否有添加剪切或filter或trans
            if (mediaDatabase.getClipList() != null
                    && mediaDatabase.getClipList().size() > 0) {
                ArrayList<MediaClip> listClip = mediaDatabase.getClipList();
                Boolean fxFilterUseNormal = false;
                Boolean fxTransUseNormal = false;
                int imageTime = 0;
                boolean isSameImageTime = true;
                for (int i = 0; i < listClip.size(); i++) {
                    MediaClip clip = listClip.get(i);
                    int filterId = FxThemeHelper.getFilterInt(clip.fxFilterEntity.filterId, 0);
                    //判断是否使用哪个滤镜
                    //filterId<4、5、8为常规的fx filter
                    if (!(filterId >= 4 && filterId != 5 && filterId != 8) && filterId > 0) {
                        if (!fxFilterUseNormal) {
                            MobclickAgent.onEvent(context,
                                    FxThemeHelper.getFilterString(clip.fxFilterEntity.filterId, 4));
                        }
                        fxFilterUseNormal = true;
                        exportStats.put("滤镜" + i,
                                FxThemeHelper.getFilterString(clip.fxFilterEntity.filterId, 2));
                    }
                    int transId = clip.fxTransEntityNew.index;
                    //判断使用哪个转场
                    if ((transId < EditorActivity.transEventNames.length) && transId > 0) {
                        if (!fxTransUseNormal) {
                            MobclickAgent.onEvent(context,
                                    EditorActivity.transEventNames[transId]);
                        }

                        fxTransUseNormal = true;
                        exportStats.put("转场" + i, EditorActivity.transEventNames[transId]);
                    }
                    // imageTime is taken only when clip 0 is an image; otherwise it stays 0.
                    // Example: three image clips of 3000 each record 3000, while a leading video
                    // followed by a 3000 image clears isSameImageTime, because 3000 differs from
                    // 0.
                    if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                        if (i == 0) {
                            imageTime = (int) clip.duration;
                        } else {
                            if (imageTime != clip.duration) {
                                isSameImageTime = false;
                            }
                        }
                    }
                }

                if (isSameImageTime) {
                    exportStats.put("时长", imageTime);
                }
                // With no counted filter, the event for the default filter id 0 is sent. With no
                // counted transition, entry 0 of transEventNames is sent.
                if (!fxFilterUseNormal) {
                    MobclickAgent.onEvent(
                            context,
                            FxThemeHelper.getFilterString(FxThemeHelper.getFilterId(0), 4));
                } else {
                    MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_FILTER");
                }
                if (!fxTransUseNormal) {
                    MobclickAgent.onEvent(context,
                            EditorActivity.transEventNames[0]);
                } else {
                    MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_TRANS");
                }
            }

            // 是否使用音乐
            ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
            // The length of the first sound's path is bucketed. ShareActivity.hasMusic is set
            // here, and the facebook button reads it for its one-time tip; it is false when the
            // sound list is null or empty.
            if (soundList != null && soundList.size() > 0) {
                MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED");
                SoundEntity soundEntity = soundList.get(0);
                String path = soundEntity.local_path;
                reportPathLength(path, "Music");
                ShareActivity.hasMusic = true;
                boolean isTpFeeling = false;
                for (int i = 0; i < soundList.size(); i++) {
                    String sp = soundList.get(i).local_path;
                    // Each sound is classed by whether its path contains the music download
                    // directory. Paths outside it send EXPORTED_LOCAL_MUSIC; paths inside send
                    // OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC.
                    if (!sp.contains(StoragePaths.getMusicDownloadDir())) {
                        MobclickAgent.onEvent(context, "EXPORTED_LOCAL_MUSIC");
                    } else {
                        MobclickAgent.onEvent(context, "OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC");
                    }
                    String name = soundList.get(i).name;

                    exportStats.put("配乐" + i, name);
                    // only the first sound is checked
                    if (!isTpFeeling){
                        if (name.equals("that_positive_feeling.m4a")) {
                            MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED_TP_FEELING");
                        } else if (name.equals("shining_star.mp3")) {
                            MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED_SHINING_STAR");
                        }
                        isTpFeeling = true;
                    }


                }
            } else {
                ShareActivity.hasMusic = false;
            }

            // hasNormalVideo ends true only when every clip is an image, which includes an empty
            // list. The loop stops at the first clip that is not an image.
            boolean hasNormalVideo = true;
            for (MediaClip mediaClip : mediaDatabase.getClipList()) {
                if (hasNormalVideo) {
                    if (mediaClip.mediaType != VideoEditData.IMAGE_TYPE) {
                        hasNormalVideo = false;
                    }
                }
                if (!hasNormalVideo) {
                    break;
                }
            }

            // 是否使用录音
            boolean useVoice = false;
            int voiceNum = 0;
            if (mediaDatabase.getVoiceList() != null
                    && mediaDatabase.getVoiceList().size() > 0) {
                useVoice = true;
                voiceNum = mediaDatabase.getVoiceList().size();
            }

            //是否使用字幕

            boolean useSub = false;
            // font_type stays "0" when there is no text. With text it becomes the first text's
            // font_type followed by "1"; a font_type of 3 gives "31" and the event
            // OUTPUT_FONT_TYPE_31.
            String font_type = "0";
            if ("0".equals(font_type) && mediaDatabase.getTotalTextList() != null
                    && mediaDatabase.getTotalTextList().size() > 0) {
                useSub = true;

                ArrayList<TextEntity> tlist = mediaDatabase
                        .getTotalTextList();
                font_type = tlist.get(0).font_type + "1";
            }

            boolean hasSubTitleEffect = false;
            if(mediaDatabase.getTotalTextList() != null
                    && mediaDatabase.getTotalTextList().size() > 0){
                ArrayList<TextEntity> tlist = mediaDatabase
                        .getTotalTextList();
                for (TextEntity textEntity : tlist) {
                    // One text with a non-empty subtitle effect path is enough. The loop stops at
                    // the first one.
                    if(!TextUtils.isEmpty(textEntity.subtitleU3dPath)){
                        hasSubTitleEffect = true;
                        Logger.info("111111", "hasSubTitleEffect");
                        break;
                    }
                }
            }

            boolean isU3dEffect = false;
            if (mediaDatabase.getFxU3DEntityList() != null && mediaDatabase.getFxU3DEntityList().size() > 0) {
                for (int i = 0; i < mediaDatabase.getFxU3DEntityList().size(); i++) {
                    FxU3DEntity fxU3DEntity = (FxU3DEntity) mediaDatabase.getFxU3DEntityList().get(i);
                    int fxFlag = FxSoundHelper.getFxInt(fxU3DEntity.fxId, 1).intValue();
                    // Handled like the theme. A nonzero getFxInt(fxId, 1) uses FxSoundHelper's
                    // event name; otherwise the event is OUTPUT_3DFXSOUND_ plus the id and the
                    // label is the downloaded material's name. Entries are keyed by list index.
                    if(fxFlag != 0){
                        MobclickAgent.onEvent(
                                context,
                                FxSoundHelper.getFxString(fxU3DEntity.fxId, 4));
                        exportStats.put("特效" + i, FxThemeHelper.getThemeString(fxU3DEntity.fxId, 2));
                    } else {
                        MobclickAgent.onEvent(context, "OUTPUT_3DFXSOUND_" + fxU3DEntity.fxId);
                        SiteInfoBean result = VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadInfo(fxU3DEntity.fxId);
                        exportStats.put("特效" + i, result.materialName);
                    }

                }

                isU3dEffect = true;
                // Lists of more than 10 effects also send their count in a separate event.
                if(mediaDatabase.getFxU3DEntityList().size() > 10){
                    MobclickAgent.onEvent(context, "OUTPUT_3DFXSOUND_GT_10", ""+mediaDatabase.getFxU3DEntityList().size());
                }
            }

            if(mediaDatabase.getDrawStickerList() != null && mediaDatabase.getDrawStickerList().size() > 0){
                exportStats.put("使用涂鸦数",mediaDatabase.getDrawStickerList().size());
            }

            if(isU3dEffect){
                MobclickAgent.onEvent(context, "OUTPUT_3DFXSOUND_USED", ""+mediaDatabase.getFxU3DEntityList().size());
            }

            if(hasSubTitleEffect){
                MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_EFFECT_USED");
                exportStats.put("是否使用字幕特效", "是");
            }else{
                exportStats.put("是否使用字幕特效", "否");
            }
            if (useVoice) {
                MobclickAgent.onEvent(context, "OUTPUT_VOICE_USED");
                exportStats.put("是否使用录音", "是");
                exportStats.put("使用录音个数", voiceNum);
            } else {
                exportStats.put("是否使用录音", "否");
            }
            if (useSub) {
                MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_USED");
                MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_SUCCESS");
                exportStats.put("是否使用字幕", "是");
            } else {
                exportStats.put("是否使用字幕", "否");
            }
            if (hasNormalVideo) {
                MobclickAgent.onEvent(context, "OUTPUT_PHOTO_MOVIE_ONLY");
            }

            MobclickAgent.onEvent(context, "OUTPUT_FONT_TYPE_" + font_type);
            /**
             * 分时间段增加日志统计 0-30s、30-60s、60-90s、90-120s、120-240s、240s以上
             */
            int duration = mediaDatabase.getTotalDuration();
            // Duration is compared in milliseconds: 45,000 lands in 30S_60S and 240,000 in
            // 2MIN_4MIN. A duration of 0 or less falls into the last bucket, along with anything
            // above 240,000.
            if (duration > 0 && duration <= 30000) {
                MobclickAgent.onEvent(context, "OUTPUT_DURATION_0S_30S");
            } else if (duration > 30000 && duration <= 60000) {
                MobclickAgent.onEvent(context, "OUTPUT_DURATION_30S_60S");
            } else if (duration > 60000 && duration <= 90000) {
                MobclickAgent.onEvent(context, "OUTPUT_DURATION_60S_90S");
            } else if (duration > 90000 && duration <= 120000) {
                MobclickAgent.onEvent(context, "OUTPUT_DURATION_90S_2MIN");
            } else if (duration > 120000 && duration <= 240000) {
                MobclickAgent.onEvent(context, "OUTPUT_DURATION_2MIN_4MIN");
            } else {
                MobclickAgent.onEvent(context, "OUTPUT_DURATION_4MIN_BEYOND");
            }

            //计算导出图片平均停留时间
            int clipNum = mediaDatabase.getClipList().size();
            if (clipNum != 0) {
                // Average time per clip. Example: 20,000 ms over 8 clips is 2,500, which falls in
                // the bucket above 2000 up to 2500. Averages above 6000, or at most 0, use the
                // last event.
                float photoTime = (float) duration / clipNum;
                if (photoTime > 0 && photoTime <= 500) {
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_0MSED_5MSED");
                } else if (photoTime > 500 && photoTime <= 1000) {
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_5MSED_10MSED");
                } else if (photoTime > 1000 && photoTime <= 1500) {
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_10MSED_15MSED");
                } else if (photoTime > 1500 && photoTime <= 2000) {
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_15MSED_20MSED");
                } else if (photoTime > 2000 && photoTime <= 2500) {
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_20MSED_25MSED");
                } else if (photoTime > 2500 && photoTime <= 3000) {
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_25MSED_30MSED");
                } else if (photoTime > 3000 && photoTime <= 3500) {
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_30MSED_35MSED");
                } else if (photoTime > 3500 && photoTime <= 4000) {
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_35MSED_40MSED");
                } else if (photoTime > 4000 && photoTime <= 4500) {
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_40MSED_45MSED");
                } else if (photoTime > 4500 && photoTime <= 5000) {
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_45MSED_50MSED");
                } else if (photoTime > 5000 && photoTime <= 5500) {
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_50MSED_55MSED");
                } else if (photoTime > 5500 && photoTime <= 6000) {
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_55MSED_60MSED");
                }else{
                    MobclickAgent.onEvent(context, "EXPORTED_PHOTO_TIME_60MSED_150MSED");
                }
            }

            if(mediaDatabase.getClipList().size() > 100) {
                MobclickAgent.onEvent(context, "OUTPUT_CLIP_100_BEYOND");
            }

            for (MediaClip clip : mediaDatabase.getClipList()) {
                // mediaType 0 is reported as "Video", and any other value as "Image".
                if(clip.mediaType == 0){
                    reportPathLength(clip.path, "Video");
                } else {
                    reportPathLength(clip.path, "Image");
                }
            }

            // Equal output width and height count as the square 1:1 mode.
            if(MyView.outputWidth == MyView.outputHeight) {
                MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MODE_SIZE_1_1");
            }

            if(AppPreferences.getGooglePlaySub(context)){
                MobclickAgent.onEvent(context,"EXPORT_VIDEO_WITHOUT_WATERMARK");
            }else{
                MobclickAgent.onEvent(context,"EXPORT_VIDEO_WITH_WATERMARK");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 报告路径长度
     */
    private void reportPathLength(String path, String type) {
        //summary video path length
        int length = 0;
        // A null path counts as length 0. The buckets are below 50, 50 to 99, 100 to 199, 200 to
        // 255, and 256 or more.
        if (path == null) {
            length = 0;
        } else {
            length = path.length();
        }
        String eventName;
        if (length < 50) {
            eventName = "Below_50";
        } else if (length >= 50 && length < 100) {
            eventName = "Between_50_100";
        } else if (length >= 100 && length < 200) {
            eventName = "Between_100_200";
        } else if (length >= 200 && length < 256) {
            eventName = "Between_200_256";
        } else {
            eventName = "Beyond_256";
        }
        // Video and Image share the VideoImage_ prefix, Music gets Music_, and any other type gets
        // none. After uppercasing, a 120-character music path gives MUSIC_BETWEEN_100_200 and a
        // short image path gives VIDEOIMAGE_BELOW_50.
        if(type.equalsIgnoreCase("Video") || type.equalsIgnoreCase("Image")){
            eventName = "VideoImage_"+eventName;
        }else if(type.equalsIgnoreCase("Music")){
            eventName = "Music_"+eventName;
        }
        eventName= eventName.toUpperCase();

        MobclickAgent.onEvent(context, eventName);
    }

    /**
     * Shows the targets in a four-column grid inside a new bottom sheet on each call. A tap at
     * position i shares to realSys.get(i), so both lists must have the same length and order. Long
     * presses do nothing.
     */
    private void showShareGrid(final List<ResolveInfo> realSys , ArrayList<ShareItem> rResolveInfoList) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View contentView = inflater.inflate(R.layout.layout_grid_bottom, null);
        ShareAppAdapter shareAppAdapter = new ShareAppAdapter(context, rResolveInfoList);
        RecyclerView listView = (RecyclerView) contentView.findViewById(R.id.list_view);
        listView.setLayoutManager(new GridLayoutManager(context, 4));
        shareAppAdapter.setOnItemClickListener(new ShareAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ShareItem item, View view, int i) {
                ResolveInfo curr = realSys.get(i);
                shareToTarget(curr);
            }

            @Override
            public void onItemLongClick(ShareItem item, View view, int i) {

            }
        });
        listView.setAdapter(shareAppAdapter);

        bottomSheetDialog.setContentView(contentView);
        bottomSheetDialog.show();

    }

}
