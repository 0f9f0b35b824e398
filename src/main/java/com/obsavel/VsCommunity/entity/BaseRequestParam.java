/*
 * Common parameter bean for community requests: it carries action, request, external id and type
 * values that callers set, plus the app version. The app version is taken from the running
 * application when the object is constructed.
 */
package com.obsavel.VsCommunity.entity;

import app.common.DeviceUtil2;
import com.obsavel.videoeditor.VideoEditorApplication;

public class BaseRequestParam {
	private String externalId;
	private String appVersion;
	private String actionId;
	private String requestId;
	private int param_type;

	public BaseRequestParam() {
		// Reads VideoEditorApplication.getInstance() at construction, so the application must
		// exist before any request parameter is built. setAppVersion can replace the value
		// afterwards.
		appVersion = DeviceUtil2.getVersionName(VideoEditorApplication.getInstance());
	}

	public String getActionId() {
		return actionId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * getExternal and setExternal read and write the field externalId.
	 */
	public String getExternal() {
		return externalId;
	}

	public int getParam_type() {
		return param_type;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setExternal(String external) {
		this.externalId = external;
	}

	public void setParam_type(int param_type) {
		this.param_type = param_type;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

}
