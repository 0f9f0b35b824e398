/*
 * Request parameters that add a start id and an int isGoogleplay value to what BaseRequestParam
 * holds, with plain accessors only.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

public class AppInfoRequestParam extends BaseRequestParam {

	private int startId;
	private int isGoogleplay;
	
	public int getIsGoogleplay() {
		return isGoogleplay;
	}
	public int getStartId() {
		return startId;
	}
	
	public void setIsGoogleplay(int isGoogleplay) {
		this.isGoogleplay = isGoogleplay;
	}
	public void setStartId(int startId) {
		this.startId = startId;
	}
	
	
}
