/*
 * Requests the shuffle ad settings from the server, keeps the parsed ShuffleAdResponse for other
 * code, and then starts the own-ad list load in AdMySelfControl in every case. getShuffleAdType
 * sends the request. Its callback saves a successful body and passes either that body or a stored
 * string to onInitAd. onInitAd parses it, copies the open-ad timing into AdsShowLogicUtil and
 * records the retain-window status. When parsing yields null, it sets the application's fallback
 * flags instead.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;

import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.bean.ShuffleAdResponse;
import com.obsavel.videoeditor.ads.bean.ShuffleAdsRequestParam;
import com.obsavel.videoeditor.ads.utils.AdsShowLogicUtil;

import app.common.AppPreferences;
import app.common.DeviceUtil2;
import app.common.FileHelper;
import enjoy.log.Logger;

public class AdTrafficControl {
    private ShuffleAdResponse mShuffleAdResponse;
    private static AdTrafficControl adTrafficControl = null;
    private int MaterialTime = 0;

    /**
     * Creates the single shared instance on first call, with no locking.
     */
    public static AdTrafficControl getInstance() {
        if (adTrafficControl == null) {
            adTrafficControl = new AdTrafficControl();
        }
        return adTrafficControl;
    }

    /**
     * Starts with an empty response object, so getShuffleAdResponse returns non-null before any
     * request completes.
     */
    public AdTrafficControl() {
        mShuffleAdResponse = new ShuffleAdResponse();
    }

    /*
        ##首页获取通道广告展示类型 和物料
        ## Param actionId="/shuffleClient/getShuffleInfo.htm"
        ## &needZonecode=0  0不需要（默认） 1需要
        ## &module=1*/
    public void getShuffleAdType(final Context context, final Handler mFbHandler) {
        // The request asks for no zone code (0), sets not-shuffle to 0 and module to "1", and
        // sends the version, the UMENG_CHANNEL channel (GOOGLEPLAY when absent) and the package
        // name.
        ShuffleAdsRequestParam mShuffleAdsRequestParam = new ShuffleAdsRequestParam();
        mShuffleAdsRequestParam.setActionId("/shuffleClient/getShuffleInfo.htm");
        mShuffleAdsRequestParam.setIsNeedZonecode(0);
        mShuffleAdsRequestParam.setIsNotShuffle(0);
        mShuffleAdsRequestParam.setAppVerName(DeviceUtil2.getVersionName(VideoEditorApplication.getInstance()));
        mShuffleAdsRequestParam.setAppVerCode(DeviceUtil2.getVersionCode(VideoEditorApplication.getInstance()));
        String umentChannle = FileHelper.getMetaData(context, "UMENG_CHANNEL", "GOOGLEPLAY");
        app.common.Logger.debug("AdTrafficControl", "umentChannle" + umentChannle);
        mShuffleAdsRequestParam.setUmengChannel(umentChannle);
        String packageName = DeviceUtil2.getPackageName(context);
        app.common.Logger.debug("AdTrafficControl", "packageName" + packageName);
        mShuffleAdsRequestParam.setPkgName(packageName);
        mShuffleAdsRequestParam.setModule("1");
        //调用请求方法获取数据
        VSCommunityRequest vsCommunityRequest = VSCommunityRequest.getInstance();
        vsCommunityRequest.putParam(mShuffleAdsRequestParam, context,
                (action, validCode, data) -> {
                    // Code 1 saves the body under the ad channel preference before parsing; any
                    // other code passes the string read by getAppAdChannel.
                    if (validCode == 1) {
                        AppPreferences.setAdChannel(context, data);
                        onInitAd(context, data, action, mFbHandler);
                    } else {
                        onInitAd(context, AppPreferences.getAppAdChannel(context), action, mFbHandler);
                    }
                });
        vsCommunityRequest.sendRequest("/shuffleClient/getShuffleInfo.htm");
    }

    private void onInitAd(Context context, String data, String action, Handler mFbHandler) {
        // The parse result replaces the field even when it is null, so after a failed parse
        // getShuffleAdResponse returns null.
        if ((mShuffleAdResponse = ShuffleAdResponse.parseShuffleInfo(data)) != null) {
            // The retain-window status is saved only for this action path.
            if (action.equals("/shuffleClient/getShuffleInfo.htm")) {
                Logger.INSTANCE.info("" + getShuffleAdResponse().getRetain_window_status());
                AppPreferences.setRetainWindowStatus(context, getShuffleAdResponse().getRetain_window_status());
            }
            Logger.INSTANCE.info("获取自家广告物料");
            AdMySelfControl.getInstance().getRequestData(context, mFbHandler);
            AdsShowLogicUtil.adOpenTime = mShuffleAdResponse.getAd_open_time();
            AdsShowLogicUtil.adOpenTimeNumber = mShuffleAdResponse.getAd_open_time_number();
        } else {
            // Both branches request own ads; this branch also sets the application's parse-failed
            // and fallback flags to 1.
            VideoEditorApplication.shuffleParseFailed = 1;
            Logger.INSTANCE.info("获取自家广告物料");
            AdMySelfControl.getInstance().getRequestData(context, mFbHandler);
            VideoEditorApplication.shuffleFallback = 1;
        }
    }

    public ShuffleAdResponse getShuffleAdResponse() {
        return mShuffleAdResponse;
    }


    public int getMaterialTime() {
        return MaterialTime;
    }

    public void setMaterialTime(int timeMillis) {
        this.MaterialTime = timeMillis;
    }
}
