/*
 * Fetches the app's own promoted-app list from a server endpoint and fills the application-wide
 * homeAppList with it, tagging each entry as installed or not. getRequestData builds the request.
 * When the reply succeeds, it stores the raw JSON in preferences and parses it. When the reply
 * fails, onCacheData parses the last stored JSON instead and then clears it. The shared
 * mIsMySelfActivity flag is checked both before sending and when the reply arrives, so setting it
 * suppresses the whole load. The singleton also holds two click package names that other code sets
 * and reads.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;

import app.keyboard.AdGate;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.bean.MySelfAdResponse;
import com.obsavel.videoeditor.ads.bean.MySelfAdsRequestParam;

import app.common.AppPreferences;
import app.common.DeviceUtil2;
import app.common.FileHelper;
import app.common.RandomUtil;
import app.common.ToastUtil;

import enjoy.log.Logger;

public class AdMySelfControl {
    /**
     * Public and written from outside; while it is true, getRequestData neither sends a request
     * nor applies a reply that arrives late.
     */
    public boolean mIsMySelfActivity = false;//自家广告浮层启动标志
    private String mShareClickPackageName = "";
    private String mHomeClickPackageName = "";
    private static AdMySelfControl sAdMySelfControl = null;

    /**
     * Creates the single shared instance on first call, with no locking.
     */
    public static AdMySelfControl getInstance() {
        if (sAdMySelfControl == null) {
            sAdMySelfControl = new AdMySelfControl();
        }
        return sAdMySelfControl;
    }

    public String getShareClickPackageName() {
        return mShareClickPackageName;
    }

    public void setShareClickPackageName(String pkgName) {
        mShareClickPackageName = pkgName;
    }

    public String getHomeClickPackageName() {
        return mHomeClickPackageName;
    }

    public void setHomeClickPackageName(String pkgName) {
        mHomeClickPackageName = pkgName;
    }

    /*
     ###请求自己广告物料
     ## Param actionId="/shuffleClient/getAppInfo.htm"
     */
    public void getRequestData(final Context context, Handler mFbHandler) {
        // Returns early without a request while the flag is set. The flag is checked again in the
        // callback because it can change before the reply arrives.
        if (mIsMySelfActivity) {
            Logger.INSTANCE.info("首页请求获取自己广告进入广告页");
            return;
        }
        // The request carries the package name, the UMENG_CHANNEL manifest metadata (GOOGLEPLAY
        // when absent), OS type "1", the app version name and code, the language and a random
        // request id.
        MySelfAdsRequestParam mMySelfAdsRequestParam = new MySelfAdsRequestParam();
        mMySelfAdsRequestParam.setActionId("/shuffleClient/getAppInfo.htm");
        mMySelfAdsRequestParam.setPkgName(DeviceUtil2.getPackageName(context));
        mMySelfAdsRequestParam.setUmengChannel(FileHelper.getMetaData(context, "UMENG_CHANNEL", "GOOGLEPLAY"));
        mMySelfAdsRequestParam.setOsType("1");
        mMySelfAdsRequestParam.setAppVerName(DeviceUtil2.getVersionName(VideoEditorApplication.getInstance()));
        mMySelfAdsRequestParam.setAppVerCode(DeviceUtil2.getVersionCode(VideoEditorApplication.getInstance()));
        mMySelfAdsRequestParam.setLang(VideoEditorApplication.language);
        mMySelfAdsRequestParam.setRequesId(RandomUtil.generateId());
        //调用请求方法获取数据
        VSCommunityRequest vsCommunityRequest = VSCommunityRequest.getInstance();
        // The callback is registered before sendRequest fires the same action path; validCode 1
        // means success and data is the raw JSON body.
        vsCommunityRequest.putParam(mMySelfAdsRequestParam, context,
                (action, validCode, data) -> {
                    if (mIsMySelfActivity) {
                        Logger.INSTANCE.info("首页获取自己广告进入广告页");
                        return;
                    }
                    // On success the raw JSON is saved before parsing, so a later failed request
                    // can fall back to it through onCacheData.
                    if (validCode == 1) {
                        Logger.INSTANCE.info("获取自己广告加载成功：" + data);
                        //存储数据
                        AppPreferences.setAppAdChannel(context, data);
                        //调试提示
                        if (AdGate.INSTANCE.isDebugEnabled(VideoEditorApplication.getInstance())) {
                            // The toast is posted through the handler so it runs on that handler's
                            // thread and not on the callback's.
                            mFbHandler.post(() -> {
                                ToastUtil.show("自己广告加载成功");
                            });
                        }
                        //数据解析
                        MySelfAdResponse mMySelfAdResponse = new Gson().fromJson(data, MySelfAdResponse.class);
                        //数据缓存
                        if (mMySelfAdResponse.getHomeAppList() != null) {
                            mMySelfAdResponse.getHomeAppList().size();
                            Logger.INSTANCE.info("首页自己广告过滤是否以安装开始 = " + mMySelfAdResponse.getHomeAppList().size());
                            // Each entry gets install_app 0 when its package is installed and 1
                            // otherwise. Every entry is appended to the shared homeAppList whether
                            // installed or not, and the list is not cleared here.
                            for (int i = 0; i < mMySelfAdResponse.getHomeAppList().size(); i++) {
                                if (VideoEditorApplication.isAppInstalled(mMySelfAdResponse.getHomeAppList().get(i).getPackage_name())) {
                                    //已安装
                                    mMySelfAdResponse.getHomeAppList().get(i).setInstall_app(0);
                                } else {
                                    // 未安装
                                    mMySelfAdResponse.getHomeAppList().get(i).setInstall_app(1);
                                }
                                VideoEditorApplication.getInstance().homeAppList.add(mMySelfAdResponse.getHomeAppList().get(i));
                            }
                            Logger.INSTANCE.info("首页自己广告过滤是否以安装结束 = " + VideoEditorApplication.getInstance().homeAppList.size());
                        }
                    } else {
                        // Any code other than 1 falls back to the JSON stored by an earlier
                        // success, if there is any.
                        Logger.INSTANCE.info("获取自己广告加载失败");
                        //调试提示
                        if (AdGate.INSTANCE.isDebugEnabled(VideoEditorApplication.getInstance())) {
                            mFbHandler.post(() -> {
                                ToastUtil.show("自己广告加载失败");
                            });
                        }

                        //解析本地已缓存数据
                        onCacheData(context);
                    }
                });
        vsCommunityRequest.sendRequest("/shuffleClient/getAppInfo.htm");
    }

    /**
     * 缓存数据
     */
    private void onCacheData(Context context) {
        // A null or empty stored string means nothing is cached, and the method does nothing.
        String cacheData = AppPreferences.getAppAdChannel(context);
        if (cacheData != null && !cacheData.equals("")) {
            // The stored JSON is cleared right after parsing, so one cached response feeds
            // homeAppList at most once until a later success stores it again.
            MySelfAdResponse mMySelfAdResponse = new Gson().fromJson(cacheData, MySelfAdResponse.class);
            //清空缓存
            AppPreferences.setAppAdChannel(context, "");
            if (mMySelfAdResponse.getHomeAppList() != null) {
                mMySelfAdResponse.getHomeAppList().size();
                Logger.INSTANCE.info("缓存：首页自己广告过滤是否以安装开始 = " + mMySelfAdResponse.getHomeAppList().size());
                for (int i = 0; i < mMySelfAdResponse.getHomeAppList().size(); i++) {
                    if (VideoEditorApplication.isAppInstalled(mMySelfAdResponse.getHomeAppList().get(i).getPackage_name())) {
                        //已安装
                        mMySelfAdResponse.getHomeAppList().get(i).setInstall_app(0);
                    } else {
                        // 未安装
                        mMySelfAdResponse.getHomeAppList().get(i).setInstall_app(1);
                    }
                    VideoEditorApplication.getInstance().homeAppList.add(mMySelfAdResponse.getHomeAppList().get(i));
                }
                Logger.INSTANCE.info("缓存：首页自己广告过滤是否以安装结束 = " + VideoEditorApplication.getInstance().homeAppList.size());
            }
        }
    }
}
