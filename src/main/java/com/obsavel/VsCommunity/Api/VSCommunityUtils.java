package com.obsavel.VsCommunity.Api;

import java.util.UUID;

/**
 * Helpers of the community requests.
 */
public final class VSCommunityUtils {

    private VSCommunityUtils() {
    }

    /** A new id for each request, sent as its requestId/logId. */
    public static String getRequestID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
