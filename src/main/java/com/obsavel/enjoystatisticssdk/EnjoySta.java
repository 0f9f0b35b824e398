/*
 * Sets up a statistics client and sends events to a server. init points StatsStorage at an MMKV
 * store named after the biz number and copies in any SharedPreferences file of the same name. It
 * then starts NetExecutor, a background timer and an activity-stop hook. Events go out as POST
 * requests through NetExecutor after the caller's map is merged with mCommonParamMap, which every
 * event shares and which initRequestCommonInfo fills.
 */
package com.obsavel.enjoystatisticssdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;
import com.obsavel.enjoystatisticssdk.network.CommonData;
import com.obsavel.enjoystatisticssdk.network.IServerResponseCallback;
import com.obsavel.enjoystatisticssdk.network.NetExecutor;

import sdk.stats.Logger;
import sdk.stats.SdkLibLoader;
import sdk.stats.StatsStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EnjoySta {

    public Context context;

    public HashMap<String, HashMap<String, String>> paramGroups;
    public HashMap<String, String> mCommonParamMap = new HashMap<String, String>(5);

    public void init(Context context, int biz) {
        // The store ID depends on biz, so biz 3 gives "enjoy_statistics3" and each biz value gets
        // its own store.
        StatsStorage.mmkvId = "enjoy_statistics" + biz;
        // The labeled block lets the catch skip only the storage setup, while the rest of init
        // still runs; kvStore then keeps whatever value it had.
        mmkvInit:
        {
            try {
                MMKV.initialize(context.getFilesDir().getAbsolutePath() + "/mmkv", new SdkLibLoader(context), MMKVLogLevel.LevelDebug);
            } catch (Exception e) {
                Logger.logDebug("mmkv相关库加载失败：" + StatsStorage.mmkvId);
                // without the native library MMKV cannot be used, so skip the storage setup
                break mmkvInit;
            }

            StatsStorage.kvStore = MMKV.mmkvWithID(StatsStorage.mmkvId, MMKV.SINGLE_PROCESS_MODE);
            if (Logger.debugEnabled) {
                Logger.logDebug("mmkv初始化完成：" + MMKV.getRootDir());
            }
            if (StatsStorage.kvStore != null) {
                String mmapId = StatsStorage.kvStore.mmapID();
                // The flag key includes the mmap ID; while it is false, the SharedPreferences file
                // with the same name as the store is imported.
                boolean importDataFlag = StatsStorage.kvStore.decodeBool("imported_data_" + mmapId, false);
                if (importDataFlag) {
                    Logger.logDebug("sp中的数据已经导入过了");
                } else {
                    SharedPreferences sp = context.getSharedPreferences(mmapId, Context.MODE_PRIVATE);
                    if (sp != null) {
                        StatsStorage.kvStore.importFromSharedPreferences(sp);
                        if (Logger.debugEnabled) {
                            Logger.logDebug("导入后的键值对条数：" + StatsStorage.kvStore.count() + "  占用空间大小：" + StatsStorage.kvStore.totalSize());
                        }
                        Logger.logDebug("清理sp中的数据");
                        // commit writes synchronously, and clearing the source after import means
                        // a later init finds nothing left to copy.
                        sp.edit().clear().commit();
                    }
                }
            }
        }
        paramGroups = new HashMap<String, HashMap<String, String>>(5);
        NetExecutor.getInstance().init();
        this.context = context;
        // The timer is a daemon, so it does not keep the process alive; runEveryTime first fires
        // after 300000 ms (five minutes), then every five minutes on the timer's own thread.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runEveryTime();
            }
        }, 300000, 300000);

        ActivityLifecycleCallbackImpl callback = new ActivityLifecycleCallbackImpl(this);
        // The callback is registered only for an Application context; with an Activity or other
        // context, onActivityStopped is never called.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(callback);
        }
    }

    /**
     * Only onActivityStopped is forwarded to the owning EnjoySta, and the null check on mInstance
     * guards it; the other callbacks do nothing.
     */
    public static class ActivityLifecycleCallbackImpl implements Application.ActivityLifecycleCallbacks {

        public EnjoySta mInstance;

        public ActivityLifecycleCallbackImpl(EnjoySta instance) {
            mInstance = instance;
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            if (mInstance != null) {
                mInstance.onActivityStopped();
            }
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {

        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {

        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {

        }


        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {

        }

    }

    public void onActivityStopped() {

    }

    /**
     * requestId starts as System.nanoTime() turned into a string. Calling this after
     * setRequestChannel overwrites channelName with the CommonData value.
     */
    public void initRequestCommonInfo() {
        mCommonParamMap.put("pkgName", CommonData.getInstance().getPackageName());
        mCommonParamMap.put("lang", CommonData.getInstance().getLang());
        mCommonParamMap.put("channelName", CommonData.getInstance().getChannel());
        mCommonParamMap.put("appVersion", CommonData.getInstance().getAppVersion());
        mCommonParamMap.put("requestId", System.nanoTime() + "");
        mCommonParamMap.put("phoneModel", CommonData.getInstance().getPhoneModel());
        mCommonParamMap.put("osVersion", CommonData.getInstance().getOsVersion());
        mCommonParamMap.put("phoneBrand", CommonData.getInstance().getPhoneBrand());
    }

    public void runEveryTime() {

    }

    public void setDebug(boolean b) {
        Logger.debugEnabled = b;
    }

    public void setRequestChannel(String b) {
        mCommonParamMap.put("channelName", b);
    }

    /**
     * requestId is replaced only if the key is already present, i.e. after initRequestCommonInfo.
     * The new value is nanoTime with "0" appended, so 123456789 becomes "1234567890". The shared
     * map itself is returned, so callers see later changes.
     */
    public Map<String, String> updateCommonParams() {
        if (mCommonParamMap != null && mCommonParamMap.containsKey("requestId")) {
            mCommonParamMap.put("requestId", System.nanoTime() + "" + "0");
        }
        return mCommonParamMap;
    }

    public void event(String eventUrl, HashMap<String, String> map, IServerResponseCallback callback) {
        if (map != null) {
            Map<String, String> updateCommon = updateCommonParams();
            // Common params overwrite any caller keys of the same name, such as a caller's own
            // channelName.
            map.putAll(updateCommon);
            // uuId is filled in only when the caller supplied the key with a null or empty value;
            // a missing key stays missing, and an empty device uuid leaves the value unchanged.
            if (map.containsKey("uuId")) {
                String uuId = map.get("uuId");
                if (TextUtils.isEmpty(uuId)) {
                    //加上uuid
                    String deviceUuid = CommonData.getInstance().getDeviceUuid();
                    if (!TextUtils.isEmpty(deviceUuid)) {
                        map.put("uuId", deviceUuid);
                    }
                }
            }
        }
        // A null map skips all merging and is passed to requestPost as null.
        NetExecutor.getInstance().requestPost(eventUrl, map, callback);
    }

    /**
     * eventName is passed on as the request URL, with no response callback.
     */
    public void event(String eventName, HashMap<String, String> paramMap) {
        event(eventName, paramMap, null);
    }

    public void event(String eventName) {
        event(eventName, new HashMap<String, String>(5), null);
    }
}
