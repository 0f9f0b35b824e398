/*
 * Turns a JSON text into a ShuffleAdResponse holding eleven lists of ad entries, each entry built
 * from ad_id and name, plus two string and four int status values. parseShuffleInfo reads the keys
 * one after another in a fixed order, so a failure on any key stops the parse and leaves that key
 * and all later ones at their defaults. The rest of the class is getters and setters that store
 * and return references unchanged, and a list whose key is absent or empty stays null.
 */
package com.obsavel.videoeditor.ads.bean;

import android.text.TextUtils;

import com.obsavel.videoeditor.ads.AdItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShuffleAdResponse {

    /**
     * The int fields read as 0 and the string fields as null whenever their key is missing or
     * parsing stopped before reaching it.
     */
    private int retain_window_status;
    private String app_featured_status;              //精品推荐
    private String materialpro_status;
    private List<AdItem> mIncentiveAdList;                 //激励视频广告id集合
    private List<AdItem> mMainAdList;                   //主页广告id集合
    private List<AdItem> mExitAdList;                      //返回退出广告id集合
    private List<AdItem> mMaterialStoreAdList;            //Material store
    private List<AdItem> mMaterialListStoreAdList;             //Material list store 列表页
    private List<AdItem> mMaterialIncentiveStoreAdList;        //Material store 激励广告
    private List<AdItem> mStickerAdList;                 //Sticker select page
    private List<AdItem> mStudioAdList;                  //My studio
    private List<AdItem> appFeaturedSuportAdChannelsList;  //精品推荐
    private List<AdItem> mShareAdList;                     //分享
    private List<AdItem> mExportingAdList;                //导出广告
    /**
     * Filled from the JSON key exitapp_choose_status, whose spelling differs from the field name.
     */
    private int exitappChooseStatus;                      //退出广告交替状态
    /**
     * ad_open_time and ad_open_time_number are copied as ints from keys of the same name; nothing
     * in this class relates the two.
     */
    private int ad_open_time;
    private int ad_open_time_number;

    // 解析数据，解析出错时返回已解析的部分
    public static ShuffleAdResponse parseShuffleInfo(String info) {
        // Null or empty input returns null at once, before any JSON parsing. Text that is not a
        // JSON object also yields null, because adResponse is still null when the constructor
        // throws.
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        // Declared outside the try so the catch path can still return whatever was filled in
        // before an exception.
        ShuffleAdResponse adResponse = null;
        try {
            JSONObject shuffleObj = new JSONObject(info);
            // Created only after the text parses as a JSON object, so from here on the result is
            // never null, only possibly incomplete.
            adResponse = new ShuffleAdResponse();

            // Each list block follows the same steps: skip a missing key, read the array, build
            // one entry per element, and assign the list only after every element succeeded.
            // getJSONArray throws if the key holds something other than an array, such as JSON
            // null, which ends the whole parse.
            if (shuffleObj.has("incentivechannellist")) {
                JSONArray incentJSONArray = shuffleObj.getJSONArray("incentivechannellist");
                // An empty array leaves the field null rather than holding an empty list.
                if (incentJSONArray != null && incentJSONArray.length() > 0) {
                    List<AdItem> incentAdIds = new ArrayList<>();
                    for (int i = 0; i < incentJSONArray.length(); i++) {
                        AdItem adItem = new AdItem();
                        JSONObject adJSONObject = incentJSONArray.getJSONObject(i);
                        // getString throws when an element lacks ad_id or name, and getJSONObject
                        // throws when an element is not an object; the half-built list is then
                        // dropped because the setter below is never reached. Example: two elements
                        // where the second has no name leave the incentive list null and also skip
                        // every key after it.
                        String ad_id = adJSONObject.getString("ad_id");
                        String name = adJSONObject.getString("name");
                        adItem.setAd_id(ad_id);
                        adItem.setName(name);

                        incentAdIds.add(adItem);
                    }
                    // Assigned once, after the loop, so a reader never sees a partly filled
                    // incentive list.
                    adResponse.setIncentiveAdList(incentAdIds);
                }
            }

            // The key homeScreenSuportAdChannelsList fills mMainAdList through setmMainAdList; the
            // local name incentJSONArray is reused unchanged in every block.
            if (shuffleObj.has("homeScreenSuportAdChannelsList")) {
                JSONArray incentJSONArray = shuffleObj.getJSONArray("homeScreenSuportAdChannelsList");
                if (incentJSONArray != null && incentJSONArray.length() > 0) {
                    List<AdItem> homeAdIds = new ArrayList<>();
                    for (int i = 0; i < incentJSONArray.length(); i++) {
                        AdItem adItem = new AdItem();
                        JSONObject adJSONObject = incentJSONArray.getJSONObject(i);
                        String ad_id = adJSONObject.getString("ad_id");
                        String name = adJSONObject.getString("name");
                        adItem.setAd_id(ad_id);
                        adItem.setName(name);
                        homeAdIds.add(adItem);
                    }
                    adResponse.setmMainAdList(homeAdIds);
                }
            }


            // Because keys are read in this order, a malformed incentive or home list means this
            // exit list is never read, even if it is valid.
            if (shuffleObj.has("exitappchannellist")) {
                JSONArray incentJSONArray = shuffleObj.getJSONArray("exitappchannellist");
                if (incentJSONArray != null && incentJSONArray.length() > 0) {
                    List<AdItem> exitAdIds = new ArrayList<>();
                    for (int i = 0; i < incentJSONArray.length(); i++) {
                        AdItem adItem = new AdItem();
                        JSONObject adJSONObject = incentJSONArray.getJSONObject(i);
                        String ad_id = adJSONObject.getString("ad_id");
                        String name = adJSONObject.getString("name");
                        adItem.setAd_id(ad_id);
                        adItem.setName(name);
                        exitAdIds.add(adItem);
                    }
                    adResponse.setExitAdList(exitAdIds);
                }
            }

            // The three material keys fill three separate lists: materialchannellist the store
            // list, materiallistchannellist the list-page list, and materialincentivechannellist
            // the incentive store list.
            if (shuffleObj.has("materialchannellist")) {
                JSONArray incentJSONArray = shuffleObj.getJSONArray("materialchannellist");
                if (incentJSONArray != null && incentJSONArray.length() > 0) {
                    List<AdItem> storeAdIds = new ArrayList<>();
                    for (int i = 0; i < incentJSONArray.length(); i++) {
                        AdItem adItem = new AdItem();
                        JSONObject adJSONObject = incentJSONArray.getJSONObject(i);
                        String ad_id = adJSONObject.getString("ad_id");
                        String name = adJSONObject.getString("name");
                        adItem.setAd_id(ad_id);
                        adItem.setName(name);
                        storeAdIds.add(adItem);
                    }
                    adResponse.setMaterialStoreAdList(storeAdIds);
                }
            }

            if (shuffleObj.has("materiallistchannellist")) {
                JSONArray incentJSONArray = shuffleObj.getJSONArray("materiallistchannellist");
                if (incentJSONArray != null && incentJSONArray.length() > 0) {
                    List<AdItem> listStoreAdIds = new ArrayList<>();
                    for (int i = 0; i < incentJSONArray.length(); i++) {
                        AdItem adItem = new AdItem();
                        JSONObject adJSONObject = incentJSONArray.getJSONObject(i);
                        String ad_id = adJSONObject.getString("ad_id");
                        String name = adJSONObject.getString("name");
                        adItem.setAd_id(ad_id);
                        adItem.setName(name);
                        listStoreAdIds.add(adItem);
                    }
                    adResponse.setMaterialListStoreAdList(listStoreAdIds);
                }
            }

            if (shuffleObj.has("materialincentivechannellist")) {
                JSONArray incentJSONArray = shuffleObj.getJSONArray("materialincentivechannellist");
                if (incentJSONArray != null && incentJSONArray.length() > 0) {
                    List<AdItem> materialIncentiveStoreAdList = new ArrayList<>();
                    for (int i = 0; i < incentJSONArray.length(); i++) {
                        AdItem adItem = new AdItem();
                        JSONObject adJSONObject = incentJSONArray.getJSONObject(i);
                        String ad_id = adJSONObject.getString("ad_id");
                        String name = adJSONObject.getString("name");
                        adItem.setAd_id(ad_id);
                        adItem.setName(name);
                        materialIncentiveStoreAdList.add(adItem);
                    }
                    adResponse.setMaterialIncentiveStoreAdList(materialIncentiveStoreAdList);
                }
            }

            // stickerselectchannellist feeds mStickerAdList; as in every block, duplicate ad_id
            // values are kept as separate entries, in array order.
            if (shuffleObj.has("stickerselectchannellist")) {
                JSONArray incentJSONArray = shuffleObj.getJSONArray("stickerselectchannellist");
                if (incentJSONArray != null && incentJSONArray.length() > 0) {
                    List<AdItem> stickerAdList = new ArrayList<>();
                    for (int i = 0; i < incentJSONArray.length(); i++) {
                        AdItem adItem = new AdItem();
                        JSONObject adJSONObject = incentJSONArray.getJSONObject(i);
                        String ad_id = adJSONObject.getString("ad_id");
                        String name = adJSONObject.getString("name");
                        adItem.setAd_id(ad_id);
                        adItem.setName(name);
                        stickerAdList.add(adItem);
                    }
                    adResponse.setStickerAdList(stickerAdList);
                }
            }

            // mystudiochannellist feeds mStudioAdList; index i of the JSON array becomes index i
            // of the list.
            if (shuffleObj.has("mystudiochannellist")) {
                JSONArray incentJSONArray = shuffleObj.getJSONArray("mystudiochannellist");
                if (incentJSONArray != null && incentJSONArray.length() > 0) {
                    List<AdItem> studioAdList = new ArrayList<>();
                    for (int i = 0; i < incentJSONArray.length(); i++) {
                        AdItem adItem = new AdItem();
                        JSONObject adJSONObject = incentJSONArray.getJSONObject(i);
                        String ad_id = adJSONObject.getString("ad_id");
                        String name = adJSONObject.getString("name");
                        adItem.setAd_id(ad_id);
                        adItem.setName(name);
                        studioAdList.add(adItem);
                    }
                    adResponse.setStudioAdList(studioAdList);
                }
            }

            // Here the JSON key and the field share the name appFeaturedSuportAdChannelsList,
            // unlike most other lists.
            if (shuffleObj.has("appFeaturedSuportAdChannelsList")) {
                JSONArray incentJSONArray = shuffleObj.getJSONArray("appFeaturedSuportAdChannelsList");
                if (incentJSONArray != null && incentJSONArray.length() > 0) {
                    List<AdItem> appFeaturedSuportAdChannelsList = new ArrayList<>();
                    for (int i = 0; i < incentJSONArray.length(); i++) {
                        AdItem adItem = new AdItem();
                        JSONObject adJSONObject = incentJSONArray.getJSONObject(i);
                        String ad_id = adJSONObject.getString("ad_id");
                        String name = adJSONObject.getString("name");
                        adItem.setAd_id(ad_id);
                        adItem.setName(name);
                        appFeaturedSuportAdChannelsList.add(adItem);
                    }
                    adResponse.setAppFeaturedSuportAdChannelsList(appFeaturedSuportAdChannelsList);
                }
            }

            // sharechannellist feeds mShareAdList; a later setShareAdList call replaces this list
            // wholesale.
            if (shuffleObj.has("sharechannellist")) {
                JSONArray incentJSONArray = shuffleObj.getJSONArray("sharechannellist");
                if (incentJSONArray != null && incentJSONArray.length() > 0) {
                    List<AdItem> shareAdList = new ArrayList<>();
                    for (int i = 0; i < incentJSONArray.length(); i++) {
                        AdItem adItem = new AdItem();
                        JSONObject adJSONObject = incentJSONArray.getJSONObject(i);
                        String ad_id = adJSONObject.getString("ad_id");
                        String name = adJSONObject.getString("name");
                        adItem.setAd_id(ad_id);
                        adItem.setName(name);
                        shareAdList.add(adItem);
                    }
                    adResponse.setShareAdList(shareAdList);
                }
            }

            // exportingSuportAdChannelsList is the last list read, so any exception up to this
            // point means it stays null.
            if (shuffleObj.has("exportingSuportAdChannelsList")) {
                JSONArray incentJSONArray = shuffleObj.getJSONArray("exportingSuportAdChannelsList");
                if (incentJSONArray != null && incentJSONArray.length() > 0) {
                    List<AdItem> exportingAdList = new ArrayList<>();
                    for (int i = 0; i < incentJSONArray.length(); i++) {
                        AdItem adItem = new AdItem();
                        JSONObject adJSONObject = incentJSONArray.getJSONObject(i);
                        String ad_id = adJSONObject.getString("ad_id");
                        String name = adJSONObject.getString("name");
                        adItem.setAd_id(ad_id);
                        adItem.setName(name);
                        exportingAdList.add(adItem);
                    }
                    adResponse.setmExportingAdList(exportingAdList);
                }
            }

            // The scalar keys are read only after all lists, so a bad list entry earlier also
            // leaves both status strings null and the four ints at 0.
            if (shuffleObj.has("app_featured_status")) {
                String appFeaturedStatus = shuffleObj.getString("app_featured_status");
                adResponse.setApp_featured_status(appFeaturedStatus);
            }

            if (shuffleObj.has("materialpro_status")) {
                String materialpro_status = shuffleObj.getString("materialpro_status");
                adResponse.setMaterialpro_status(materialpro_status);
            }

            // getInt throws when the value cannot be read as a number, which ends parsing before
            // retain_window_status and the two ad_open_time values.
            if (shuffleObj.has("exitapp_choose_status")) {
                int exitapp_choose_status = shuffleObj.getInt("exitapp_choose_status");
                adResponse.setExitappChooseStatus(exitapp_choose_status);
            }

            if (shuffleObj.has("retain_window_status")) {
                int retain_window_status = shuffleObj.getInt("retain_window_status");
                adResponse.setRetain_window_status(retain_window_status);
            }

            if (shuffleObj.has("ad_open_time")) {
                int ad_open_time = shuffleObj.getInt("ad_open_time");
                adResponse.setAd_open_time(ad_open_time);
            }

            if (shuffleObj.has("ad_open_time_number")) {
                int ad_open_time_number = shuffleObj.getInt("ad_open_time_number");
                adResponse.setAd_open_time_number(ad_open_time_number);
            }

            // Normal path: every present key was read without error.
            return adResponse;
        } catch (Exception e) {
            // The exception is only printed. Callers get no signal besides missing values, so they
            // cannot tell a partial result from a response that simply lacked those keys.
            e.printStackTrace();
        }
        // Reached only after an exception: null if the text never parsed as a JSON object,
        // otherwise the partly filled object.
        return adResponse;
    }

    public int getExitappChooseStatus() {
        return exitappChooseStatus;
    }

    /**
     * Fed from exitapp_choose_status; any int is accepted, with no range check.
     */
    public void setExitappChooseStatus(int exitappChooseStatus) {
        this.exitappChooseStatus = exitappChooseStatus;
    }

    public int getAd_open_time() {
        return ad_open_time;
    }

    public void setAd_open_time(int ad_open_time) {
        this.ad_open_time = ad_open_time;
    }

    public int getAd_open_time_number() {
        return ad_open_time_number;
    }

    public void setAd_open_time_number(int ad_open_time_number) {
        this.ad_open_time_number = ad_open_time_number;
    }

    /**
     * Null when homeScreenSuportAdChannelsList was absent, empty or never reached; the stored list
     * is returned without copying.
     */
    public List<AdItem> getmMainAdList() {
        return mMainAdList;
    }

    public void setmMainAdList(List<AdItem> mMainAdList) {
        this.mMainAdList = mMainAdList;
    }

    /**
     * Returns the list built from incentivechannellist, or null under the same conditions as the
     * other lists.
     */
    public List<AdItem> getIncentiveAdList() {
        return mIncentiveAdList;
    }

    public void setIncentiveAdList(List<AdItem> incentiveAdList) {
        mIncentiveAdList = incentiveAdList;
    }

    public List<AdItem> getExitAdList() {
        return mExitAdList;
    }

    public void setExitAdList(List<AdItem> exitAdList) {
        this.mExitAdList = exitAdList;
    }

    public List<AdItem> getMaterialStoreAdList() {
        return mMaterialStoreAdList;
    }

    /**
     * Setters store the given reference as is, including null, and so may replace a parsed list
     * after parseShuffleInfo returns.
     */
    public void setMaterialStoreAdList(List<AdItem> materialStoreAdList) {
        this.mMaterialStoreAdList = materialStoreAdList;
    }

    public List<AdItem> getMaterialListStoreAdList() {
        return mMaterialListStoreAdList;
    }

    public void setMaterialListStoreAdList(List<AdItem> materialListStoreAdList) {
        this.mMaterialListStoreAdList = materialListStoreAdList;
    }

    public List<AdItem> getMaterialIncentiveStoreAdList() {
        return mMaterialIncentiveStoreAdList;
    }

    public void setMaterialIncentiveStoreAdList(List<AdItem> materialIncentiveStoreAdList) {
        this.mMaterialIncentiveStoreAdList = materialIncentiveStoreAdList;
    }

    public List<AdItem> getStickerAdList() {
        return mStickerAdList;
    }

    public void setStickerAdList(List<AdItem> stickerAdList) {
        this.mStickerAdList = stickerAdList;
    }

    public List<AdItem> getStudioAdList() {
        return mStudioAdList;
    }

    public void setStudioAdList(List<AdItem> studioAdList) {
        this.mStudioAdList = studioAdList;
    }

    /**
     * materialpro_status and app_featured_status are kept as strings exactly as read; the class
     * does not convert them to flags.
     */
    public String getMaterialpro_status() {
        return materialpro_status;
    }

    public void setMaterialpro_status(String materialpro_status) {
        this.materialpro_status = materialpro_status;
    }

    /**
     * Reads 0 both when retain_window_status was sent as 0 and when it was missing, so the two
     * cases look the same.
     */
    public int getRetain_window_status() {
        return retain_window_status;
    }

    public void setRetain_window_status(int retain_window_status) {
        this.retain_window_status = retain_window_status;
    }

    public String getApp_featured_status() {
        return app_featured_status;
    }

    public void setApp_featured_status(String app_featured_status) {
        this.app_featured_status = app_featured_status;
    }

    public List<AdItem> getAppFeaturedSuportAdChannelsList() {
        return appFeaturedSuportAdChannelsList;
    }

    public void setAppFeaturedSuportAdChannelsList(List<AdItem> appFeaturedSuportAdChannelsList) {
        this.appFeaturedSuportAdChannelsList = appFeaturedSuportAdChannelsList;
    }

    public List<AdItem> getShareAdList() {
        return mShareAdList;
    }

    public void setShareAdList(List<AdItem> shareAdList) {
        this.mShareAdList = shareAdList;
    }

    /**
     * The getter and setter keep the m prefix in their names, unlike most sibling list accessors.
     */
    public List<AdItem> getmExportingAdList() {
        return mExportingAdList;
    }

    public void setmExportingAdList(List<AdItem> mExportingAdList) {
        this.mExportingAdList = mExportingAdList;
    }
}
