/*
 * Hands out the NativeAdView that roots an item layout through getRoot; no child views are bound
 * here.
 */
package com.obsavel.tapslide.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.ads.nativead.NativeAdView;

public final class ItemAdsAdmobMystuidoBinding implements ViewBinding {
  private NativeAdView rootView;

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }
}
