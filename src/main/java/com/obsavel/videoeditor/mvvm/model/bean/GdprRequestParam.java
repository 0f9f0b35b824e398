/*
 * Request parameters that add a package name, an app version name and a language to the fields
 * inherited from BaseRequestParam.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * GDPR 请求参数实体。
 */
public class GdprRequestParam extends BaseRequestParam {

    /**
     * These are plain values with no validation; each setter stores what it receives.
     */
    private String pkgName;
    /**
     * 版本名称。
     */
    private String appVerName;
    /**
     * 语言
     */
    private String lang;

    public String getAppVerName() {
        return appVerName;
    }

    public String getLang() {
        return lang;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
