/*
 * Runs the client side of an analytics and purchase-reporting SDK as a lazily created singleton.
 * init picks the server endpoints, writes package and version data into the shared CommonData,
 * reloads up to 1000 cached events and fetches an advertising id in the background. While
 * CommonData has no device uuid, the activation, install-source and purchase reports are parked in
 * the inherited paramGroups map under their path, and the device-registration success callback
 * sends them later. Tracked events go into the shared events list, capped at 1000. They are sent
 * in batches once eventCacheLimit is reached or a flush is forced, and the uploading flag keeps
 * only one batch in flight. Flags kept in the MMKV store from StatsStorage, such as
 * device_register_success and gp_install_referrer, make finished steps skip on later calls, and
 * runEveryTime either retries registration or drains the event cache.
 */
package com.obsavel.enjoystatisticssdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.obsavel.enjoystatisticssdk.bean.FormatHistory;
import com.obsavel.enjoystatisticssdk.bean.ReferrerInfoBean;
import com.obsavel.enjoystatisticssdk.bean.ReferrerInfoListener;
import com.obsavel.enjoystatisticssdk.bean.RegisterDeviceResponse;
import com.obsavel.enjoystatisticssdk.network.ServerResponseCallback;
import com.obsavel.enjoystatisticssdk.network.CommonData;
import com.obsavel.enjoystatisticssdk.network.IServerResponseCallback;
import com.obsavel.enjoystatisticssdk.network.NetExecutor;

import stats.AdIdUtils;
import sdk.stats.DeviceIdUtils;
import sdk.stats.JsonUtils;
import sdk.stats.Logger;
import sdk.stats.StatsStorage;
import sdk.stats.TaskExecutors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Adds device identity fields, server selection and event batching to EnjoySta. The public fields
 * below are read each time a report builds its parameters, so setters take effect on the next
 * request, not on ones already sent.
 */
public class EnjoyStaInternal extends EnjoySta {
    /**
     * Device uuid kept on this object; getUuid and eventRegisterDevice fill it from CommonData, or
     * create a new one, only when it is empty.
     */
    public String uuid;
    /**
     * Uuid supplied by the host app and sent as deviceUuid in every request; it stays null until
     * setExternalUuid receives a non-empty value.
     */
    public String externalUuid;
    /**
     * Holds the last non-empty value passed to setUserPseudoId, eventRegisterDevice or
     * eventReportGpInstallReferrer; empty arguments leave it unchanged.
     */
    public String userPseudoId;
    /**
     * Written from a background thread started by init, so reports sent soon after init may still
     * carry null here.
     */
    public String deviceAdId;
    /**
     * Product type of the latest history report that passed its checks; the history success
     * callbacks read this field rather than their own argument.
     */
    public String productType;
    public int serverVersion = SERVER_VERSION.VERSION_RELEASE_CN;
    //购买服务的基础地址
    public String buyBaseUrl = "";

    /**
     * Source-only marker for the int constants below; it is not kept at run time, so nothing
     * rejects other ints, and setServerVersion sends them to its default branch.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SERVER_VERSION {
        int VERSION_TEST = 1; //测试服
        int VERSION_RELEASE = 2; //国际正式服

        int VERSION_RELEASE_CN = 3; //国内正式服
    }

    public static EnjoyStaInternal instance;

    /**
     * Reads the field once into a local, then rechecks under the class lock so that two threads
     * that both saw null build only one instance.
     */
    public static EnjoyStaInternal getInstance() {
        EnjoyStaInternal current = instance;
        if (current == null) {
            synchronized (EnjoyStaInternal.class) {
                if (instance == null) {
                    instance = new EnjoyStaInternal();
                }
                current = instance;
            }
        }
        return current;
    }

    @Override
    public void init(Context context, @SERVER_VERSION int serverVersion) {
        super.init(context, serverVersion);
        setServerVersion(serverVersion);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            setExtData(packageInfo.packageName, packageInfo.versionName, "");
            // The channel is fixed here; a host app that calls setRequestChannel after init
            // replaces it.
            setRequestChannel("GOOGLEPLAY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 将本地缓存事件导入到内存
        synchronized (events) {
            // Holding the events lock keeps report calls from appending while the stored events
            // are merged, and they are added after anything already in memory. Example: 1200
            // stored events give overCount 200, so the first 200 entries are cut and 1000 remain,
            // matching the cap kept by eventReportNormal.
            List<EventData> temp = StatsStorage.loadEvents();
            int overCount = temp.size() - 1000;
            if (overCount > 0) {
                temp.subList(0, overCount).clear();
            }
            events.addAll(temp);
        }
        //初始化一些公共信息
        CommonData.getInstance().setStartTime();
        // Common request info is rebuilt after the start time is set, so the shared fields include
        // it.
        initRequestCommonInfo();

        // Only fetched when no ad id is known yet. The executor runs the lookup without blocking
        // init, and a failure is only printed, leaving deviceAdId empty.
        if (TextUtils.isEmpty(deviceAdId)) {
            //获取 adid
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        deviceAdId = AdIdUtils.getAdId(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Checks CommonData first, then this object's uuid after reloading CommonData, and creates a
     * new uuid only when isCreate is true. Any uuid that is found or created is written back to
     * CommonData. With isCreate false and nothing stored, it returns the empty or null field as it
     * is.
     */
    public String getUuid(boolean isCreate) {
        String uuid = CommonData.getInstance().getDeviceUuid();
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        if (TextUtils.isEmpty(this.uuid)) {
            CommonData.getInstance().loadData(context);
            this.uuid = CommonData.getInstance().getDeviceUuid();
            if (TextUtils.isEmpty(this.uuid)) {
                if (isCreate) {
                    this.uuid = DeviceIdUtils.createDeviceUuid(context);
                }
            }
        }
        if (!TextUtils.isEmpty(this.uuid)) {
            CommonData.getInstance().setDeviceUuid(this.uuid);
        }
        return this.uuid;
    }

    /**
     * Fixed relative directory name handed to callers; nothing in this class reads it.
     */
    public String getBasePath() {
        return ".videoshowsta/";
    }

    /**
     * Picks both the analytics and the purchase base url for the given version. Only the analytics
     * url goes to NetExecutor, while buyBaseUrl is put in front of the purchase paths by the
     * report methods.
     */
    public void setServerVersion(@SERVER_VERSION int serverVersion) {
        this.serverVersion = serverVersion;
        String baseUrl = "";
        switch (serverVersion) {
            case SERVER_VERSION.VERSION_TEST:
                baseUrl = "https://sit-analytics.enjoymobiserver.com/vsAnalytics/1.0.1";
                buyBaseUrl = "https://sit-buy.videoshowapp.com/zone/1.0.1";
                break;
            case SERVER_VERSION.VERSION_RELEASE:
                baseUrl = "https://analytics.enjoymobiserver.com/vsAnalytics/1.0.1";
                buyBaseUrl = "https://buy.videoshowapp.com/zone/1.0.1";
                break;

            case SERVER_VERSION.VERSION_RELEASE_CN:
                baseUrl = "https://cn-analytics.magicut.cn/vsAnalytics/1.0.1";
                buyBaseUrl = "https://cn-buy.magicut.cn/zone/1.0.1";
                break;
            default:
                break;
        }
        // Those servers are out of reach here: their host is the setting "tapslide.server" (loopback by default).
        String host = System.getProperty("tapslide.server", "http://127.0.0.1:8917/").replaceAll("/$", "");
        // Replaces only the scheme and host and keeps each path. For an unlisted version baseUrl
        // is still empty, the pattern finds no match, NetExecutor gets an empty base url, and
        // buyBaseUrl keeps its previous value.
        baseUrl = baseUrl.replaceFirst("^https://[^/]+", host);
        buyBaseUrl = buyBaseUrl.replaceFirst("^https://[^/]+", host);
        NetExecutor.getInstance().setBaseUrl(baseUrl);
    }

    public int getServerVersion() {
        return serverVersion;
    }


    /**
     * Only stored; it is read when the next request builds its parameters.
     */
    public void setUserId(String userId) {
        CommonData.getInstance().setUserId(userId);
    }

    /**
     * Forces an upload whatever the eventCacheLimit; it still returns early when a batch is in
     * flight or the list is empty.
     */
    public void flushEventReport() {
        uploadCachedEvents(CommonData.getInstance().getUserId(),true);
    }

    /**
     * Every setter that changes CommonData calls initRequestCommonInfo afterwards, so the shared
     * request fields pick up the change.
     */
    @Override
    public void setRequestChannel(String channel) {
        CommonData.getInstance().setChannel(channel);
        initRequestCommonInfo();
    }

    /**
     * Clamps to at least 1: 0 or -3 becomes 1, which makes every new event start an upload.
     */
    public void setEventCacheCount(int count) {
        this.eventCacheLimit = count < 1 ? 1 : count;
    }

    /**
     * Called by init with an empty openId. The values go into CommonData, which every report reads
     * when it builds its parameters.
     */
    public void setExtData(String packageName, String appVersion, String openId) {
        if (Logger.debugEnabled) {
            Logger.logDebug("packageName:" + packageName + "   appVersion:" + appVersion + "  openId:" + openId);
        }
        CommonData.getInstance().setPackageName(packageName);
        CommonData.getInstance().setAppVersion(appVersion);
        CommonData.getInstance().setOpenId(openId);
        CommonData.getInstance().loadData(context);
        initRequestCommonInfo();
    }

    /**
     * An empty uuid is only logged, and CommonData and the saved copy stay unchanged. this.uuid is
     * still overwritten with the empty value, so a later getUuid reloads the uuid or creates one.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
        if (TextUtils.isEmpty(this.uuid)) {
            Logger.logError(" uuid是空的");
        } else {
            CommonData.getInstance().setDeviceUuid(this.uuid);
            DeviceIdUtils.saveUuid(context, this.uuid);
        }
    }

    /**
     * Empty values are ignored, so a uuid once set can be replaced but never cleared.
     */
    public void setExternalUuid(String externalUuid) {
        if (!TextUtils.isEmpty(externalUuid)) {
            this.externalUuid = externalUuid;
        }
    }


    /**
     * 注册设备
     *
     * @param userId 用户id
     */
    public void eventRegisterDevice(String userId) {
        // Passes an empty pseudo id, so any userPseudoId already set is kept.
        eventRegisterDevice(userId, "");
    }

    /**
     * 注册设备
     *
     * @param userId       用户id
     * @param userPseudeId 谷歌用户独立标识
     */
    public void eventRegisterDevice(String userId, String userPseudeId) {
        // The user id is stored before the success check, so it is updated even when registration
        // is skipped.
        CommonData.getInstance().setUserId(userId);
        // registering stays false only on the early return below; it is set back to true before
        // each registration request, and eventReportActiveDevice sends nothing while it is true.
        registering = false;
        MMKV kvStore = StatsStorage.kvStore;
        boolean hasRegister = kvStore != null && kvStore.decodeBool("device_register_success", false);
        if (hasRegister) {
            //注册成功后 不再处理
            return;
        }

        // Saves the uuid that CommonData already holds through DeviceIdUtils before any new one
        // could be created below.
        if (!TextUtils.isEmpty(CommonData.getInstance().getDeviceUuid())) {
            DeviceIdUtils.saveUuid(context, CommonData.getInstance().getDeviceUuid());
        }

        //处理一些相关初始化
        if (TextUtils.isEmpty(uuid)) {
            // Same lookup order as getUuid: this object's uuid, then reloaded CommonData, then a
            // newly created uuid. A created uuid is kept only in this field and is not written to
            // CommonData here.
            CommonData.getInstance().loadData(context);
            uuid = CommonData.getInstance().getDeviceUuid();
            if (TextUtils.isEmpty(uuid)) {
                //没有缓存 uuid 创建uuid
                uuid = DeviceIdUtils.createDeviceUuid(context);
            }
        }
        registering = true;
        HashMap<String, String> params = new HashMap<>(5);
        params.put("userId", userId == null ? "" : userId);
        // The externalUuid may still be null at this point.
        params.put("deviceUuid", externalUuid);//外部的uuid
        params.put("uuId", uuid);//设备的uuid
        if (!TextUtils.isEmpty(userPseudeId)) {
            this.userPseudoId = userPseudeId;
        }
        params.put("userPseudoId", this.userPseudoId);//谷歌独立标识
        // May still be null when the background ad-id lookup has not finished.
        params.put("deviceAdId", deviceAdId); // 广告id

        //getInstallReferrer 市场来源信息
        MMKV referrerStore = StatsStorage.kvStore;
        String installReferrer = referrerStore != null ? referrerStore.decodeString("get_install_referrer", "") : "";
        if (!TextUtils.isEmpty(installReferrer)) {
            ReferrerInfoBean.getInstance();
        }

        // Success needs retCode 1 and a non-empty uuId in the response. Only then is
        // device_register_success stored, which stops later registration attempts. Any other
        // response leaves the flag unset, so the next runEveryTime tries again.
        event("/clientDevice/registerNewDevice.html?osType=1", params, new ServerResponseCallback() {
            @Override
            public void onSuccess(String res) {
                try {
                    RegisterDeviceResponse response = (RegisterDeviceResponse) JsonUtils.fromJson(res, RegisterDeviceResponse.class);
                    if (response != null && response.getRetCode() == 1) {
                        if (TextUtils.isEmpty(response.getUuId())) {
                            //如果返回的uuid为空 不保存 下次重新注册
                        } else {
                            MMKV successStore = StatsStorage.kvStore;
                            if (successStore != null) {
                                successStore.encode("device_register_success", true);
                            }
                            //注册成功 将注册前未上报的信息上报
                            if (paramGroups != null) {
                                if (paramGroups.containsKey("/clientDevice/activeDeviceReport.html?osType=1")) {
                                    //激活上报
                                    event("/clientDevice/activeDeviceReport.html?osType=1", paramGroups.get("/clientDevice/activeDeviceReport.html?osType=1"), new IServerResponseCallback() {
                                        @Override
                                        public void onSuccess(String res) {
                                            activeReportPending = false;
                                        }

                                        @Override
                                        public void onError(int retCode, String retMessage) {

                                        }
                                    });
                                    paramGroups.remove("/clientDevice/activeDeviceReport.html?osType=1");
                                }

                                if (paramGroups.containsKey("/clientDevice/upDeviceUtmSource.html?osType=1")) {
                                    // 补充上报渠道来源地址
                                    eventReportGpInstallReferrer("");
                                    paramGroups.remove("/clientDevice/upDeviceUtmSource.html?osType=1");
                                }

                                // Purchase keys include buyBaseUrl, so they only match entries
                                // parked while the same server version was active.
                                String paramBody = buyBaseUrl + "/googlePay/purchaseHistoryRecordReport.html?osType=1";

                                if (paramGroups.containsKey(paramBody)) {
                                    event(paramBody, paramGroups.get(paramBody));
                                    paramGroups.remove(paramBody);
                                    // Marks the product type saved by the last history call.
                                    StatsStorage.markUploaded(productType);
                                }

                                String paramBody1 = buyBaseUrl + "/googlePay/purchaseReport.html?osType=1";
                                if (paramGroups.containsKey(paramBody1)) {
                                    event(paramBody1, paramGroups.get(paramBody1));
                                    paramGroups.remove(paramBody1);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures and exceptions thrown during the replay are only logged;
                    // device_register_success may already be stored by then.
                    Logger.logError(e.getMessage());
                }
            }

            @Override
            public void onError(int retCode, String retMessage) {
                super.onError(retCode, retMessage);
            }
        });
    }

    /**
     * 普通事件统计
     *
     * @param eventId 事件ID
     */
    public void eventReportNormal(String eventId) {
        // Events with an empty id are dropped before reaching the list.
        if (TextUtils.isEmpty(eventId)) {
            //为空的事件不记录
            return;
        }

        // Each call adds one event, so removing a single head entry keeps the list at no more than
        // 1000: at 1001 the oldest is dropped.
        synchronized (events) {
            events.add(new EventData(eventId, System.currentTimeMillis()));
            int overCount = events.size() - 1000;
            if (overCount > 0) {
                events.remove(0);
            }
        }

        // Uploads only once the list has reached eventCacheLimit; with the default of 5, the fifth
        // pending event starts a batch.
        uploadCachedEvents(CommonData.getInstance().getUserId(),false);
    }

    /**
     * 普通事件统计
     *
     * @param eventId 事件ID
     * @param param1  多参数使用json格式上报
     */
    public void eventReportNormal(String eventId, String param1) {
        // Same empty-id guard as the one-argument form.
        if (TextUtils.isEmpty(eventId)) {
            //为空的事件不记录
            return;
        }

        // Same 1000 cap as the one-argument form; params that are not given stay null in the
        // serialized event.
        synchronized (events) {
            EventData data = new EventData(eventId, System.currentTimeMillis());
            data.setParam1(param1);
            events.add(data);
            int overCount = events.size() - 1000;
            if (overCount > 0) {
                events.remove(0);
            }
        }

        uploadCachedEvents(CommonData.getInstance().getUserId(),false);
    }

    /**
     * 普通事件统计
     *
     * @param eventId 事件ID
     * @param param1  多参数使用json格式上报
     * @param param2  多参数使用json格式上报
     */
    public void eventReportNormal(String eventId, String param1, String param2) {
        if (TextUtils.isEmpty(eventId)) {
            //为空的事件不记录
            return;
        }

        // Same append-and-cap step, with two params set.
        synchronized (events) {
            EventData data = new EventData(eventId, System.currentTimeMillis());
            data.setParam1(param1);
            data.setParam2(param2);
            events.add(data);
            int overCount = events.size() - 1000;
            if (overCount > 0) {
                events.remove(0);
            }
        }

        uploadCachedEvents(CommonData.getInstance().getUserId(),false);
    }

    /**
     * 普通事件统计
     *
     * @param eventId 事件ID
     * @param param1  多参数使用json格式上报
     * @param param2  多参数使用json格式上报
     * @param param3  多参数使用json格式上报
     */
    public void eventReportNormal(String eventId, String param1, String param2, String param3) {
        if (TextUtils.isEmpty(eventId)) {
            //为空的事件不记录
            return;
        }

        // Same append-and-cap step, with three params set.
        synchronized (events) {
            EventData data = new EventData(eventId, System.currentTimeMillis());
            data.setParam1(param1);
            data.setParam2(param2);
            data.setParam3(param3);
            events.add(data);
            int overCount = events.size() - 1000;
            if (overCount > 0) {
                events.remove(0);
            }
        }

        // Same threshold rule: an upload starts only at eventCacheLimit pending events.
        uploadCachedEvents(CommonData.getInstance().getUserId(),false);

    }

    /**
     * 获取服务端配置信息
     */
    public void eventGetServerInfo() {
        // Uses the inherited path-only overload, so no parameters or callback are added here.
        event("/clientDevice/getServerParamInfo.html?osType=1");
    }

    /**
     * 上报激活设备信息
     *
     * @param reset 激活上报重置标识
     */
    public void eventReportActiveDevice(boolean reset) {
        // reset sets activeReportPending again, so a device whose activation already succeeded can
        // report once more; without it the call does nothing after a success.
        if (reset) {
            this.activeReportPending = true;
        }
        eventReportActiveDevice();
    }


    @Override
    public void onActivityStopped() {
        // Updates the end time in CommonData before the events are saved.
        super.onActivityStopped();
        //更新退出时间
        CommonData.getInstance().updateCurrentEndTime();
        // Nothing is saved when the list is null.
        if (null == events) {
            return;
        }

        // 存储采集事件
        final String object = JsonUtils.toJson(events);
        TaskExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MMKV kvStore = StatsStorage.kvStore;
                if (kvStore != null) {
                    kvStore.encode("event_datas", object);
                }
            }
        });
    }

    @Override
    public final void runEveryTime() {
        // Retries registration until the stored flag is set. After that it forces an upload of
        // cached events with a null user id, which uploadEventData sends as an empty string.
        super.runEveryTime();
        MMKV kvStore = StatsStorage.kvStore;
        boolean hasRegister = kvStore != null && kvStore.decodeBool("device_register_success", false);
        if (!hasRegister) {
            //注册没成功 继续注册
            eventRegisterDevice(CommonData.getInstance().getUserId());
        } else {
            //检查是否有缓存事件数据待上报
            uploadCachedEvents(null,true);
        }
    }


    /**
     * 上报探针数据
     * @param userId openId 或广告id
     * @param isForce 是否立即上报
     */
    public final void uploadCachedEvents(String userId,boolean isForce) {
        // Returns early in this order: below the limit and not forced, a batch already in flight,
        // or nothing to send. Example: with limit 5 and three events, isForce false returns at
        // once, while isForce true sends all three.
        Logger.logDebug("探针暂未上报条数："+events.size());

        if (events.size() < eventCacheLimit && !isForce) {//超过指定条数 或者 不分条数 执行上报动作
            return;
        }
        if (uploading) {
            return;
        }

        if (events.size() == 0) {
            //没有数据无需上传
            return;
        }

        synchronized (events) {
            // Set under the events lock and cleared only in the callbacks below, so a second call
            // returns early until this request finishes.
            uploading = true;

            //上报数据条数
            final int onUploadSize = events.size();
            if (Logger.debugEnabled) {

                Logger.logDebug("探针上报数据："+JsonUtils.toJson(events));

            }

            // 上报事件
            uploadEventData(userId,events, new ServerResponseCallback() {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    MMKV kvStore = StatsStorage.kvStore;
                    if (kvStore != null) {
                        // Clears the stored copy once the server has accepted the batch.
                        kvStore.encode("event_datas", "");
                    }
                    synchronized (events) {
                        LinkedList<EventData> cached = events;
                        // Example: 4 events were sent and 2 more arrived, so the size is 6 and
                        // lastIndex is 3. Since 5 is not less than 3, the first four entries are
                        // removed and the 2 new ones stay. If the list holds fewer entries than
                        // were sent, nothing is removed.
                        int lastIndex = onUploadSize - 1;
                        synchronized (EnjoyStaInternal.this) {
                            // 移除已上报的事件
                            if (cached != null && cached.size() - 1 >= lastIndex) {
                                for (int index = 0; index <= lastIndex; index++) {
                                    cached.remove(0);
                                }
                            }
                        }
                    }
                    Logger.logDebug("SUCCESS 探针暂未上报条数结果："+events.size());
                    uploading = false;
                }

                @Override
                public void onError(int retCode, String retMessage) {
                    super.onError(retCode, retMessage);
                    Logger.logDebug("ERROR 探针暂未上报条数结果："+events.size());
                    // On error nothing is removed, so the same events are sent with the next
                    // batch.
                    uploading = false;
                }

            });
        }
    }


    //重置启动时间
    public void resetStartTime() {
        // Moves the start time in CommonData to now.
        CommonData.getInstance().setStartTime();
    }


    /**
     * 支付订单信息上报
     *
     * @param productId     商品id
     * @param productName   商品名称
     * @param totalFee      交易金额
     * @param feeType       交易货币
     * @param transactionId 订单编号
     * @param payTime       交易时间
     * @param expiresDate   过期时间
     */

    @Deprecated
    public void eventReportOrderInfo(String productId, String productName, String totalFee, String feeType, String transactionId, String payTime, String expiresDate, String openId, String appsflyer_id) {
        // Without a device uuid this report is logged and dropped, not parked for later like the
        // other purchase reports.
        if (TextUtils.isEmpty(CommonData.getInstance().getDeviceUuid())) {
            Logger.logError("uuid is empty，please check it");
            return;
        }
        HashMap<String, String> params = new HashMap<>(5);
        params.put("uuId", CommonData.getInstance().getDeviceUuid());
        params.put("productId", productId);
        params.put("totalFee", totalFee);
        params.put("feeType", feeType);
        params.put("transactionId", transactionId);
        params.put("payTime", payTime);
        params.put("expiresDate", expiresDate);
        params.put("productName", productName);
        params.put("openId", openId);
        params.put("userPseudoId", this.userPseudoId);
        params.put("deviceUuid", this.externalUuid); //外部的uuid
        event("/clientOrder/buyOrderGPReport.html?osType=1", params);
    }


    /**
     * 谷歌内购上报（订阅、非消耗型）
     *
     * @param orderId       订单号
     * @param productId     商品id （google内购商品id）
     * @param purchaseTime  订单时间
     * @param purchaseToken 购买唯一标识
     * @param productType   内购类型 "subs"=订阅  "inapp"=非消耗型
     */

    public void eventReportPurchase(String orderId, String productId, long purchaseTime, String purchaseToken, String productType, String appsflyerId) {
        if (Logger.debugEnabled) {
            Logger.logDebug("orderId：" + orderId + "productId：" + productId + "purchaseTime：" + purchaseTime + "purchaseToken：" + purchaseToken);
        }

        HashMap<String, String> params = new HashMap<>(5);
        params.put("userPseudoId", this.userPseudoId);
        // "inapp" maps to "1" and every other value, "subs" included, maps to "2"; a null
        // productType throws a NullPointerException here.
        params.put("productType", productType.equals("inapp") ? "1" : "2");

        params.put("orderId", orderId);
        params.put("productId", productId);
        params.put("purchaseTime", String.valueOf(purchaseTime));
        params.put("purchaseToken", purchaseToken);
        params.put("appsflyer_id", appsflyerId);
        params.put("uuId", CommonData.getInstance().getDeviceUuid());
        params.put("channelname", CommonData.getInstance().getChannel());
        params.put("lang", CommonData.getInstance().getLang());
        params.put("versionName", CommonData.getInstance().getAppVersion());
        params.put("pkgName", CommonData.getInstance().getPackageName());
        params.put("deviceUuid", this.externalUuid); //外部的uuid
        // The full url is also the key under which the report is parked when no uuid is known.
        String paramBody = buyBaseUrl + "/googlePay/purchaseReport.html?osType=1";
        // A parked report is later sent by the registration callback without this success
        // handling.
        if (TextUtils.isEmpty(CommonData.getInstance().getDeviceUuid())) {
            if (paramGroups != null) {
                paramGroups.put(paramBody, params);
            }
            Logger.logError("uuid is empty，please check it");
        } else {
            event(paramBody, params, new ServerResponseCallback() {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    // The success handler records the "subs" type, whatever productType was
                    // passed.
                    StatsStorage.markUploaded("subs");
                }

                @Override
                public void onError(int retCode, String retMessage) {
                    super.onError(retCode, retMessage);
                    Logger.logError("eventReportPurchase error! responseCode:" + retCode + ",errorMsg:" + retMessage);
                }
            });
        }

    }

    /**
     * gp 提交来源地址
     *
     * @param userPseudeId 用户独立id 上报gp相关需要提交 上次一次即可
     */
    public void eventReportGpInstallReferrer(String userPseudeId) {
        MMKV kvStore = StatsStorage.kvStore;
        // Once gp_install_referrer is stored, this report is never built again.
        boolean hasReportSource = kvStore != null && kvStore.decodeBool("gp_install_referrer", false);

        if (hasReportSource) {
            return;
        }

        if (!TextUtils.isEmpty(userPseudeId)) {
            this.userPseudoId = userPseudeId;
        }

        HashMap<String, String> params = new HashMap<>(5);
        params.put("uuId", CommonData.getInstance().getDeviceUuid());
        params.put("userId", CommonData.getInstance().getUserId());
        params.put("lang", CommonData.getInstance().getLang());
        params.put("channelName", CommonData.getInstance().getChannel());
        params.put("appVersion", CommonData.getInstance().getAppVersion());
        params.put("pkgName", CommonData.getInstance().getPackageName());
        params.put("userPseudoId", this.userPseudoId);
        params.put("deviceAdId", this.deviceAdId);
        params.put("deviceUuid", this.externalUuid); //外部的uuid
        // Parked under its path, and rebuilt by calling this method again after registration
        // succeeds.
        if (TextUtils.isEmpty(CommonData.getInstance().getDeviceUuid())) {
            if (paramGroups != null) {
                paramGroups.put("/clientDevice/upDeviceUtmSource.html?osType=1", params);
            }
            Logger.logError("uuid is empty，please check it");
        } else {
            event("/clientDevice/upDeviceUtmSource.html?osType=1", params, new ServerResponseCallback() {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    MMKV successStore = StatsStorage.kvStore;
                    if (successStore != null) {
                        // The flag is stored only on success, so a failed send is retried on the
                        // next call.
                        successStore.encode("gp_install_referrer", true);
                    }
                }

                @Override
                public void onError(int retCode, String retMessage) {
                    super.onError(retCode, retMessage);
                    Logger.logError("eventReportUpDeviceUtmSource error! responseCode:" + retCode + ",errorMsg:" + retMessage);
                }
            });
        }
    }

    /**
     * 谷歌内购上报（订阅、非消耗型）
     *
     * @param orderId       订单号
     * @param productId     商品id （google内购商品id）
     * @param purchaseTime  订单时间
     * @param purchaseToken 购买唯一标识
     * @param productType   内购类型 "subs"=订阅  "inapp"=非消耗型
     */
    public void eventReportPurchase(String orderId, String productId, long purchaseTime, String purchaseToken, String productType) {
        // Sends an empty appsflyer id.
        eventReportPurchase(orderId, productId, purchaseTime, purchaseToken, productType, "");
    }

    /**
     * 上报历史订单
     *
     * @param mHistoryList 历史订单列表
     * @param productType  内购类型 "subs"=订阅  "inapp"=非消耗型
     */
    public void eventReportPurchaseHistory(List<FormatHistory> mHistoryList, String productType, boolean isForce) {
        // Sends an empty appsflyer id.
        eventReportPurchaseHistory(mHistoryList, productType, isForce, "");
    }

    /**事件上报
     *
     * @param userId 广告id 或者 用户id 用于上报探针数据 可为空
     * @param events 探针数据集合
     * @param listener 回调监听
     */
    public final void uploadEventData(String userId, List<EventData> events, ServerResponseCallback listener) {
        // The events are serialized into the eventData parameter. The request and its listener
        // only go out when a device uuid is known.
        HashMap<String, String> params = new HashMap<>(5);
        params.put("userId", userId == null ? "" : userId);
        params.put("uuId", CommonData.getInstance().getDeviceUuid());
        params.put("deviceUuid", this.externalUuid); //外部的uuid
        params.put("eventData", JsonUtils.toJson(events));
        if (TextUtils.isEmpty(CommonData.getInstance().getDeviceUuid())) {
            if (paramGroups != null) {
                paramGroups.put("/googlePay/purchaseReport.html?osType=1", params);
            }
            Logger.logError("uuid is empty，please check it");
        } else {
            event("/clientEvent/eventDataReport.html?osType=1", params,listener);
        }

    }

    /**
     * 上报历史订单
     *
     * @param mHistoryList 历史订单列表
     * @param productType  内购类型 "subs"=订阅  "inapp"=非消耗型
     */
    public void eventReportPurchaseHistory(List<FormatHistory> mHistoryList, String productType, boolean isForce, String appsflyerId) {
        // A null or empty history list returns before any flag is read.
        if (mHistoryList == null || mHistoryList.isEmpty()) {
            return;
        }
        final String historyListStr = JsonUtils.toJson(mHistoryList);

        MMKV kvStore = StatsStorage.kvStore;
        // Each product type has its own stored flag, and isForce bypasses it.
        boolean hasReport = kvStore != null && kvStore.decodeBool("gp_history_upload_" + productType, false);

        if (hasReport && !isForce) {
            return;
        }

        // Stored before the send or parking, so the success callback and the registration replay
        // mark this type.
        this.productType = productType;

        Logger.logDebug("历史订单数据：" + historyListStr);

        HashMap<String, String> params = new HashMap<>(5);
        params.put("purchaseHistoryData", historyListStr);
        params.put("userPseudoId", this.userPseudoId);
        // Same mapping as eventReportPurchase: "inapp" gives "1" and anything else gives "2".
        params.put("productType", productType.equals("inapp") ? "1" : "2");
        params.put("appsflyer_id", appsflyerId);
        params.put("uuId", CommonData.getInstance().getDeviceUuid());
        params.put("channelname", CommonData.getInstance().getChannel());
        params.put("lang", CommonData.getInstance().getLang());
        params.put("versionName", CommonData.getInstance().getAppVersion());
        params.put("pkgName", CommonData.getInstance().getPackageName());
        params.put("deviceUuid", this.externalUuid); //外部的uuid
        String paramBody = buyBaseUrl + "/googlePay/purchaseHistoryRecordReport.html?osType=1";
        if (TextUtils.isEmpty(CommonData.getInstance().getDeviceUuid())) {
            if (paramGroups != null) {
                paramGroups.put(paramBody, params);
            }
            Logger.logError("uuid is empty，please check it");
        } else {
            event(paramBody, params, new ServerResponseCallback() {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    // Reads the field, not the argument, so a history call for another type made
                    // in between changes which type is marked.
                    StatsStorage.markUploaded(EnjoyStaInternal.this.productType);
                }

                @Override
                public void onError(int retCode, String retMessage) {
                    super.onError(retCode, retMessage);
                    Logger.logError("eventReportPurchaseHistory error! responseCode:" + retCode + ",errorMsg:" + retMessage);

                }
            });
        }
    }

    /**
     * 设置google play 用户独立id
     *
     * @param userPseudeId
     */
    public void setUserPseudoId(String userPseudeId) {
        // Empty values are ignored so a known id is never cleared.
        if (!TextUtils.isEmpty(userPseudeId)) {
            this.userPseudoId = userPseudeId;
        }
    }

    /**
     * 上报激活设备信息
     */
    public void eventReportActiveDevice() {
        // Does nothing once activation has succeeded, unless eventReportActiveDevice(true) set the
        // flag again.
        if (!activeReportPending) {
            return;
        }

        // registering is cleared only when eventRegisterDevice finds the stored registration flag,
        // so the report waits until then.
        if (registering) {//设备未注册 不再上报
            return;
        }

        String userId = CommonData.getInstance().getUserId();
        HashMap<String, String> params = new HashMap<>(5);
        params.put("userId", userId == null ? "" : userId);
        params.put("uuId", CommonData.getInstance().getDeviceUuid());
        MMKV kvStore = StatsStorage.kvStore;
        // activeDuration comes from the stored app_duration value, or 0 when no store is open.
        params.put("activeDuration", String.valueOf(kvStore != null ? kvStore.decodeLong("app_duration", 0L) : 0L));
        params.put("deviceUuid", this.externalUuid); //外部的uuid
        String paramBody = "/clientDevice/activeDeviceReport.html?osType=1";
        // Parked under its path and sent by the registration callback when a uuid arrives.
        if (TextUtils.isEmpty(CommonData.getInstance().getDeviceUuid())) {
            if (paramGroups != null) {
                paramGroups.put(paramBody, params);
            }
            Logger.logError("uuid is empty，please check it");
        } else {
            event(paramBody, params, new IServerResponseCallback() {
                @Override
                public void onSuccess(String res) {
                    // Only success clears the flag; errors leave it set, so the next call tries
                    // again.
                    activeReportPending = false;
                }

                @Override
                public void onError(int retCode, String retMessage) {

                }
            });
        }
    }

    public void getReferrerInfo(ReferrerInfoListener listener){

    }


    /**
     * Starts true so the first eligible call sends the activation report.
     */
    public boolean activeReportPending = true; //是否有激活待上报
    /**
     * Pending-event count that starts an upload; setEventCacheCount keeps it at 1 or more.
     */
    public int eventCacheLimit = 5;//缓存事件上报触发条数
    /**
     * True while an event batch is in flight; uploadCachedEvents returns early while it is set.
     */
    public boolean uploading = false;//是否在上报中
    /**
     * Starts true, so activation reports wait until eventRegisterDevice has seen the stored
     * registration flag.
     */
    public boolean registering = true; //设备是否在注册中
    /**
     * Pending events, oldest first: new events are added at the tail and the 1000 cap removes from
     * the head. Every method here that changes the list locks on the list itself.
     */
    public LinkedList<EventData> events = new LinkedList<>();// 存储事件常用的变量


    //探针事件上报对象
    public static class EventData {
        private String eventId;
        private String param1;
        private String param2;
        private String param3;
        private long time;

        /**
         * Only the id and time are required; the three params are set afterwards by the
         * eventReportNormal overloads.
         */
        public EventData(String eventId, long time) {
            this.eventId = eventId;
            this.time = time;
        }

        public String getEventId() {
            return eventId;
        }

        public String getParam1() {
            return param1;
        }

        public String getParam2() {
            return param2;
        }

        public String getParam3() {
            return param3;
        }

        public long getTime() {
            return time;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setParam1(String param1) {
            this.param1 = param1;
        }

        public void setParam2(String param2) {
            this.param2 = param2;
        }

        public void setParam3(String param3) {
            this.param3 = param3;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
