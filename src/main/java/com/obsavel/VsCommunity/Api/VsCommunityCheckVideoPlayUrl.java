/*
 * Checks a video play address on a background thread and reports the outcome through the listener
 * given to the constructor. Only "facebook" and "instagram" are handled; any other platform ends
 * without a callback. The callback runs on this worker thread, so listeners that touch UI must
 * switch threads themselves.
 */
package com.obsavel.VsCommunity.Api;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import app.common.Logger;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.StreamUtil;

public class VsCommunityCheckVideoPlayUrl extends Thread{

    private String Url=null;
    private String platfrom=null;
    private OnCheckURLListener mCheckURLListener=null;

    public VsCommunityCheckVideoPlayUrl(String Url, String platfrom, OnCheckURLListener mCheckURLListener)
    {
        this.Url=Url;
        this.platfrom=platfrom;
        this.mCheckURLListener=mCheckURLListener;
    }

    //检查播放地址是否有效,只用于facebook和instagram平台
    public void run()
    {
        super.run();
        try {
            Logger.debug("VsCommunityCheckVideoPlayUrl ============>", String.format("URL=%s;platfrom=%s",Url,platfrom));
            if(platfrom.equals("facebook")) {
                HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(Url).openConnection());
                urlConnection.setConnectTimeout(30000);//这里可设置访问的超时时间
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                Logger.debug("VsCommunityCheckVideoPlayUrl ============>responseCode", String.valueOf(responseCode));

                // Any status other than 200 falls through silently, so the listener gets no
                // callback in that case.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();

                    String s_ = StreamUtil.readToString(inputStream);
                    mCheckURLListener.CheckCallBake(s_);
                }
            }else if(platfrom.equals("instagram")) {

                try {
                    // The stream is opened only to see whether it can be; HttpURLConnection raises
                    // FileNotFoundException for 404-style responses, which maps to the error tag
                    // below.
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(FirebasePerfUrlConnection.openStream(new URL(Url)));//码流 转为 缓存流
                    bufferedInputStream.close();

                    mCheckURLListener.CheckCallBake(VSCommunityConfig.CheckInstagramVideoPlayUrlOKTag);
                } catch (FileNotFoundException e) {
                    mCheckURLListener.CheckCallBake(VSCommunityConfig.CheckInstagramVideoPlayUrlErrorTag);
                }
            }
        } catch (Exception e) {
            // Timeouts, other I/O errors and a null platform only print a stack trace, and the
            // listener is never called.
            e.printStackTrace();
        }
    }

    public interface OnCheckURLListener{
        void CheckCallBake(String result);
    }
}
