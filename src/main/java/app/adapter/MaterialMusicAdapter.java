/*
 * Backs a list of downloadable music materials, where each row shows a name, a tag, a pro or new
 * badge and a download/play control. The look of that control comes from a per-material state read
 * from the application's material state map and task list. A download-button click goes through
 * onClick, which stores the row's holder in holder1 and then pauses, resumes, retries a failed
 * task or starts a download. A fresh or update download runs a worker thread that only posts a
 * message to a main-looper Handler. The Handler builds a SiteInfoBean through checkDownloadable,
 * and if the start succeeds it switches holder1's row to the progress pie.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.Material;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;
import com.obsavel.videoeditor.view.ProgressPieView;

import app.common.Logger;
import app.common.ToastUtil;
import app.common.AppPreferences;
import app.common.StoragePaths;
import app.download.ServiceUtils;

import app.database.MaterialHistoryDao;
import app.download.DownloadUtils;
import app.resid.DrawableRes;
import app.resid.IdRes;
import app.resid.LayoutIds;
import app.resid.ResourceIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Row views register this adapter as their click listener, so download-button and first-row banner
 * clicks arrive in onClick, keyed by view id.
 */
public class MaterialMusicAdapter extends BaseAdapter implements View.OnClickListener {
    //浏览模式：点击播放图标不回调
    private static final int MODE_MATERIAL_BROWSE = 0;

    //holder.state 的取值
    private static final int DOWNLOAD_STOP = 0;
    /**
     * The same numbers are written into the application's material state map (for example 1 on
     * retry and resume, 5 on pause), and getView switches on them to pick each row's look.
     */
    private static final int DOWNLOAD_IN = 1;
    private static final int DOWNLOAD_SUCCEED = 2;
    private static final int DOWNLOAD_FINISH = 3;
    private static final int DOWNLOAD_UPDATE = 4;
    private static final int DOWNLOAD_PAUSE = 5;
    //taskList 中 SiteInfoBean.state 的取值
    private static final int DOWNLOAD_TASK_LOAD_FAILED = 6;

    private Context context;
    /**
     * Raw list of Material objects; getItem casts every entry, so adding any other type makes
     * getView throw ClassCastException.
     */
    private List materials;
    private LayoutInflater inflater;
    private MaterialHistoryDao historyDao;
    /**
     * Holder of the most recently clicked download button. The Handler reads it only when its
     * message arrives, so a second click on another row before then makes the start apply to that
     * newer row.
     */
    private MaterialViewHolder holder1;
    /**
     * Compared only with MODE_MATERIAL_BROWSE: browse mode ignores play-icon taps and shows the
     * downloaded icon, and any other value shows the add icon and forwards taps to listener.
     */
    private int mode;

    /**
     * sourceKey and downloadPathKey are not read here; they are copied unchanged into every
     * SiteInfoBean that checkDownloadable builds.
     */
    private String sourceKey;
    private String downloadPathKey;

    private ItemClickListener listener;
    /**
     * Base address ending in "?", so checkDownloadable appends its query parameters directly.
     */
    private final String downloadURL;
    /**
     * Receives first-row banner clicks, and download clicks on pro materials from users without a
     * Google Play subscription.
     */
    private View.OnClickListener onClickListener;

    public MaterialMusicAdapter(
            final Context context,
            int editMode,
            ItemClickListener listener,
            MaterialHistoryDao helper,
            String sourceKey,
            String downloadPathKey,
            View.OnClickListener onClickListener
    ) {
        this.context = context;
        mode = editMode;
        this.listener = listener;
        this.historyDao = helper;
        this.sourceKey = sourceKey;
        this.downloadPathKey = downloadPathKey;
        this.inflater = LayoutInflater.from(context);
        this.materials = new ArrayList();
        downloadURL = ConfigServer.getZoneUrl(false) + "/musicClient/downloadMaterial.htm?";
        this.onClickListener = onClickListener;
    }

    /**
     * 设置界面显示数据
     */
    public void setList(ArrayList materials) {
        // A null list is ignored. Otherwise the entries are appended to the current ones, so
        // replacing the content needs clearList first.
        if (materials == null) return;
        if (this.materials == null) {
            this.materials = materials;
            notifyDataSetChanged();
        } else {
            this.materials.addAll(materials);
            Logger.error("MaterialMusicAdapter", "setList() materialLst.size()" + this.materials.size());
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the list view; the caller must follow with setList, addMaterialsAndNotify or
     * notifyDataSetChanged before the view redraws.
     */
    public void clearList() {
        this.materials.clear();
    }

    @Override
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    @Override
    public Material getItem(int arg0) {
        return (Material) materials.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row id is simply the position, so ids shift whenever entries are added in front.
        return arg0;
    }

    /**
     * Bound to the main looper so that checkDownloadable and the view changes run on the UI
     * thread, even though the messages are sent from worker threads.
     */
    private final Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 0 means a fresh download; an update passes the version code stored in the
                    // download database.
                    int oldVerCode = msg.getData().getInt("oldVerCode", 0);
                    // The row's current state (DOWNLOAD_STOP or DOWNLOAD_UPDATE) is passed on as
                    // the download type. The progress pie is shown at 0 only when the task start
                    // reports success.
                    boolean isSuccess = checkDownloadable(holder1.item, holder1.state, oldVerCode);
                    if (isSuccess) {
                        holder1.state = DOWNLOAD_IN;
                        holder1.playIcon.setVisibility(View.GONE);
                        holder1.progressView.setVisibility(View.VISIBLE);
                        holder1.progressView.setProgress(0);
                    }
                    break;
            }
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view gets a holder stored as its tag, and a reused view gets
        // its holder back from that tag.
        MaterialViewHolder holder = null;
        View currentView = null;
        final Material material = getItem(position);
        if (convertView == null) {
            //不复用的时候，【不存在convertView】，创建holder
            holder = new MaterialViewHolder();
            View view = inflater.inflate(LayoutIds.materialMusicItem, parent, false);
            holder.adContainer = view.findViewById(IdRes.adContainer);
            holder.itemLayout = view.findViewById(IdRes.itemLayout);
            // The listener set here on itemLayout and downloadButton routes their clicks to
            // onClick by view id.
            holder.itemLayout.setOnClickListener(this);
            holder.nameText = (TextView) view.findViewById(IdRes.materialName);
            //初始化下载按钮
            holder.downloadButton = (Button) view.findViewById(IdRes.downloadButton);
            holder.downloadButton.setOnClickListener(this);
            holder.playIcon = (ImageView) view.findViewById(IdRes.playIcon);

            // This listener is replaced by the lambda set on every bind, so play-icon taps go to
            // handleItemClick and never to onClick.
            holder.playIcon.setOnClickListener(this);

            holder.newIcon = (ImageView) view.findViewById(IdRes.newIcon);
            holder.progressView = (ProgressPieView) view.findViewById(IdRes.progressView);
            holder.progressView.setShowImage(false);
            holder.badgeIcon = (ImageView) view.findViewById(IdRes.badgeIcon);
            holder.tagText = (TextView) view.findViewById(IdRes.tagText);
            holder.adFrame = (FrameLayout) view.findViewById(IdRes.adFrame);
            holder.contentLayout = (RelativeLayout) view.findViewById(IdRes.contentLayout);
            holder.thumbIcon = (ImageView) view.findViewById(IdRes.thumbIcon);
            holder.priceText = (TextView) view.findViewById(IdRes.priceText);
            holder.sizeText = (TextView) view.findViewById(IdRes.sizeText);
            holder.secondButton = (Button) view.findViewById(IdRes.secondButton);
            holder.bottomLayout = (LinearLayout) view.findViewById(IdRes.bottomLayout);
            //设置holder给convertView覆盖
            view.setTag(holder);
            currentView = view;
        } else {
            // 【复用】一模一样的convertView【进行对应位置的覆盖】（存在convertView）
            //获取convertView地址，
            currentView = convertView;
            holder = (MaterialViewHolder) currentView.getTag();
        }
        // When the item is null, only the play listener and the badge visibility below are
        // updated, and the row keeps whatever a recycled view last showed.
        if (material != null) {
            //广告Ad
            if (material.getAdType() == 1) {
                holder.adContainer.setVisibility(View.GONE);
            } else {
                holder.adContainer.setVisibility(View.VISIBLE);
                holder.adFrame.setVisibility(View.GONE);
            }
            //1.text图标附件塞数据
            holder.nameText.setText(material.getMaterial_name());
            holder.tagText.setText(material.getTag_name_merge());
            holder.iconUrl = material.getMaterial_icon();
            //3.NEW图标
            if (material.getIs_pro() == 1) {
                holder.newIcon.setImageResource(DrawableRes.badgePro);
                holder.newIcon.setVisibility(View.VISIBLE);
            } else if (material.getIs_new() == 1) {
                holder.newIcon.setImageResource(DrawableRes.badgeNew);
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }
            //4.只在第一项且非会员时显示
            if (position == 0) {
                if (AppPreferences.getGooglePlaySub(context)) {
                    holder.itemLayout.setVisibility(View.GONE);
                } else {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.itemLayout.setVisibility(View.GONE);
            }
            //5.底部播放控制图标，边框下载按钮
            holder.state = DOWNLOAD_STOP;
            Integer i = null;
            try {
                // The state map is keyed by the material id as a string. A failed lookup or cast
                // is logged, and i stays null, which is then treated as DOWNLOAD_STOP.
                i = (Integer) VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId() + "");
            } catch (Exception ex) {
                enjoy.log.Logger.INSTANCE.debug(ex.toString());
            }
            if (i != null) {
                Logger.error("MaterialMusicAdapter",
                        "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
            } else {
                Logger.error("MaterialMusicAdapter",
                        "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + 0);
            }
            if (i == null) {
                i = 0;
            }
            // Unknown state values fall into default and are drawn like DOWNLOAD_FINISH.
            switch (i) {
                case DOWNLOAD_STOP:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.playIcon.setImageResource(DrawableRes.icMusicDownload);
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = DOWNLOAD_STOP;
                    break;
                case DOWNLOAD_IN:
                    SiteInfoBean siteInfoBeanT =
                            (SiteInfoBean) VideoEditorApplication.getInstance().taskList.get(material.getId() + "");
                    // A task whose state is 6 (load failed) is drawn with the paused icon, while
                    // holder.state stays DOWNLOAD_STOP. onClick checks the task list first, so the
                    // next click retries this task.
                    if (VideoEditorApplication.getInstance().taskList.get(material.getId() + "") != null
                            && siteInfoBeanT != null && siteInfoBeanT.state == DOWNLOAD_TASK_LOAD_FAILED) {
                        Logger.error("MaterialMusicAdapter", "taskList state=6");
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.playIcon.setImageResource(DrawableRes.icMusicPaused);

                    } else {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.playIcon.setVisibility(View.GONE);
                        holder.state = DOWNLOAD_IN;
                        holder.progressView.setVisibility(View.VISIBLE);

                        // With no task entry or a zero file size, the pie shows 0, which also
                        // keeps the division below from dividing by zero.
                        if (siteInfoBeanT == null || siteInfoBeanT.fileSize == 0) {
                            holder.progressView.setProgress(0);
                        } else {
                            File partialFile =
                                    new File(siteInfoBeanT.sFilePath + File.separator + siteInfoBeanT.sFileName);
                            // The real size of the partial file on disk is preferred, and the
                            // recorded downloadLength is used only when the file is missing.
                            long downloadedBytes =
                                    partialFile.exists() ? partialFile.length() : siteInfoBeanT.downloadLength;
                            // Scaled to tenths, floored, then integer-divided to whole percent:
                            // 1234 of 10000 bytes gives 123.4, floored to 123, then 123 / 10 = 12.
                            int progress = (int) Math.floor(
                                    (float) downloadedBytes / siteInfoBeanT.fileSize * 1000.0F) / 10;
                            holder.progressView.setProgress(progress);
                        }
                    }
                    break;
                // SUCCEED and FINISH render the same: no button or pie, and either the downloaded
                // icon or the add icon depending on mode.
                case DOWNLOAD_SUCCEED:
                    holder.state = DOWNLOAD_SUCCEED;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    if (mode == MODE_MATERIAL_BROWSE) {
                        holder.playIcon.setImageResource(DrawableRes.icMusicDownloaded);
                    } else {
                        holder.playIcon.setImageResource(DrawableRes.icMusicAdd);
                    }
                    break;
                case DOWNLOAD_FINISH:
                    holder.state = DOWNLOAD_FINISH;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    if (mode == MODE_MATERIAL_BROWSE) {
                        holder.playIcon.setImageResource(DrawableRes.icMusicDownloaded);
                    } else {
                        holder.playIcon.setImageResource(DrawableRes.icMusicAdd);
                    }
                    break;
                // An update keeps the download button and icon visible, so the next click takes
                // the update branch in onClick.
                case DOWNLOAD_UPDATE:
                    holder.state = DOWNLOAD_UPDATE;
                    holder.progressView.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.playIcon.setImageResource(DrawableRes.icMusicDownload);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    break;
                // Paused rows show the paused icon; a click resumes through the DOWNLOAD_PAUSE
                // branch of onClick.
                case DOWNLOAD_PAUSE:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.playIcon.setImageResource(DrawableRes.icMusicPaused);
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = DOWNLOAD_PAUSE;
                    break;
                // Any other stored value is treated as finished and the holder is marked
                // DOWNLOAD_FINISH.
                default:
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = DOWNLOAD_FINISH;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    if (mode == MODE_MATERIAL_BROWSE) {
                        holder.playIcon.setImageResource(DrawableRes.icMusicDownloaded);
                    } else {
                        holder.playIcon.setImageResource(DrawableRes.icMusicAdd);
                    }
                    break;
            }

            holder.item = material;
            holder.position = position;
            // onClick reads this holder back from the button to find the row's state, views and
            // material.
            holder.downloadButton.setTag(holder);
            // Each of these views gets a string tag built from the material id, so the tags follow
            // the material rather than the recycled view.
            holder.playIcon.setTag("play" + material.getId());
            holder.newIcon.setTag("new_material" + material.getId());
            holder.progressView.setTag("process" + material.getId());
            currentView.setTag(holder);
        }
        // Set on every bind so the lambda captures this position's material; it replaces the
        // listener set when the view was created.
        holder.playIcon.setOnClickListener((View v) -> {
            handleItemClick(material, v);
        });
        // The badge icon is hidden on every row, whatever the material.
        holder.badgeIcon.setVisibility(View.GONE);
        return currentView;
    }

    /**
     * Does nothing in browse mode. Otherwise the tapped view is disabled for the duration of the
     * synchronous callback, to block repeat taps, and enabled again afterwards.
     */
    private void handleItemClick(Material item, View view) {
        if (mode == MODE_MATERIAL_BROWSE) {
            return;
        }
        view.setEnabled(false);
        if (listener != null) {
            listener.onItemClick(MaterialMusicAdapter.this, item);
        }
        view.setEnabled(true);

    }

    /**
     * Caches a row's child views, its bound material and position, and its download state; the row
     * view and its download button both keep it as their tag.
     */
    public static class MaterialViewHolder {
        //广告容器
        public FrameLayout adContainer;
        public LinearLayout itemLayout;
        public TextView nameText;
        public TextView tagText;
        public String iconUrl;
        public Button downloadButton;
        public ImageView newIcon;
        public ImageView playIcon;
        public ImageView thumbIcon;
        public ImageView badgeIcon;
        public Material item;
        //表示当前下载的状态
        public int state = 0;
        public int position;
        public ProgressPieView progressView;

        public RelativeLayout contentLayout;
        public FrameLayout adFrame;
        public TextView priceText;
        public TextView sizeText;
        public Button secondButton;
        public LinearLayout bottomLayout;
    }

    /**
     * Runs on a worker thread. It only posts message 1 with oldVerCode 0, so the download actually
     * starts on the main thread inside myHandler; any exception is only printed.
     */
    private void sendDownloadStart() {
        try {
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt("oldVerCode", 0);
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendDownloadStart but carries the installed version code for an update download.
     */
    private void sendDownloadStartWithVer(int oldVerCode) {
        try {
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt("oldVerCode", oldVerCode);
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request URL from the material's id and versions, for example id 42, installed
     * version 0 and new version 3 append "osType=1&materialId=42&verCode=0&newVerCode=3". It then
     * packs the material's fields into a SiteInfoBean and asks DownloadUtils to start the task.
     */
    private boolean checkDownloadable(
            Material material,
            int downLoadType,
            int ver_code
    ) {
        String downloadInfoURL =
                downloadURL + "osType=" + 1 + "&" + "materialId=" + material.getId() + "&" + "verCode=" + ver_code +
                        "&" + "newVerCode=" + material.getVer_code();
        String pathj = StoragePaths.getMusicDownloadDir();
        String materialId = "" + material.getId();
        String materialName = material.getMaterial_name();
        String materialThumbUrl = material.getMaterial_icon();
        int material_id = material.getId();
        int material_type = material.getMaterial_type();
        int material_ver_code = material.getVer_code();
        int fileSize = material.getFile_size();
        double _price = material.getPrice();
        String material_paper = material.getMaterial_paper();
        String material_detail = material.getMaterial_detail();
        String pub_time = material.getPub_time();
        int is_new1 = material.getIs_new();
        String material_pic_url = material.getMaterial_pic();
        int material_sort = material.getMaterial_sort();
        // The item list is sent along as JSON inside the task bean. A blank result shows a failure
        // toast and no task is started.
        String json = new Gson().toJson(material.getItemlist());
        Logger.info("MaterialMusicAdapter", "itemList为" + json);
        if (json == null || json.trim().length() <= 0) {
            ToastUtil.showResourceWithDuration(ResourceIds.downloadFailedTip, -1, 0);
            return false;
        }
        // downLoadType carries the row state at click time (stop or update), and ver_code the
        // installed version, 0 for a fresh download.
        SiteInfoBean siteInfoBean = new SiteInfoBean(0, "", downloadInfoURL, pathj, materialId, 0, materialName,
                materialThumbUrl, material_id + "", material.music_id, material_type, ver_code, material_ver_code,
                _price, material_paper, material_detail, pub_time, is_new1, material_pic_url, material_sort, json,
                fileSize, downLoadType, sourceKey, downloadPathKey, 1, null, null, null);
        String[] strings = DownloadUtils.startDownloadTask(siteInfoBean, context);
        // Index 1 of the returned array is the result code, and only the string "0" counts as a
        // successful start.
        String downloadResult = strings[1];
        return downloadResult != null && downloadResult.equals("0");
    }

    /**
     * A null or empty list is ignored. Entries are appended, and the list view is notified only
     * when isNotify is true, so callers can batch several additions.
     */
    public void addMaterialsAndNotify(ArrayList musicList, boolean isNotify) {
        if (musicList == null || musicList.size() <= 0) {
            return;
        }
        this.materials.addAll(musicList);
        Logger.error("MaterialMusicAdapter", "setList() materialLst.size()" + this.materials.size());
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Download-button clicks are dispatched in order: a pro item without a subscription goes
        // to onClickListener, then a failed task is retried, then the row state picks start,
        // update, pause or resume.
        if (id == IdRes.downloadButton) {
            holder1 = (MaterialViewHolder) v.getTag();
            // A pro item for a user without a Google Play subscription is handed to
            // onClickListener, and no download starts.
            if (!AppPreferences.getGooglePlaySub(context) &&
                    holder1.item.getIs_pro() == 1) {
                onClickListener.onClick(v);
                return;
            }
            // The first download click clears the new badge, records the item through historyDao
            // and sets is_new to 0 in memory. Pro items keep their badge because newIcon then
            // shows the pro mark.
            if (holder1.newIcon.getVisibility() == View.VISIBLE &&
                    holder1.item.getIs_pro() != 1) {
                holder1.newIcon.setVisibility(View.GONE);
                historyDao.updateHistory(holder1.item);
                holder1.item.setIs_new(0);
            }
            // The task list is created on first use so that the lookups below never meet a null
            // map.
            if (VideoEditorApplication.getInstance().taskList == null) {
                VideoEditorApplication.getInstance().taskList =
                        new Hashtable<String, SiteInfoBean>();
            }
            SiteInfoBean siteInfoBean =
                    (SiteInfoBean) VideoEditorApplication.getInstance().taskList.get(holder1.item
                            .getId() + "");
            if (siteInfoBean != null) {
                Logger.error("MaterialMusicAdapter",
                        "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" +
                                siteInfoBean.state);
            }
            // Checked before the row state because getView leaves failed-task rows in
            // DOWNLOAD_STOP. Finished rows are excluded so a stale failed entry cannot restart a
            // finished download.
            if (VideoEditorApplication.getInstance().taskList.get(holder1.item.getId() + "") != null
                    && siteInfoBean != null &&
                    siteInfoBean.state == DOWNLOAD_TASK_LOAD_FAILED && holder1.state != DOWNLOAD_FINISH) {
                Logger.error("MaterialMusicAdapter",
                        "holder1.item.getId()" + holder1.item.getId());
                Logger.error("MaterialMusicAdapter", "holder1.state" + holder1.state);
                Logger.error("MaterialMusicAdapter", "state == 6");
                if (!ServiceUtils.isNetworkAvailable(context)) {
                    ToastUtil.showResourceWithDuration(ResourceIds.networkErrorTip, -1, 0);
                } else {
                    // Recording 1 (in progress) in the state map makes later binds draw the
                    // progress pie for this material.
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                    DownloadUtils.addDownloadTask(siteInfoBean,
                            context);
                    holder1.state = DOWNLOAD_IN;
                    holder1.playIcon.setVisibility(View.GONE);
                    holder1.progressView.setVisibility(View.VISIBLE);
                    holder1.progressView.setProgress(siteInfoBean.getProgressText());
                }
            } else if (holder1.state == DOWNLOAD_STOP) {
                if (!ServiceUtils.isNetworkAvailable(context)) {
                    ToastUtil.showResourceWithDuration(ResourceIds.networkUnavailableTip, -1, 0);
                } else {
                    // The worker thread only posts a message, and checkDownloadable then runs on
                    // the main thread through myHandler.
                    new Thread(() -> sendDownloadStart()).start();
                }
            } else if (holder1.state == DOWNLOAD_UPDATE) {
                if (!ServiceUtils.isNetworkAvailable(context)) {
                    ToastUtil.showResourceWithDuration(ResourceIds.networkUnavailableTip, -1, 0);
                } else {
                    Logger.error("MaterialMusicAdapter",
                            "holder1.item.getId()" + holder1.item.getId());
                    // The version already downloaded is read from the download database, and stays
                    // 0 when no record exists.
                    SiteInfoBean siteInfoBean1 =
                            VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadInfo(holder1.item
                                    .getId());
                    int oldVerCode = 0;
                    if (siteInfoBean1 != null) {
                        oldVerCode = siteInfoBean1.materialVerCode;
                    }
                    // An effectively final copy is needed for capture by the lambda.
                    int finalOldVerCode = oldVerCode;
                    new Thread(() -> sendDownloadStartWithVer(finalOldVerCode)).start();
                }
            } else if (holder1.state == DOWNLOAD_IN) {
                //暂停下载中的任务
                Logger.error("MaterialMusicAdapter",
                        "设置holder1.state = 5");
                Logger.error("MaterialMusicAdapter",
                        "holder1.item.getId()" + holder1.item.getId());
                // The row is switched to paused first, then the download manager is asked to pause
                // the task, and finally 5 is stored in the state map so later binds keep the
                // paused look.
                holder1.state = DOWNLOAD_PAUSE;
                holder1.progressView.setVisibility(View.GONE);
                holder1.playIcon.setVisibility(View.VISIBLE);
                holder1.playIcon.setImageResource(DrawableRes.icMusicPaused);
                Logger.error("MaterialMusicAdapter", "siteInfoBean" + siteInfoBean);
                if (siteInfoBean != null) {
                    Logger.error("MaterialMusicAdapter",
                            "siteInfoBean.materialID " + siteInfoBean.materialID);
                    Logger.error("MaterialMusicAdapter", "siteInfoBean.state " + siteInfoBean.state);
                }
                //加入任务暂停队列
                VideoEditorApplication.getInstance().getDownloadManager().pauseDownload(siteInfoBean);
                // 设置暂停下载状态的key值
                VideoEditorApplication.getInstance().getMaterialStateMap().put(holder1.item.getId() + "", DOWNLOAD_PAUSE);
            } else if (holder1.state == DOWNLOAD_PAUSE) {
                if (!ServiceUtils.isNetworkAvailable(context)) {
                    ToastUtil.showResourceWithDuration(ResourceIds.networkErrorTip, -1, 0);
                } else if (siteInfoBean != null) {
                    holder1.state = DOWNLOAD_IN;
                    holder1.playIcon.setVisibility(View.GONE);
                    holder1.progressView.setVisibility(View.VISIBLE);
                    holder1.progressView.setProgress(siteInfoBean.getProgressText());
                    // 取消暂停下载状态的key值
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(holder1.item.getId() + "", DOWNLOAD_IN);
                    DownloadUtils.addDownloadTask(siteInfoBean,
                            context);
                }
            }
        } else if (id == IdRes.itemLayout) {
            // First-row banner clicks are forwarded unchanged.
            onClickListener.onClick(v);
        }
    }


    /**
     * Called from handleItemClick with this adapter and the material bound to the tapped row, only
     * when the mode is not browse.
     */
    public interface ItemClickListener {
        void onItemClick(MaterialMusicAdapter adapter, Material item);
    }
}
