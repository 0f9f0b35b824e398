/*
 * Plain bean with no logic or checks: both fields start null and change only through their
 * setters, so readers must allow for null.
 */
package com.obsavel.videoeditor.ads;

/**
 * One ad platform in a placement's rotation: its name (an AdConfig key) and its ad unit id.
 */
public class AdItem {
    private String name;
    private String ad_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }
}
