/*
 * Two fixed tag strings a listener compares to tell a passed address check from a failed one.
 */
package com.obsavel.VsCommunity.Api;

/**
 * Results that VsCommunityCheckVideoPlayUrl hands its listener for an Instagram play address.
 */
public class VSCommunityConfig {
	public static final String CheckInstagramVideoPlayUrlOKTag = "CheckInstagramVideoPlayUrlOK";
	public static final String CheckInstagramVideoPlayUrlErrorTag = "CheckInstagramVideoPlayUrlError";
}
