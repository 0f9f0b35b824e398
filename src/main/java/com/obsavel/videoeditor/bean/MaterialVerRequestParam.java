/*
 * Holds request values in private fields that callers fill through setters and read back through
 * getters, alongside whatever BaseRequestParam carries. Each field has exactly one getter and one
 * setter, and none of them checks or changes the value. Note that versionCode is kept as a String,
 * not a number.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

public class MaterialVerRequestParam extends BaseRequestParam {

    private String pkgName;
    private String versionCode;
    private String versionName;
    private String lang;
    private String osType;
    /**
     * Stays 0 until setStartId runs, because int fields default to zero, while the String fields
     * stay null until set.
     */
    private int startId;
    private String materialType;

    public String getLang() {
        return lang;
    }

    public String getMaterialType() {
        return materialType;
    }

    public String getOsType() {
        return osType;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getStartId() {
        return startId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setLang( String lang ) {
        this.lang = lang;
    }

    public void setMaterialType( String materialType ) {
        this.materialType = materialType;
    }

    public void setOsType( String osType ) {
        this.osType = osType;
    }

    public void setPkgName( String pkgName ) {
        this.pkgName = pkgName;
    }

    /**
     * Any int is stored as given, negative values included, since nothing here checks the range.
     */
    public void setStartId( int startId ) {
        this.startId = startId;
    }

    public void setVersionCode( String versionCode ) {
        this.versionCode = versionCode;
    }

    public void setVersionName( String versionName ) {
        this.versionName = versionName;
    }


}
