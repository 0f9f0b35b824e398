/*
 * Exposes the root LinearLayout of an item layout via getRoot; no child views are bound.
 */
package com.obsavel.tapslide.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemMySelfAdBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
