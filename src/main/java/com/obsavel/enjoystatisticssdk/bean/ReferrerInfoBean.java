/*
 * Keeps the app's install-referrer data as one process-wide instance. On first access it is
 * restored from JSON stored under "get_install_referrer", or created empty. setReferrerUrl splits
 * the raw referrer query into alternating key and value tokens. Each UTM getter returns its
 * explicitly set field when that is non-empty, and otherwise looks up the matching query parameter
 * through getValueByKey. toString serializes with JsonUtils, the same helper getInstance parses
 * with.
 */
package com.obsavel.enjoystatisticssdk.bean;

import android.text.TextUtils;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;

import sdk.stats.JsonUtils;
import sdk.stats.StatsStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ReferrerInfoBean {

    private String utmCampaign ;
    private String utmTerm ;
    private String utmMedium ;
    private String utmAndi ;
    private String utmSource ;
    private String utmContent ;
    private boolean instantExperienceLaunched ;

    /**
     * Flat tokens from splitting referrerUrl on '&' and '='. Even indexes are keys and odd indexes
     * are their values, so the pairing holds only while every parameter has exactly one '='.
     */
    private String[] keyValues;
    static  private  ReferrerInfoBean instance;
    private String referrerUrl;
    private long appInstallTime;
    private long referrerClickTime;



    private ReferrerInfoBean() {
    }

    /**
     * Double-checked lazy creation, locked on the EnjoyStaInternal class object rather than this
     * class. When the store is absent, holds no saved JSON, or fromJson yields null, a blank
     * instance is used instead, so callers never get null.
     */
    public static  ReferrerInfoBean getInstance(){
        if (instance == null) {
            synchronized (EnjoyStaInternal.class) {
                if (instance == null) {
                    String stringExtra = StatsStorage.kvStore == null ? "" : StatsStorage.kvStore.decodeString("get_install_referrer", "");
                    if (!TextUtils.isEmpty(stringExtra)) {
                        instance = (ReferrerInfoBean) JsonUtils.fromJson(stringExtra, ReferrerInfoBean.class);
                    }
                    if (instance == null) {
                        instance = new ReferrerInfoBean();
                    }
                }
            }
        }
        return instance;
    }

    public long getAppInstallTime() {
        return appInstallTime;
    }

    public String[] getKeyValues() {
        return keyValues;
    }

    public long getReferrerClickTime() {
        return referrerClickTime;
    }

    public String getReferrerUrl() {
        return referrerUrl;
    }

    /**
     * The explicit field wins when non-empty; otherwise the value comes from the referrer query
     * under "anid". The other UTM getters follow the same pattern with their utm_ keys and give ""
     * when neither source has a value.
     */
    public String getUtmAndi() {
        if(!TextUtils.isEmpty(utmAndi)){
            return utmAndi;
        }
        return getValueByKey("anid");
    }

    public String getUtmCampaign() {
        if(!TextUtils.isEmpty(utmCampaign)){
            return utmCampaign;
        }
        return getValueByKey("utm_campaign");
    }

    public String getUtmContent() {
        if(!TextUtils.isEmpty(utmContent)){
        return utmContent;
    }
        return getValueByKey("utm_content");
    }

    public String getUtmMedium() {
        if(!TextUtils.isEmpty(utmMedium)) {
            return utmMedium;
        }
        return getValueByKey("utm_medium");
    }

    public String getUtmSource() {
        if(!TextUtils.isEmpty(utmSource)) {
            return utmSource;
        }
        return getValueByKey("utm_source");
    }

    public String getUtmTerm() {
        if(!TextUtils.isEmpty(utmTerm)) {
            return utmTerm;
        }
        return getValueByKey("utm_term");
    }

    /**
     * Scans the even positions, URL-decoding each key before comparing it and decoding the matched
     * value. Example: ["utm_source","a%20b","utm_medium","cpc"] with key "utm_source" matches at
     * i=0 and returns "a b". A key in the last slot has no value and yields "". Empty input, an
     * absent key, or a malformed percent escape (URLDecoder throws IllegalArgumentException) all
     * give "".
     */
    public String getValueByKey( String key) {
        if (keyValues == null ||keyValues.length == 0) {
            return "";
        }
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            // keyValues alternates key, value, key, value...
            for (int i = 0; i < keyValues.length; i += 2) {
                if (key.equals(URLDecoder.decode(keyValues[i], "UTF-8"))) {
                    int valueIndex = i + 1;
                    return valueIndex < keyValues.length ? URLDecoder.decode(keyValues[valueIndex], "UTF-8") : "";
                }
            }
            return "";
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean isInstantExperienceLaunched() {
        return instantExperienceLaunched;
    }

    public void setAppInstallTime(long appInstallTime) {
        this.appInstallTime = appInstallTime;
    }

    public  void setInstantExperienceLaunched(boolean instantExperienceLaunched) {
        this.instantExperienceLaunched = instantExperienceLaunched;
    }

    public void setKeyValues(String[] keyValues) {
        this.keyValues = keyValues;
    }

    public void setReferrerClickTime(long referrerClickTime) {
        this.referrerClickTime = referrerClickTime;
    }

    /**
     * referrerUrl must not be null because it is split right away, and the split overwrites
     * anything set through setKeyValues. String.split drops trailing empty tokens, so "a=1&b="
     * gives ["a","1","b"] and looking up "b" returns "".
     */
    public void setReferrerUrl(String referrerUrl) {
        this.referrerUrl = referrerUrl;
        this.keyValues= referrerUrl.split("&|=");
    }

    public void setUtmAndi(String utmAndi) {
        this.utmAndi = utmAndi;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public  void setUtmContent(String utmContent) {
        this.utmContent = utmContent;
    }

    public void setUtmMedium(String utmMedium) {
        this.utmMedium = utmMedium;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public void setUtmTerm(String utmTerm) {
        this.utmTerm = utmTerm;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
