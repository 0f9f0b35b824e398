/*
 * Shows one store material, such as a theme or an effect (type 10), in a dialog-styled window: it
 * auto-plays a preview video and offers a single button that downloads, pauses, resumes, updates
 * or applies the material. The button's meaning lives in the int field state, which
 * updateApplyButton first derives from the application-wide material state map and task list, and
 * which onClick and handleMessage then move between the STATE_* values. The page registers itself
 * as the application's download listener, and its three listener callbacks turn failure, progress
 * and success into THEME_* messages so the handler changes the views. A separate link opens a
 * rating dialog whose choice is posted to the server on a background thread.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.Material;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;
import com.obsavel.videoeditor.view.ProgressWheel;
import com.obsavel.videoeditor.view.TextureVideoView;

import app.common.AppPreferences;
import app.common.DensityUtil;
import app.common.DialogUtils;
import app.common.Logger;
import app.common.NetworkUtil;
import app.common.StoragePaths;
import app.common.ToastUtil;
import app.download.DownloadUtils;
import device.info.ScreenInfo;
import report.ReportApi;
import report.ReportCallback;

import java.io.File;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Implementing app.download.Logger lets the download code call back here: logException means a
 * failed download, debug means a progress tick and info means a finished download, each filtered
 * by the material id.
 */
public class ThemeVideoPriviewDialogActivity extends BaseActivity implements OnClickListener,
        app.download.Logger {

    /**
     * Always driven on a 0..100 scale; every code path calls setMax(100) before setting progress.
     */
    private ProgressBar progressBar;
    /**
     * 取消按钮
     */
    private ImageButton closeButton;
    /**
     * 视频控件
     */
    private TextureVideoView videoView;
    /**
     *中央播放按钮
     */
    private ImageView videoPreIcon;
    /**
     * 可旋转的菊花状ImageView
     */
    private ProgressWheel progressWheel;
    /**
     * 记录下载状态
     */
    private int state = 0;
    /**
     * One button whose label and background follow state: download, downloading, paused, update,
     * or apply (or share for effects); onClick picks its action from state alone.
     */
    private Button applyButton;
    private TextView nameView;
    private TextView rateImproveView;
    /**
     * Read from the "material" intent extra; onCreate dereferences it at once, so the extra must
     * be present for the page to open.
     */
    private Material material;

    /**
     * 从哪一个Activity页面传过来的
     */
    private String pageName;

    /**
     * Taken from the "is_show_add_icon" extra; for type 10 materials, 0 turns the apply label into
     * the share label, and a non-zero value makes apply return result code 10 with the material
     * id.
     */
    public int showAddIcon = 0;

    /**
     * Download endpoint chosen by material type in onCreate; it ends in '?' or '&' so
     * downloadMaterial can append query pairs directly.
     */
    private String baseUrl;
    /**
     * Set to this in onCreate and used for preference lookups and dialogs, so it is null before
     * onCreate runs.
     */
    private Context context;

    /**
     * Must run after setContentView and after material is read, because it fills the name text
     * from material and hides the rating link for type 10 materials.
     */
    private void initViews() {
        applyButton = (Button) findViewById(R.id.btn_emoji_download_materail_detail);
        applyButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_download_material_materail_detail);
        closeButton = (ImageButton) findViewById(R.id.ib_close_shuffle_page);
        videoView = (TextureVideoView) findViewById(R.id.video_view);
        videoPreIcon = (ImageView) findViewById(R.id.videopreicon);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        nameView = (TextView)findViewById(R.id.tv_name);
        nameView.setText(material.getMaterial_name());
        rateImproveView = (TextView)findViewById(R.id.tv_rating_rate_improve);
        if(material.getMaterial_type() == 10) {
            rateImproveView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the chosen rating for materialId on a new thread so the network call never blocks the
     * UI; the result is only logged.
     */
    private void reportRating(final int materialId, final int level){
        new Thread() {
            @Override
            public void run() {

                String url = null;
                JSONObject jsonParam = null;

                // The JSON carries app version, version code, language, a request id, the material
                // id and the rating; its string form is the request body, despite the variable's
                // name.
                try {
                    jsonParam = new JSONObject();
                    jsonParam.put("appVersion", VideoEditorApplication.versionName);
                    jsonParam.put("appVerCode", VideoEditorApplication.versionCode);
                    jsonParam.put("lang", VideoEditorApplication.language);
                    jsonParam.put("requestId", VSCommunityUtils.getRequestID());
                    jsonParam.put("materialId", materialId);
                    jsonParam.put("rating", level);
                    url = jsonParam.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // ReportCallback outcomes are only written to the log, so the user sees no
                    // feedback for a failed report.
                    ReportApi.post(
                            "/themeClient/themeRatingReport.htm",
                            url, new ReportCallback(){

                                @Override
                                public void onSuccess(Object obj) {
                                    Logger.info(TAG, "reqReportThemeRating=" + obj);
                                }

                                @Override
                                public void onFailed(String msg) {
                                    Logger.info(TAG, "reqReportThemeRating=" + msg);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    final String TAG = "ThemeVideoPriviewDialogActivity";

    /**
     * Created on the activity's thread, so every message it handles touches views there; download
     * callbacks only post messages and never change views themselves.
     */
    private Handler handler = new Handler() {

        @Override
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                // 下载物料
                case THEME_DOWN: {
                    Logger.debug(TAG, "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    Logger.debug(TAG, "state" + state);
                    // The current state is passed so that an update download carries the "supdate"
                    // tag; the button and bar switch to downloading only when the download task
                    // was started successfully.
                    if (downloadMaterial(material, state, msg.getData().getInt("oldVerCode", 0))) {
                        state = STATE_DOWNLOADING_MATERIAL;
                        progressBar.setMax(100);
                        applyButton.setVisibility(View.VISIBLE);
                        applyButton.setBackgroundResource(R.drawable.btn_downloading_material);
                        applyButton.setText(getResources().getString(
                                R.string.material_downlaoding_state));
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                    }
                    break;
                }
                // 下载失败
                case THEME_DOWN_FAILED: {
                    // A failed download shows the paused label and hides the bar, but state is
                    // left as it was.
                    applyButton.setText(getResources().getString(R.string.material_pause_state));
                    applyButton.setBackgroundResource(R.drawable.btn_download_material);
                    progressBar.setVisibility(View.GONE);
                    break;
                }
                // 下载成功
                case THEME_DOWN_SUCCESS: {
                    // After success the next click takes the apply branch of onClick, because
                    // state is now STATE_APPLY_MATERIAL.
                    state = STATE_APPLY_MATERIAL;
                    progressBar.setVisibility(View.GONE);
                    applyButton.setVisibility(View.VISIBLE);
                    applyButton.setText(getResources().getString(R.string.material_apply));
                    // An effect opened with showAddIcon 0 offers sharing instead of applying; the
                    // same rule recurs in updateApplyButton.
                    if(material.getMaterial_type() == 10 && showAddIcon == 0){
                        applyButton.setText(getResources().getString(R.string.share_result));
                    }
                    applyButton.setBackgroundResource(R.drawable.btn_apply_material);
                    progressBar.setVisibility(View.GONE);
                    break;
                }
                // 更新进度
                case THEME_UP: {
                    // Progress ticks that arrive after the user paused are dropped, so the hidden
                    // bar does not keep moving.
                    if (state == STATE_PAUSE_MATERIAL) {
                        return;
                    }
                    int progress = msg.getData().getInt("process");
                    // Values over 100 are clamped; for example a tick of 104 shows as 100.
                    if (progress > 100) {
                        progress = 100;
                    }
                    progressBar.setMax(100);
                    progressBar.setProgress(progress);
                }
            }
        }
    };

    /**
     * Builds a SiteInfoBean from material and starts its download with this page as listener;
     * returns false for a null material, an empty item list, or a start result whose second
     * element is not "0".
     */
    private boolean downloadMaterial(Material material, int state, int oldVerCode) {
        if (material == null) {
            return false;
        }
        // Example: with material id 42, oldVerCode 0 and ver_code 3 the query is
        // lang=<language>&osType=1&materialId=42&verCode=0&newVerCode=3&pkgname=<package> appended
        // to baseUrl.
        String baseUrlNew =
                baseUrl
                        + "lang="
                        + VideoEditorApplication.language
                        + "&osType=1&materialId="
                        + material.getId()
                        + "&verCode="
                        + oldVerCode
                        + "&newVerCode="
                        + material.getVer_code() + "&pkgname=" + VideoEditorApplication.packageName;

        String sFilePath = null;
        // Themes (type 5) go to the theme folder, effects (type 10) to the fx folder, and every
        // other type to the general material folder.
        if (material.getMaterial_type() == 5) {
            sFilePath = StoragePaths.getThemeDir();
        } else if (material.getMaterial_type() == 10) {
            sFilePath = StoragePaths.getFxDir();
        } else {
            sFilePath = StoragePaths.getMaterialDir();
        }

        // The file is named after the material id, the same path updateApplyButton rebuilds from
        // sFilePath and sFileName to measure partial downloads.
        String sFileName = material.getId() + "";
        String materialName = material.getMaterial_name();
        String materialIcon = material.getMaterial_icon();
        String materialID = "" + material.getId();
        int musicId = material.getMusic_id();
        int materialType = material.getMaterial_type();
        int materialVerCode = oldVerCode;
        int materialNewVerCode = material.getVer_code();
        double price = material.getPrice();
        String material_paper = material.getMaterial_paper();
        String material_detail = material.getMaterial_detail();
        String pub_time = material.getPub_time();
        int is_new = material.getIs_new();
        String material_pic = material.getMaterial_pic();
        int material_sort = material.getMaterial_sort();
        Gson gson = new Gson();
        String itemList = gson.toJson(material.getItemlist());
        Logger.debug(TAG, "itemList为" + itemList);
        int material_size = material.getFile_size();
        String version_des = "";
        String function_describe = "";
        String threadTag = "";
        // Only an update download gets the "supdate" thread tag; fresh downloads keep an empty
        // tag.
        if (state == STATE_UPDATE_MATERIAL) {
            threadTag = "supdate";
        }

        // An empty serialized item list aborts before any task starts and asks the user to try
        // again.
        if (itemList == null || itemList.trim().length() <= 0) {
            ToastUtil.showResourceWithDuration(R.string.download_fail_try_again, -1, 0);
            return false;
        }
        // The passed state is stored in the bean, so the download task knows whether it is a fresh
        // download or an update.
        SiteInfoBean siteInfoBean = new SiteInfoBean(0, "", baseUrlNew, sFilePath, sFileName, 0,
                materialName, materialIcon, materialID, musicId, materialType, materialVerCode,
                materialNewVerCode, price, material_paper, material_detail,
                pub_time, is_new, material_pic, material_sort, itemList, material_size, state,
                version_des, function_describe, 1, null, null, null, threadTag);

        String lstrResult[] = DownloadUtils.startDownloadTask(siteInfoBean, this);

        // Only the exact string "0" in slot 1 counts as a started task; a null or any other value
        // yields false.
        if (lstrResult[1] != null && lstrResult[1].equals("0")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds state and the button from the status stored for this material id; state is reset to
     * STATE_NONE_MATERIAL first, so any status branch that does not set it leaves the download
     * state.
     */
    private void updateApplyButton() {
        state = STATE_NONE_MATERIAL;
        int statusID = 0;
        // The map is keyed by the id as a string; a missing entry means status 0, not downloaded.
        if (VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId() + "") != null) {
            statusID = (Integer) VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId() + "");
            Logger.debug(TAG, "not null   getMaterial_name" + material.getMaterial_name() +
                    ";   material_id" + material.getId() +
                    ";  i" + statusID);
        } else {
            Logger.debug(TAG, "null   getMaterial_name" + material.getMaterial_name() +
                    ";   material_id" + material.getId() +
                    ";  i" + 0);
        }

        // The stored statuses 0 to 5 map to none, downloading, used, not used, update and paused;
        // any other value is treated like a downloaded material ready to apply.
        switch (statusID) {
            case 0: { // 未下载
                state = STATE_NONE_MATERIAL;
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(getResources().getString(R.string.material_downlaod_state));
                progressBar.setVisibility(View.GONE);
                break;
            }
            case 1: { // 点击下载按钮所有状态  STATUS_DOWNLOADING
                // A task whose own state is 6 is treated as failed: the button shows the download
                // label while state stays STATE_NONE_MATERIAL, and onClick's retry branch restarts
                // the existing task.
                if (VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "") != null &&
                        VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "").state == 6) {
                    Logger.debug(TAG, "taskList state=6");
                    applyButton.setVisibility(View.VISIBLE);
                    applyButton.setText(getResources().getString(R.string.material_downlaod_state));
                    applyButton.setBackgroundResource(R.drawable.btn_download_material);
                    progressBar.setVisibility(View.GONE);
                } else {
                    state = STATE_DOWNLOADING_MATERIAL; // 1 正在下载
                    applyButton.setVisibility(View.VISIBLE);
                    applyButton.setBackgroundResource(R.drawable.btn_downloading_material);
                    applyButton.setText(getResources().getString(
                            R.string.material_downlaoding_state));
                    progressBar.setVisibility(View.VISIBLE);

                    // When the task has a known file size, the bytes already on disk take
                    // precedence over the recorded downloadLength; with no task or no size the bar
                    // starts at 0.
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList()
                            .get(material.getId() + "");
                    if (siteInfoBean != null) {
                        if (siteInfoBean.fileSize != 0) {
                            File file = new File(siteInfoBean.sFilePath + File.separator
                                    + siteInfoBean.sFileName);
                            long size = siteInfoBean.downloadLength;
                            if (file.exists()) {
                                size = file.length();
                            }
                            // Progress is computed in tenths of a percent, then divided by 10: 250
                            // of 1000 bytes gives 250.0, floor 250, bar 25; 999 of 1000 gives 999
                            // and bar 99.
                            float result = (float) size / siteInfoBean.fileSize * 1000.0F;
                            int mProgress = (int) Math.floor(result);
                            progressBar.setMax(100);
                            progressBar.setProgress(mProgress / 10);
                        } else {
                            progressBar.setMax(100);
                            progressBar.setProgress(0);
                        }
                    } else {
                        progressBar.setMax(100);
                        progressBar.setProgress(0);
                    }
                }
                break;
            }
            case 2: { // 点击应用按钮所有状态  STATUS_USED
                // A used material and one downloaded but not yet used show the same apply button,
                // but only STATE_APPLY_MATERIAL lets onClick return a result; a click in
                // STATE_MATERIAL_USED does nothing.
                state = STATE_MATERIAL_USED;
                progressBar.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(getResources().getString(R.string.material_apply));
                if(material.getMaterial_type() == 10 && showAddIcon == 0){
                    applyButton.setText(getResources().getString(R.string.share_result));
                }
                applyButton.setBackgroundResource(R.drawable.btn_apply_material);
                break;
            }
            case 3: { // 点击应用按钮所有状态  STATUS_NOTUSED
                state = STATE_APPLY_MATERIAL;
                progressBar.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(getResources().getString(R.string.material_apply));
                if(material.getMaterial_type() == 10 && showAddIcon == 0){
                    applyButton.setText(getResources().getString(R.string.share_result));
                }
                applyButton.setBackgroundResource(R.drawable.btn_apply_material);
                break;
            }
            case 4: { // 点击更新按钮所有状态  STATUS_UPDATE
                // An update reuses the download background, and a click restarts a download tagged
                // "supdate".
                state = STATE_UPDATE_MATERIAL;
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(getResources().getString(R.string.material_updtae_state));
                applyButton.setBackgroundResource(R.drawable.btn_download_material);
                progressBar.setVisibility(View.GONE);
                break;
            }
            case 5: { // 点击下载按钮所有状态  STATUS_PAUSE
                // Paused downloads hide the bar; a click resumes the stored task.
                state = STATE_PAUSE_MATERIAL;
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(getResources().getString(R.string.material_pause_state));
                applyButton.setBackgroundResource(R.drawable.btn_download_material);
                progressBar.setVisibility(View.GONE);
                break;
            }
            default : {
                // Unknown status values fall back to the apply state.
                state = STATE_APPLY_MATERIAL;
                progressBar.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(getResources().getString(R.string.material_apply));
                if(material.getMaterial_type() == 10 && showAddIcon == 0){
                    applyButton.setText(getResources().getString(R.string.share_result));
                }
                applyButton.setBackgroundResource(R.drawable.btn_apply_material);
            }
            break;
        }

    }

    /**
     * 显示评分对话框
     */
    private void showRatingDialog(){
        // Pauses the preview first, so the dialog never plays over running video, then shows three
        // rating choices.
        if(material == null) {
            return;
        }
        Logger.info("11111", "videofm showThemeRatingDialog()暂停");
        videoView.pause();
        videoPreIcon.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        DialogUtils.showChoiceDialog(ThemeVideoPriviewDialogActivity.this,
                getString(R.string.theme_store_rating_title_rate),
                null,
                new String[]{
                        getString(R.string.theme_store_rating_choose_very),
                        getString(R.string.theme_store_rating_choose_normal),
                        getString(R.string.theme_store_rating_choose_poor),
                }, 0, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view's tag is expected to hold a radio button id as text;
                        // rb_0, rb_1 and rb_2 map to ratings 5, 3 and 1.
                        int level = Integer.valueOf(v.getTag().toString());
                        switch (level){
                            case R.id.rb_0:
                                level = 5;
                                break;
                            case R.id.rb_1:
                                level = 3;
                                break;
                            case R.id.rb_2:
                                level = 1;
                                break;
                            default:
                                level = 0;
                                break;
                        }
                        // Any other tag gives level 0, and nothing is reported.
                        if(level > 0) {
                            reportRating(material.getId(), level);
                        }
                    }
                });
    }

    @Override
    public void logException(Exception error, String taskName, Object tag) {
        // The tag must be the task's SiteInfoBean; a null tag is ignored.
        SiteInfoBean siteInfoBean = (SiteInfoBean) tag;
        if (siteInfoBean == null) {
            return;
        }
        // materialID must be a numeric string, since parseInt throws otherwise; events for other
        // materials are ignored.
        int id = Integer.parseInt(siteInfoBean.materialID);
        if (id == material.getId()) {
            handler.sendEmptyMessage(THEME_DOWN_FAILED);
        }
    }

    @Override
    public void debug(Object tag) {
        // Progress callback; like the others it only posts a message so the view change runs on
        // the handler's thread.
        SiteInfoBean siteInfoBean = (SiteInfoBean) tag;
        if (siteInfoBean == null) {
            return;
        }
        int id = Integer.parseInt(siteInfoBean.materialID);
        if (id == material.getId()) {
            // getProgress is divided by 10 to reach the bar's 0..100 scale, so 735 becomes 73.
            int process = siteInfoBean.getProgress() / 10;
            Message message = handler.obtainMessage();
            message.getData().putInt("process", process);
            message.what = THEME_UP;
            handler.sendMessage(message);
        }
    }

    @Override
    public void info(Object tag) {
        // Completion callback for the current material; it posts THEME_DOWN_SUCCESS, which
        // switches the button to apply.
        SiteInfoBean siteInfoBean = (SiteInfoBean) tag;
        if (siteInfoBean == null) {
            return;
        }
        int id = Integer.parseInt(siteInfoBean.materialID);
        if (id == material.getId()) {
            handler.sendEmptyMessage(THEME_DOWN_SUCCESS);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the action button are resolved in order: apply, pro lock, app update needed,
        // retry of a failed task, then start, pause or resume by state.
        switch (v.getId()) {
            case R.id.btn_emoji_download_materail_detail: // 下载应用
            {
                // Applying returns the id to the caller: result 8 with apply_new_theme_id for
                // themes, result 10 with apply_new_material_id for effects when showAddIcon is
                // non-zero; other cases finish with no result set here.
                if (state == STATE_APPLY_MATERIAL) {
                    Intent intentResult = new Intent();
                    if (material.getMaterial_type() == 5) {
                        intentResult.putExtra("apply_new_theme_id", material.getId());
                        setResult(8,
                                intentResult);
                    }
                    if(material.getMaterial_type() == 10 && showAddIcon != 0){
                        intentResult.putExtra("apply_new_material_id", material.getId());
                        setResult(10, intentResult);
                    }
                    finish();
                    return;
                }

                // Pro materials stay locked without a subscription or unlock, and the pro dialog
                // is shown instead of downloading.
                if (!AppPreferences.getGooglePlaySub(context) && material.getIs_pro() == 1
                        && !VideoEditorApplication.isProUnlocked()) {
                    DialogUtils.createProDialog(context,
                            VideoEditorApplication.proEntry,
                            material.getMaterial_type()).show();
                    return;
                }
                if (AppPreferences.getGooglePlaySub(context) && material.getIs_pro() == 1) {
                    VideoEditorApplication.isProUnlocked();
                }
                // Materials flagged for a newer app version cannot be downloaded; the update
                // dialog is shown instead.
                if (material.getIs_ver_update() == 1) {
                    DialogUtils.showUpdateDialog(context);
                    return;
                }

                if (VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "") != null) {
                    Logger.debug(TAG, "VideoEditorApplication.getInstance().getTaskList().get(material.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "").state);
                }

                // A task stored with state 6 (the same value as THEME_DOWN_FAILED) is restarted as
                // it is, keeping its recorded progress, instead of building a new task.
                if (VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "") != null &&
                        VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "").state == THEME_DOWN_FAILED &&
                        state != STATE_APPLY_MATERIAL
                        ) {

                    Logger.debug(TAG, "material.getId()" + material.getId());
                    Logger.debug(TAG, "state" + state);
                    Logger.debug(TAG, "state == 6");

                    if (NetworkUtil.isNetworkAvailable(ThemeVideoPriviewDialogActivity.this)) {
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList()
                                .get(material.getId() + "");

                        // The shared status map is set to 1 before restarting, so a page opened
                        // later shows the downloading state.
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                        DownloadUtils.addDownloadTask(siteInfoBean, this);
                        state = STATE_DOWNLOADING_MATERIAL;

                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(100);
                        applyButton.setVisibility(View.VISIBLE);
                        applyButton.setVisibility(View.VISIBLE);
                        applyButton.setBackgroundResource(R.drawable.btn_downloading_material);
                        applyButton.setText(getResources().getString(
                                R.string.material_downlaoding_state));
                        progressBar.setProgress(siteInfoBean.getProgress() / 10);
                    } else {
                        ToastUtil.showResourceWithDuration(R.string.network_connect_error, -1, 0);
                    }

                } else {
                    // New downloads and updates do not start here; they post THEME_DOWN so
                    // downloadMaterial runs in the handler and the UI changes only if the task
                    // starts.
                    if (state == STATE_NONE_MATERIAL || state == STATE_UPDATE_MATERIAL) { // 点击下载按钮

                        // 判断当前网络是否可用
                        if (NetworkUtil.isNetworkAvailable(ThemeVideoPriviewDialogActivity.this)) {
                            // The version already recorded in the download database, or 0 if none,
                            // is sent as verCode next to the material's newVerCode.
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDownloadManager().database
                                    .getDownloadInfo(material.getId());
                            int oldVerCode = 0;
                            if (siteInfoBean != null) {
                                oldVerCode = siteInfoBean.materialVerCode;
                            }
                            try {
                                if (NetworkUtil.isNetworkAvailable(context)) {
                                    Message msg = Message.obtain();
                                    msg.what = THEME_DOWN;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("oldVerCode", oldVerCode);
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } else {
                                    ToastUtil.showResourceWithDuration(R.string.network_bad, -1, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showResourceWithDuration(R.string.network_bad, -1, 0);
                        }

                        return;

                    }

                    // Pausing changes the UI and sets the shared status to 5, and the task's bean
                    // is written to the download database.
                    if (state == STATE_DOWNLOADING_MATERIAL) { // 点击暂停下载按钮
                        Logger.debug(TAG, "设置state = 5");
                        Logger.debug(TAG, "material.getId()" + material.getId());
                        state = STATE_PAUSE_MATERIAL;
                        applyButton.setVisibility(View.VISIBLE);
                        applyButton.setBackgroundResource(R.drawable.btn_download_material);
                        applyButton.setText(getResources().getString(R.string.material_pause_state));
                        progressBar.setVisibility(View.GONE);
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(material.getId() + "",
                                5);

                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList()
                                .get(material.getId() + "");
                        Logger.debug(TAG, "siteInfoBean" + siteInfoBean);
                        if (siteInfoBean != null) {
                            Logger.debug(TAG, "siteInfoBean.materialID " + siteInfoBean.materialID);
                            Logger.debug(TAG, "siteInfoBean.state " + siteInfoBean.state);
                        }
                        VideoEditorApplication.getInstance().getDownloadManager().database.updateDownloadInfo(siteInfoBean);
                        return;
                    }
                    // Resuming needs both a network and an existing task entry; without a task
                    // entry the click changes nothing.
                    if (state == STATE_PAUSE_MATERIAL) {
                        if (NetworkUtil.isNetworkAvailable(ThemeVideoPriviewDialogActivity.this)) {
                            if (VideoEditorApplication.getInstance().getTaskList()
                                    .get(material.getId() + "") != null) {
                                state = STATE_DOWNLOADING_MATERIAL;
                                applyButton.setVisibility(View.VISIBLE);
                                applyButton
                                        .setBackgroundResource(R.drawable.btn_downloading_material);
                                applyButton.setText(getResources().getString(
                                        R.string.material_downlaoding_state));
                                SiteInfoBean loadtaskSate = VideoEditorApplication.getInstance()
                                        .getTaskList()
                                        .get(material.getId() + "");
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setMax(100);
                                // The bar resumes from the task's own progress, in tenths of a
                                // percent divided by 10.
                                progressBar.setProgress(loadtaskSate.getProgress() / 10);
                                VideoEditorApplication.getInstance().getMaterialStateMap().put(
                                        material.getId() + "", 1);
                                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance()
                                        .getTaskList()
                                        .get(material.getId() + "");
                                DownloadUtils.addDownloadTask(siteInfoBean, this);
                            }
                        } else {
                            ToastUtil.showResourceWithDuration(R.string.network_connect_error, -1, 0);
                        }

                        return;
                    }
                    if (state == STATE_MATERIAL_USED) {
                        state = STATE_MATERIAL_USED;
                    }
                }
            }
            break;
            // This id has no listener set in this page, so the branch runs only if a view with
            // that id is wired here elsewhere.
            case R.id.rl_back: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Button states kept in the state field; their values match the status codes stored in the
     * application's material state map.
     */
    private final int STATE_DOWNLOADING_MATERIAL = 1; // 正在下载
    private final int STATE_MATERIAL_USED = 2; // 已经使用过的
    private final int STATE_APPLY_MATERIAL = 3; // 点击应用按钮
    private final int STATE_UPDATE_MATERIAL = 4; // 点击升级按钮
    private final int STATE_NONE_MATERIAL = 0; // 默认都为这个状态
    private final int STATE_PAUSE_MATERIAL = 5; // 暂停下载
    /**
     * Message codes for the handler; THEME_DOWN and STATE_DOWNLOADING_MATERIAL share the value 1,
     * as do THEME_UP and STATE_PAUSE_MATERIAL with 5, but they are used in different places.
     */
    private final int THEME_DOWN = 1;
    private final int THEME_UP = 5;
    private final int THEME_DOWN_FAILED = 6;
    private final int THEME_DOWN_SUCCESS = 4;

    /**
     * Setup order matters: extras are read first, then the window and video frame are sized,
     * baseUrl is chosen, the listener is registered, and the views and button are built before
     * playback begins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_video_preview);
        pageName = getIntent().getStringExtra("pageName");
        material = (Material) getIntent().getSerializableExtra("material");
        showAddIcon = getIntent().getIntExtra("is_show_add_icon", 0);
        // The material picture URL is used as the preview video source.
        final String picUrl = material.getMaterial_pic();

        // The window sits at the top, centred, shifted down by 15% of the screen height; these
        // params only take effect at setAttributes below.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.verticalMargin = 0.15f;


        FrameLayout videoFm = (FrameLayout) findViewById(R.id.video_fm);
        // The frame is 85% of the screen width minus 30dp, at a 4:3 ratio: on a 1080px screen
        // where 30dp is 90px, width is 918 - 90 = 828 and height is 621, using integer division.
        int videoFmWidth = ScreenInfo.INSTANCE.getScreenWidth(this) * 17 / 20 - DensityUtil.dp2px(this, 30.0F);
        int videoFmHeight = videoFmWidth * 3 / 4;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(videoFmWidth, videoFmHeight);
        layoutParams.gravity = Gravity.CENTER;
        videoFm.setLayoutParams(layoutParams);

        context = this;
        // Themes and effects use their own zone download endpoints; other types use the material
        // endpoint with an action parameter.
        if (material.getMaterial_type() == 5) {
            baseUrl = ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?";
        } else if (material.getMaterial_type() == 10) {
            baseUrl = ConfigServer.getZoneUrl(false) + "/fxClient/downloadMaterial.htm?";
        } else {
            baseUrl = ConfigServer.getMaterialUrl(false) + "downMaterialItem&";
        }


        getWindow().setAttributes(params);
        // Registers this page as the application's download listener.
        VideoEditorApplication.getInstance().taskListener = this;
        // Both calls need material and the inflated layout, and updateApplyButton needs the views
        // initViews looks up.
        initViews();
        updateApplyButton();

        // Once the video is prepared it plays once without looping, and a tap on the video pauses
        // it and brings back the play icon.
        videoView.setListener(new TextureVideoView.PlaybackListener() {
            @Override
            public void onPrepared() {
                Logger.info("11111", "setOnPreparedListener 开始播放");
                videoView.setLooping(false);
                videoView.play();
                videoPreIcon.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.GONE);
                videoView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        videoView.pause();
                        Logger.info("11111", "videofm 点击暂停");
                        videoPreIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onCompletion() {
                Logger.info("11111", "setOnCompletionListener 播放完成");
                // Seeking to 0 then play and pause leaves the view at the start, paused, with the
                // play icon shown and tap-to-pause removed.
                videoView.seekTo(0);
                videoView.play();
                videoView.pause();
                videoPreIcon.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                videoView.setOnClickListener(null);
            }

            @Override
            public void onError() {
                // On a playback error the spinner gives way to the play icon and a toast; tapping
                // the icon tries again through previewClick.
                progressWheel.setVisibility(View.GONE);
                videoPreIcon.setVisibility(View.VISIBLE);
                videoView.setOnClickListener(null);
                ToastUtil.showResource(R.string.recomment_video_play_error);
            }
        });

        // The data source is set only once, and the spinner is hidden at once if the view already
        // reports it is prepared, rather than waiting for onPrepared.
        OnClickListener previewClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!videoView.hasDataSource()) {
                    videoView.setDataSource(picUrl);
                }
                videoView.play();
                videoPreIcon.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.VISIBLE);

                if (videoView.isPrepared()) {
                    progressWheel.setVisibility(View.GONE);
                }
                videoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoView.pause();
                        Logger.info("11111", "videofm 点击暂停");
                        videoPreIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                });
            }
        };
        videoPreIcon.setOnClickListener(previewClick);

        // Playback starts automatically on opening, with the spinner shown until onPrepared hides
        // it.
        if (!videoView.hasDataSource()) {
            videoView.setDataSource(picUrl);
        }
        videoView.play();
        videoPreIcon.setVisibility(View.INVISIBLE);
        progressWheel.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The rating link text is wrapped in an underline tag and rendered as HTML.
        rateImproveView.setText(Html.fromHtml("<u>" + getString(R.string.theme_store_rating_rate_improve) + "</u>"));
        rateImproveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });
    }

    @Override
    protected void onPause() {
        // The preview is stopped whenever the page leaves the foreground, so it is not paused
        // midway.
        super.onPause();
        if (videoView != null) {
            videoView.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared only if it is still this page, so a page that registered later
        // is left in place.
        super.onDestroy();
        if (VideoEditorApplication.getInstance().taskListener == this) {
            VideoEditorApplication.getInstance().taskListener = null;
        }
    }

}
