/*
 * One callback per finished request, told apart by its action id.
 */
package com.obsavel.VsCommunity.Api;

/**
 * Receives the result of a community request: its action, return code and reply body.
 */
public interface VSApiInterFace {
	void VideoShowActionApiCallBake(String actionId, int retCode, String msg);
}
