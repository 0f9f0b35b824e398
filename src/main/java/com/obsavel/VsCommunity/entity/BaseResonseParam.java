/*
 * Bean for the action id, return code and message that each reply carries. retCode is kept as a
 * String, unlike the int code VSApiInterFace passes, so compare it as text.
 */
package com.obsavel.VsCommunity.entity;

/**
 * Common fields of every community server reply.
 */
public class BaseResonseParam {
	private String actionId;
	private String retCode;
	private String retMsg;

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}
}
