/*
 * Holds the device, user and app attributes attached to every server request, as one eagerly
 * created shared instance. loadData fills the device identifiers, locale and build fields. The
 * host sets channel, package, version and user identifiers through setters. getHttpUserAgent and
 * NetExecutor's x- headers read these values back. setStartTime and updateEndTime together record
 * session length, in seconds, in the key-value store.
 */
package com.obsavel.enjoystatisticssdk.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import sdk.stats.DeviceIdUtils;
import sdk.stats.Logger;
import sdk.stats.StatsStorage;

import java.util.Locale;
import java.util.UUID;

public class CommonData {
  public String deviceUuid = "";
  public String androidId = "";
  public String userId = "";
  public String channel;    //渠道号
  public long startTime;
  public String packageName;
  public String openId = "";
  public String lang;
  public String osVersion;
  public String phoneModel;
  public String phoneBrand;
  public String appVersion;
  public static CommonData instance = new CommonData();

  public static CommonData getInstance() {
    return instance;
  }

  public String getAndroidId() {
    return androidId;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public String getChannel() {
    return channel;
  }

  public String getDeviceUuid() {
    return deviceUuid;
  }

  /**
   * Concatenates the fields without checks, so unset ones appear as "null". Example: channel "c",
   * package "p" and version "1.0" on Android 13 give "c/p/1.0 (Linux; U; Android 13;
   * MODEL/BRAND)", with the device's model and brand filled in.
   */
  public String getHttpUserAgent() {
    return channel + "/" + packageName + "/" + appVersion + " (Linux; U; " + "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "/" + Build.BRAND + ")";
  }

  public String getLang() {
    return lang;
  }

  public String getOpenId() {
    return openId;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getPhoneBrand() {
    return phoneBrand;
  }

  public String getPhoneModel() {
    return phoneModel;
  }

  public long getStartTime() {
    return startTime;
  }

  public String getUserId() {
    return userId;
  }

  /**
   * The android id is generated once as a random UUID and persisted under "device_android_id", so
   * later launches reuse it; without a store, a fresh UUID is made on every call. An empty
   * deviceUuid is only logged, not replaced. lang joins language and country, for example "en-US".
   */
  public void loadData(Context context) {
    deviceUuid = DeviceIdUtils.getDeviceUuid(context);
    androidId = StatsStorage.kvStore == null ? "" : StatsStorage.kvStore.decodeString("device_android_id", "");
    if (androidId.equals("")) {
      String uuid = UUID.randomUUID().toString();
      if (StatsStorage.kvStore != null) {
        StatsStorage.kvStore.encode("device_android_id", uuid);
      }
      androidId = uuid;
    }
    if (TextUtils.isEmpty(deviceUuid)) {
      Logger.logError("uuid is empty，please check it");
    }
    lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    osVersion = Build.VERSION.RELEASE;
    phoneModel = Build.MODEL;
    phoneBrand = Build.BRAND;

    Logger.logError("uuid is " + deviceUuid + "  lang：" + lang);
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public void setDeviceUuid(String deviceUuid) {
    this.deviceUuid = deviceUuid;
  }

  public void setLang(String lang) {
    this.lang = lang;
  }

  public void setOpenId(String openId) {
    this.openId = openId;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setStartTime() {
    startTime = System.currentTimeMillis() / 1000;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void updateCurrentEndTime() {
    updateEndTime(System.currentTimeMillis() / 1000);
  }

  /**
   * Stores endTime minus startTime, both in epoch seconds, under "app_duration"; for example,
   * start 1000 and end 1060 store 60. setStartTime must run first, because a startTime of 0 makes
   * the duration the whole epoch time.
   */
  public void updateEndTime(long endTime) {
    long duration = endTime - startTime;
    if (StatsStorage.kvStore != null) {
      StatsStorage.kvStore.encode("app_duration", duration);
    }
  }
}
