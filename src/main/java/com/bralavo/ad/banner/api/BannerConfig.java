/*
 * Carries the banner's style settings: two switches and five resource ids, made Parcelable so they
 * can be written to and rebuilt from a Parcel. BannerAdView reads it on each bind. It resolves the
 * color fields with getColor, applies the background with setBackgroundResource and compares the
 * switches with AdConstants.SWITCH_OFF.
 */
package com.bralavo.ad.banner.api;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerConfig implements Parcelable {
    /**
     * When this equals AdConstants.SWITCH_OFF, BannerAdView hides the ad-choice icon.
     */
    private int adChoiceSwitch;
    /**
     * A color resource id, not an ARGB value; BannerAdView passes it to getColor, as it does the
     * other three color fields.
     */
    private int appNameColor;
    private int appDescColor;
    private int buttonBgColor;
    private int buttonTextColor;
    /**
     * When this equals AdConstants.SWITCH_OFF, BannerAdView hides the close button.
     */
    private int closeButtonSwitch;
    private int mainBackgroundRes;

    public int getAdChoiceSwitch() {
        return adChoiceSwitch;
    }

    public void setAdChoiceSwitch(int adChoiceSwitch) {
        this.adChoiceSwitch = adChoiceSwitch;
    }

    public int getAppNameColor() {
        return appNameColor;
    }

    public void setAppNameColor(int appNameColor) {
        this.appNameColor = appNameColor;
    }

    public int getAppDescColor() {
        return appDescColor;
    }

    public void setAppDescColor(int appDescColor) {
        this.appDescColor = appDescColor;
    }

    public int getButtonBgColor() {
        return buttonBgColor;
    }

    public void setButtonBgColor(int buttonBgColor) {
        this.buttonBgColor = buttonBgColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public int getCloseButtonSwitch() {
        return closeButtonSwitch;
    }

    public void setCloseButtonSwitch(int closeButtonSwitch) {
        this.closeButtonSwitch = closeButtonSwitch;
    }

    public int getMainBackgroundRes() {
        return mainBackgroundRes;
    }

    public void setMainBackgroundRes(int mainBackgroundRes) {
        this.mainBackgroundRes = mainBackgroundRes;
    }

    public static final Creator<BannerConfig> CREATOR = new Creator<BannerConfig>() {

        @Override
        public BannerConfig[] newArray(int size) {
            return new BannerConfig[size];
        }

        @Override
        public BannerConfig createFromParcel(Parcel source) {
            BannerConfig config = new BannerConfig();
            config.adChoiceSwitch = source.readInt();
            config.appNameColor = source.readInt();
            config.appDescColor = source.readInt();
            config.buttonBgColor = source.readInt();
            config.buttonTextColor = source.readInt();
            config.closeButtonSwitch = source.readInt();
            config.mainBackgroundRes = source.readInt();
            return config;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adChoiceSwitch);
        dest.writeInt(appNameColor);
        dest.writeInt(appDescColor);
        dest.writeInt(buttonBgColor);
        dest.writeInt(buttonTextColor);
        dest.writeInt(closeButtonSwitch);
        dest.writeInt(mainBackgroundRes);
    }
}
