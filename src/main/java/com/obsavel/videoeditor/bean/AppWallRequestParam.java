/*
 * Request parameters that add an int isGoogleplay value and a suportedChannels string to what
 * BaseRequestParam holds, with plain accessors only.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

public class AppWallRequestParam extends BaseRequestParam {

	private int isGoogleplay;
	private String suportedChannels;
	
	public int getIsGoogleplay() {
		return isGoogleplay;
	}
	public String getSuportedChannels() {
		return suportedChannels;
	}
	
	public void setIsGoogleplay(int isGoogleplay) {
		this.isGoogleplay = isGoogleplay;
	}
	public void setSuportedChannels(String suportedChannels) {
		this.suportedChannels = suportedChannels;
	}
	
	
}
