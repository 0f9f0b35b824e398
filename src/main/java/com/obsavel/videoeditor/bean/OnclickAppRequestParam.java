/*
 * Adds a plat string and an app id to BaseRequestParam; appId reads 0 and plat null until their
 * setters run.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

public class OnclickAppRequestParam extends BaseRequestParam{
    private String plat;
    private int appId;

    public int getAppId() {
        return appId;
    }

    public String getPlat() {
        return plat;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }
}
