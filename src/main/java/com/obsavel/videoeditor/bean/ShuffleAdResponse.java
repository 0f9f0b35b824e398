/*
 * Turns a JSON string describing ad placement channels into a holder with eleven lists of AdItem
 * and six scalar settings. parseShuffleInfo creates the holder, then looks up each known key in
 * turn. List keys are arrays whose objects each yield one AdItem with ad_id and name, and scalar
 * keys are copied with getString or getInt. Absent keys leave the matching field at its default:
 * null for lists and strings, 0 for ints. The getters and setters only read and replace these
 * fields, so the holder can also be filled by hand.
 */
package com.obsavel.videoeditor.bean;

import android.text.TextUtils;

import com.obsavel.videoeditor.ads.AdItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShuffleAdResponse {

    /**
     * Each list below maps one JSON array key to one placement; a key that is missing or holds an
     * empty array leaves the list null rather than empty.
     */
    private List<AdItem> mIncentiveAdList;
    /**
     * Filled from the "homeScreenSuportAdChannelsList" key, not from a key named after the field.
     */
    private List<AdItem> mMainAdList;
    private List<AdItem> mExitAdList;
    private List<AdItem> mMaterialStoreAdList;
    private List<AdItem> mMaterialListStoreAdList;
    private List<AdItem> mMaterialIncentiveStoreAdList;
    /**
     * The sticker and studio lists come from "stickerselectchannellist" and "mystudiochannellist".
     */
    private List<AdItem> mStickerAdList;
    private List<AdItem> mStudioAdList;
    /**
     * Filled from the key of the same name, "appFeaturedSuportAdChannelsList".
     */
    private List<AdItem> appFeaturedSuportAdChannelsList;
    private List<AdItem> mShareAdList;
    /**
     * Filled from "exportingSuportAdChannelsList", the last list key parsed.
     */
    private List<AdItem> mExportingAdList;
    /**
     * Both status strings are stored as returned by getString, so a numeric JSON value arrives as
     * its text form.
     */
    private String app_featured_status;
    private String materialpro_status;
    /**
     * Read from "exitapp_choose_status"; this and the other int settings stay 0 when their key is
     * absent.
     */
    private int exitappChooseStatus;
    private int retain_window_status;
    /**
     * ad_open_time and ad_open_time_number are stored as given; nothing in this class checks their
     * range or sign.
     */
    private int ad_open_time;
    private int ad_open_time_number;

    public int getAd_open_time() {
        return ad_open_time;
    }

    public int getAd_open_time_number() {
        return ad_open_time_number;
    }

    public List<AdItem> getAppFeaturedSuportAdChannelsList() {
        return appFeaturedSuportAdChannelsList;
    }

    public String getApp_featured_status() {
        return app_featured_status;
    }

    /**
     * Returns the stored reference, which is null unless the "exitappchannellist" key held a
     * non-empty array or setExitAdList ran.
     */
    public List<AdItem> getExitAdList() {
        return mExitAdList;
    }

    public int getExitappChooseStatus() {
        return exitappChooseStatus;
    }

    public List<AdItem> getIncentiveAdList() {
        return mIncentiveAdList;
    }

    public List<AdItem> getMaterialIncentiveStoreAdList() {
        return mMaterialIncentiveStoreAdList;
    }

    public List<AdItem> getMaterialListStoreAdList() {
        return mMaterialListStoreAdList;
    }

    public List<AdItem> getMaterialStoreAdList() {
        return mMaterialStoreAdList;
    }

    public String getMaterialpro_status() {
        return materialpro_status;
    }

    public int getRetain_window_status() {
        return retain_window_status;
    }

    public List<AdItem> getShareAdList() {
        return mShareAdList;
    }

    public List<AdItem> getStickerAdList() {
        return mStickerAdList;
    }

    public List<AdItem> getStudioAdList() {
        return mStudioAdList;
    }

    /**
     * These two accessor names keep the field's m prefix, unlike the other list accessors.
     */
    public List<AdItem> getmExportingAdList() {
        return mExportingAdList;
    }

    public List<AdItem> getmMainAdList() {
        return mMainAdList;
    }

    public void setAd_open_time(int ad_open_time) {
        this.ad_open_time = ad_open_time;
    }

    public void setAd_open_time_number(int ad_open_time_number) {
        this.ad_open_time_number = ad_open_time_number;
    }

    public void setAppFeaturedSuportAdChannelsList(List<AdItem> appFeaturedSuportAdChannelsList) {
        this.appFeaturedSuportAdChannelsList = appFeaturedSuportAdChannelsList;
    }

    public void setApp_featured_status(String app_featured_status) {
        this.app_featured_status = app_featured_status;
    }

    /**
     * Setters replace the reference directly and accept null.
     */
    public void setExitAdList(List<AdItem> mExitAdList) {
        this.mExitAdList = mExitAdList;
    }

    public void setExitappChooseStatus(int exitappChooseStatus) {
        this.exitappChooseStatus = exitappChooseStatus;
    }

    public void setIncentiveAdList(List<AdItem> mIncentiveAdList) {
        this.mIncentiveAdList = mIncentiveAdList;
    }

    public void setMaterialIncentiveStoreAdList(List<AdItem> mMaterialIncentiveStoreAdList) {
        this.mMaterialIncentiveStoreAdList = mMaterialIncentiveStoreAdList;
    }

    public void setMaterialListStoreAdList(List<AdItem> mMaterialListStoreAdList) {
        this.mMaterialListStoreAdList = mMaterialListStoreAdList;
    }

    public void setMaterialStoreAdList(List<AdItem> mMaterialStoreAdList) {
        this.mMaterialStoreAdList = mMaterialStoreAdList;
    }

    public void setMaterialpro_status(String materialpro_status) {
        this.materialpro_status = materialpro_status;
    }

    public void setRetain_window_status(int retain_window_status) {
        this.retain_window_status = retain_window_status;
    }

    public void setShareAdList(List<AdItem> mShareAdList) {
        this.mShareAdList = mShareAdList;
    }

    public void setStickerAdList(List<AdItem> mStickerAdList) {
        this.mStickerAdList = mStickerAdList;
    }

    public void setStudioAdList(List<AdItem> mStudioAdList) {
        this.mStudioAdList = mStudioAdList;
    }

    public void setmExportingAdList(List<AdItem> mExportingAdList) {
        this.mExportingAdList = mExportingAdList;
    }

    public void setmMainAdList(List<AdItem> mMainAdList) {
        this.mMainAdList = mMainAdList;
    }

    /**
     * 解析广告信息
     */
    public static ShuffleAdResponse parseShuffleInfo(String jsonInfo) {
        // Null or empty input returns null before any parsing.
        if (TextUtils.isEmpty(jsonInfo)) {
            return null;
        }
        // Starts as null so that a string which is not a JSON object still ends in null, because
        // the constructor below throws before the holder is created.
        ShuffleAdResponse shuffleAdInfo = null;
        try {
            JSONObject json = new JSONObject(jsonInfo);
            // Created before any key is read, so an exception at any later step returns this
            // partly filled holder instead of null.
            shuffleAdInfo = new ShuffleAdResponse();
            // Every list block follows the same pattern: a key that is present must hold an array,
            // or getJSONArray throws and ends the whole parse.
            if (json.has("incentivechannellist")) {
                JSONArray jsonArray = json.getJSONArray("incentivechannellist");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element must be an object with both "ad_id" and "name", or
                        // JSONException is thrown, dropping this list and every key parsed after
                        // it. For example, [{"ad_id":"a","name":"b"},{}] fails on the second
                        // element, so the incentive list stays null.
                        JSONObject json1 = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(json1.getString("ad_id"));
                        item.setName(json1.getString("name"));
                        list.add(item);
                    }
                    // The list is set only after all of its elements parse, so a failed block
                    // never leaves a half-built list on the holder.
                    shuffleAdInfo.setIncentiveAdList(list);
                }
            }
            if (json.has("homeScreenSuportAdChannelsList")) {
                JSONArray jsonArray = json.getJSONArray("homeScreenSuportAdChannelsList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json1 = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(json1.getString("ad_id"));
                        item.setName(json1.getString("name"));
                        list.add(item);
                    }
                    // Stored in mMainAdList and read back through getmMainAdList.
                    shuffleAdInfo.setmMainAdList(list);
                }
            }
            if (json.has("exitappchannellist")) {
                JSONArray jsonArray = json.getJSONArray("exitappchannellist");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json1 = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(json1.getString("ad_id"));
                        item.setName(json1.getString("name"));
                        list.add(item);
                    }
                    shuffleAdInfo.setExitAdList(list);
                }
            }

            if (json.has("materialchannellist")) {
                JSONArray jsonArray = json.getJSONArray("materialchannellist");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json1 = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(json1.getString("ad_id"));
                        item.setName(json1.getString("name"));
                        list.add(item);
                    }
                    // The keys "materialchannellist", "materiallistchannellist" and
                    // "materialincentivechannellist" fill three separate lists, parsed in that
                    // order.
                    shuffleAdInfo.setMaterialStoreAdList(list);
                }
            }
            if (json.has("materiallistchannellist")) {
                JSONArray jsonArray = json.getJSONArray("materiallistchannellist");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json1 = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(json1.getString("ad_id"));
                        item.setName(json1.getString("name"));
                        list.add(item);
                    }
                    shuffleAdInfo.setMaterialListStoreAdList(list);
                }
            }
            if (json.has("materialincentivechannellist")) {
                JSONArray jsonArray = json.getJSONArray("materialincentivechannellist");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json1 = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(json1.getString("ad_id"));
                        item.setName(json1.getString("name"));
                        list.add(item);
                    }
                    shuffleAdInfo.setMaterialIncentiveStoreAdList(list);
                }
            }
            if (json.has("stickerselectchannellist")) {
                JSONArray jsonArray = json.getJSONArray("stickerselectchannellist");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json1 = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(json1.getString("ad_id"));
                        item.setName(json1.getString("name"));
                        list.add(item);
                    }
                    shuffleAdInfo.setStickerAdList(list);
                }
            }
            if (json.has("mystudiochannellist")) {
                JSONArray jsonArray = json.getJSONArray("mystudiochannellist");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json1 = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(json1.getString("ad_id"));
                        item.setName(json1.getString("name"));
                        list.add(item);
                    }
                    shuffleAdInfo.setStudioAdList(list);
                }
            }
            if (json.has("appFeaturedSuportAdChannelsList")) {
                JSONArray jsonArray = json.getJSONArray("appFeaturedSuportAdChannelsList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json1 = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(json1.getString("ad_id"));
                        item.setName(json1.getString("name"));
                        list.add(item);
                    }
                    shuffleAdInfo.setAppFeaturedSuportAdChannelsList(list);
                }
            }
            if (json.has("sharechannellist")) {
                JSONArray jsonArray = json.getJSONArray("sharechannellist");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json1 = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(json1.getString("ad_id"));
                        item.setName(json1.getString("name"));
                        list.add(item);
                    }
                    shuffleAdInfo.setShareAdList(list);
                }
            }
            if (json.has("exportingSuportAdChannelsList")) {
                JSONArray jsonArray = json.getJSONArray("exportingSuportAdChannelsList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json1 = jsonArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.setAd_id(json1.getString("ad_id"));
                        item.setName(json1.getString("name"));
                        list.add(item);
                    }
                    shuffleAdInfo.setmExportingAdList(list);
                }
            }
            // Scalar keys are read after all eleven lists, so an exception in any list block also
            // leaves these settings at their defaults.
            if (json.has("app_featured_status")) {
                shuffleAdInfo.setApp_featured_status(json.getString("app_featured_status"));
            }
            if (json.has("materialpro_status")) {
                shuffleAdInfo.setMaterialpro_status(json.getString("materialpro_status"));
            }
            if (json.has("exitapp_choose_status")) {
                // Android's getInt also accepts a numeric string such as "2"; any other text
                // throws and skips the remaining settings.
                shuffleAdInfo.setExitappChooseStatus(json.getInt("exitapp_choose_status"));
            }
            if (json.has("retain_window_status")) {
                shuffleAdInfo.setRetain_window_status(json.getInt("retain_window_status"));
            }
            // For example, the input {"ad_open_time":3} alone gives ad_open_time 3,
            // ad_open_time_number 0 and all lists null.
            if (json.has("ad_open_time")) {
                shuffleAdInfo.setAd_open_time(json.getInt("ad_open_time"));
            }
            if (json.has("ad_open_time_number")) {
                shuffleAdInfo.setAd_open_time_number(json.getInt("ad_open_time_number"));
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so a returned holder may be complete or partial,
            // and the result alone does not tell which.
            e.printStackTrace();
        }
        return shuffleAdInfo;
    }
}
