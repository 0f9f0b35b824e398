// Stand-in for play-services-ads (not served): which adapter served an ad.
package com.google.android.gms.ads;

public interface ResponseInfo {
    String getMediationAdapterClassName();
}
