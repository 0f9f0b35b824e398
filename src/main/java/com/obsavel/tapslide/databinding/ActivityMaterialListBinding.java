/*
 * Implements ViewBinding for a layout whose root is a LinearLayout, exposed only through getRoot.
 */
package com.obsavel.tapslide.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityMaterialListBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
