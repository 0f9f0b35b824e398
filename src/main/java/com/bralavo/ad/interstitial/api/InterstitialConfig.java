/*
 * Holds six integer display settings for an interstitial ad and lets them travel between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR reads
 * them back in that same order through the setters. A new field must therefore be added at the
 * same position in both places.
 */
package com.bralavo.ad.interstitial.api;

import android.os.Parcel;
import android.os.Parcelable;

public class InterstitialConfig implements Parcelable {
	
	private int adChoiceSwitch;
	private int appNameColor;
	private int appDescColor;
	private int buttonBgColor;
	private int buttonTextColor;
	private int mainBackgroundRes;
	

	/**
	  * get getAdChoiceSwitch	
	  */
	public int getAdChoiceSwitch() {
		return adChoiceSwitch;
	}
	/**
	 * set setAdChoiceSwitch
	 */
	public void setAdChoiceSwitch(int adChoiceSwitch) {
		this.adChoiceSwitch = adChoiceSwitch;
	}
	
	/**
	 * get getAppNameColor
	 */
	public int getAppNameColor() {
		return appNameColor;
	}
	
	/**
	 * set setAppNameColor
	 */
	public void setAppNameColor(int appNameColor) {
		this.appNameColor = appNameColor;
	}
	
	/**
	 * get getAppDescColor
	 */
	public int getAppDescColor() {
		return appDescColor;
	}

	/**
	 * set setAppDescColor
	 */
	public void setAppDescColor(int appDescColor) {
		this.appDescColor = appDescColor;
	}

	/**
	 * get getButtonBgColor
	 */
	public int getButtonBgColor() {
		return buttonBgColor;
	}

	/**
	 * set setButtonBgColor
	 */
	public void setButtonBgColor(int buttonBgColor) {
		this.buttonBgColor = buttonBgColor;
	}

	/**
	 * get getButtonTextColor
	 */
	public int getButtonTextColor() {
		return buttonTextColor;
	}

	/**
	 * set setButtonTextColor
	 */
	public void setButtonTextColor(int buttonTextColor) {
		this.buttonTextColor = buttonTextColor;
	}

	/**
	 * get getMainBackgroundRes
	 */
	public int getMainBackgroundRes() {
		return mainBackgroundRes;
	}

	/**
	 * set setMainBackgroundRes
	 */
	public void setMainBackgroundRes(int mainBackgroundRes) {
		this.mainBackgroundRes = mainBackgroundRes;
	}

	@Override
	public int describeContents() {
		// Zero because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout; since all six values are ints and nothing checks them,
		// swapping two writes would silently swap those settings on the reading side.
		dest.writeInt(adChoiceSwitch);
		dest.writeInt(appNameColor);
		dest.writeInt(appDescColor);
		dest.writeInt(buttonBgColor);
		dest.writeInt(buttonTextColor);
		dest.writeInt(mainBackgroundRes);
	}
	
	public static final Creator<InterstitialConfig> CREATOR = new Creator<InterstitialConfig>() {
		
		@Override
		public InterstitialConfig[] newArray(int size) {
			// Called by the framework when unparcelling arrays; the elements start out null.
			return new InterstitialConfig[size];
		}
		
		@Override
		public InterstitialConfig createFromParcel(Parcel source) {
			// Starts from the default constructor, so every field is 0 until the six reads below
			// overwrite it in write order.
			InterstitialConfig config = new InterstitialConfig();
			
			config.setAdChoiceSwitch(source.readInt());
			config.setAppNameColor(source.readInt());
			config.setAppDescColor(source.readInt());
			config.setButtonBgColor(source.readInt());
			config.setButtonTextColor(source.readInt());
			config.setMainBackgroundRes(source.readInt());
			
			return config;
		}
	};
	
}
