/*
 * Describes one queued request: its action id, its parameter object and an int saying how the
 * parameters are sent. getDataToString turns the parameter object into the JSON body.
 */
package com.obsavel.VsCommunity.entity;

import com.google.gson.Gson;

/**
 * One queued community request: its action, its parameters and how they are sent.
 */
public class VsCommunityRequestParam {
	private String actionID;
	private BaseRequestParam data;
	private int param_type;

	public String getActionID() {
		return actionID;
	}

	public void setActionID(String actionID) {
		this.actionID = actionID;
	}

	public BaseRequestParam getData() {
		return data;
	}

	public void setData(BaseRequestParam data) {
		this.data = data;
	}

	public int getParam_type() {
		return param_type;
	}

	public void setParam_type(int param_type) {
		this.param_type = param_type;
	}

	/** The parameters as the JSON body of the request. */
	public String getDataToString() {
		// Makes a fresh Gson on each call; null data gives the text null.
		return new Gson().toJson(data);
	}
}
