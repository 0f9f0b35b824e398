/*
 * Coordinates an app wall. A listener registered through adPreLoad supplies the ad data, handles
 * clicks and tears down. getAppWallType asks the server which wall to show, sending the Google
 * Play flag and a comma-joined list of supported channels. When the result tag is 1, the response
 * is parsed and stored. On Google Play, initAdData then runs on the given Handler; otherwise event
 * 10 is posted through EventMessenger. onClickAd asks the listener first and opens a store page
 * when the listener reports that the click was not handled.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.bean.AppWallRequestParam;
import com.obsavel.videoeditor.bean.AppWallResponse;
import com.obsavel.videoeditor.event.EventMessenger;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

/**
 * 应用墙流量控制类
 */
public class AppWallTrafficControl {
    protected static final String TAG = "AppWallTrafficControl";
    /**
     * Shared instance, created on the first getInstace call.
     */
    private static AppWallTrafficControl adTrafficControl = null;
    private final int Cooling_time = 60 * 1000;
    /**
     * The constructor starts this as an empty AppWallResponse, so it holds an object before any
     * server reply.
     */
    private AppWallResponse mAppWallResponse;
    /**
     * Set only by adPreLoad. While it is unset, getAdData returns null and adClear does nothing.
     */
    private AdVertisingWallDataListener mAdVertisingWallDataListener;
    private Handler myHandler;
    private boolean coooling = false;
    /**
     * Starts true and changes only through setFristOpenApp.
     */
    private boolean isFristOpenApp = true;
    private VSCommunityRequest mCommunityRequest;

    public AppWallTrafficControl() {
        mAppWallResponse = new AppWallResponse();
    }

    public static AppWallTrafficControl getInstace() {
        if (adTrafficControl == null)
            adTrafficControl = new AppWallTrafficControl();
        return adTrafficControl;

    }

    /**
     * 是否是GooglePlay渠道
     * @return
     */
    private boolean isGoogleplay() {
        return VideoEditorApplication.isGooglePlayChannel();
    }

    /**
     * 获取广告数据的接口
     */
    public interface AdVertisingWallDataListener {

        //获取广告数据的回调接口
        List<AdAppInfo> getAdData();

        //点击广告的回调接口
        boolean onCliclAdItem();

        //销毁广告
        void destoryAd();

        void preAdLoad();

    }

    //广告预加载
    public void adPreLoad(AdVertisingWallDataListener mAdVertisingWallDataListener) {
        // A new listener replaces any earlier one, and preAdLoad is called on it at once.
        this.mAdVertisingWallDataListener = mAdVertisingWallDataListener;
        this.mAdVertisingWallDataListener.preAdLoad();
    }

    //获取广告数据
    public List<AdAppInfo> getAdData() {
        if(this.mAdVertisingWallDataListener != null){
            return this.mAdVertisingWallDataListener.getAdData();
        }
        return null;
    }

    //销毁
    public void adClear(){
        if(this.mAdVertisingWallDataListener !=null)
            this.mAdVertisingWallDataListener.destoryAd();
    }

    /**
     * 获取广告类型，根据服务器返回的值展示不同类型的广告
     *
     * @param mContext
     * @param myHandler
     */
    public void getAppWallType(final Context mContext, final Handler myHandler) {
        LogUtil.d(TAG, "请求应用墙");
        AppWallRequestParam param1 = new AppWallRequestParam();
        // Sends 1 for the Google Play channel and 0 for any other channel.
        param1.setIsGoogleplay(isGoogleplay() ? 1 : 0);

        String playformNmae = "";
        // Joins AdConfig.APPWALL_ADS with commas and no trailing comma. For example, {"a","b","c"}
        // gives "a,b,c", and an empty array gives "".
        for (int i1 = 0; i1 < AdConfig.APPWALL_ADS.length; i1++) {
            playformNmae = playformNmae + AdConfig.APPWALL_ADS[i1];
            if (i1 != AdConfig.APPWALL_ADS.length - 1)
                playformNmae = playformNmae + ",";
        }
        param1.setSuportedChannels(playformNmae);
        param1.setActionId("/appClient/getAppWallData.htm");

        // 请求参数
        mCommunityRequest = VSCommunityRequest.getInstance();
        // The callback is registered with the parameters before sendRequest fires, and the same
        // action id is used in both places.
        mCommunityRequest.putParam(param1, mContext, new VSApiInterFace() {

            @Override
            public void VideoShowActionApiCallBake(String actionId, int resultTag, String msg) {
                // Replies with any other result tag are neither parsed nor signalled.
                if (resultTag == 1) {
                    LogUtil.d(TAG, String.format("actionID=%s,code =%d,msg = %s", actionId, resultTag, msg));
                    if (resultTag == 1) {
                        // The parsed response replaces the stored one before its channel name is
                        // read below.
                        setmAppWallResponse(AppWallResponse.parseAppWallResponse(msg));
                        //获取广告数据
                        if (isGoogleplay())
                            initAdData(mContext, myHandler, getmAppWallResponse().getChannelName());
                        else
                            EventMessenger.getInstance().post(10, null);
                        LogUtil.i(TAG, "ChannelName" + getmAppWallResponse().getChannelName());
                    } else {
                        EventMessenger.getInstance().post(10, null);

                    }

                }
            }
        });
        mCommunityRequest.sendRequest("/appClient/getAppWallData.htm");

    }

    public AppWallResponse getmAppWallResponse() {
        return mAppWallResponse;
    }

    public void setmAppWallResponse(AppWallResponse mAppWallResponse1) {
        this.mAppWallResponse = mAppWallResponse1;
    }

    /**
     * 初始化广告数据
     *
     * @param mContext1
     * @param myHandler1
     * @param channelName
     */
    public void initAdData(final Context mContext1, final Handler myHandler1, final String channelName) {

        // The work is posted to the given Handler, so it runs on that handler's thread rather than
        // in the network callback.
        myHandler1.post(new Runnable() {
            @Override
            public void run() {

                if (null != channelName && !channelName.equals("") && channelName.equals("pst")) {

                }
            }
        });

    }

    /**
     * 默认的onclick
     */
    private void defultOnclick(Context mContext) {
        try {

            // First tries the Play Store app directly with a market URI. On success it returns,
            // which skips the browser fallback.
            if (VideoEditorApplication.isPlayStoreInstalled()) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                intent.setClassName("com.android.vending",
                        "com.android.vending.AssetBrowserActivity");

                intent.setData(Uri
                        .parse("market://details?id=com.example.editorpro&referrer=utm_source%3Dapp%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dapp%2520pro%26utm_content%3Dapp%2520for%2520app%2520main%2520PRO%26utm_campaign%3Dapp%2520pro"));

                mContext.startActivity(intent);

                return;

            }
        } catch (Exception e) {

            // An exception from the store-app attempt falls through to the browser attempt below.
            e.printStackTrace();
        }

        try {

            // A generic VIEW intent on the https store URL lets any app that handles it open the
            // page. A failure here is only printed.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri
                    .parse("https://play.google.com/store/apps/details?id=com.example.editorpro&referrer=utm_source%3Dapp%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dapp%2520pro%26utm_content%3Dapp%2520for%2520app%2520main%2520PRO%26utm_campaign%3Dapp%2520pro"));
            mContext.startActivity(intent);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 点击广告
     *
     * @param mContext
     * @param idetifacation
     */
    public void onClickAd(final Context mContext, String idetifacation) {
        try {
            // When there is no network connection, the click does nothing.
            if (VSCommunityUtils.isConnectNetWork(mContext, false)) {
                // The default store page opens only when the listener returns false, meaning the
                // click was not handled.
                if (!mAdVertisingWallDataListener.onCliclAdItem()) {
                    LogUtil.d(TAG, "广告加载失败，加载默认的广告");
                    defultOnclick(mContext);
                }
            }
        } catch (Exception exc) {
            // Any exception, including one thrown inside the listener, is logged only by its
            // message.
            LogUtil.d(TAG, exc.getMessage());
        }

    }


    public boolean isFristOpenApp() {
        return isFristOpenApp;
    }

    public void setFristOpenApp(boolean isFristOpenApp) {
        this.isFristOpenApp = isFristOpenApp;
    }

}
