/*
 * Holder class; only its nested listener interface carries any meaning.
 */
package com.obsavel.VsCommunity.Api;

/**
 * Callbacks of an asynchronous community request.
 */
public class VSAsyncRequestEntity {

	/** Gets the raw reply; an empty string when the request failed. */
	public interface ResponseListener {
		void ResponseCallBack(String responseResult);
	}
}
