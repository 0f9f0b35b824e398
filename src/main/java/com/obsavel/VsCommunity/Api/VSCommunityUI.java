/*
 * Single progress callback taking the number of reply bytes received.
 */
package com.obsavel.VsCommunity.Api;

/**
 * Told how many bytes of a reply arrived, to show progress.
 */
public interface VSCommunityUI {
	void OnVideoShowUpdateUI(int len);
}
