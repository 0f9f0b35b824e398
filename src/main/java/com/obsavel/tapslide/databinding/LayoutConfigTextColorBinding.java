/*
 * Holds the root LinearLayout of a layout and hands it out through the ViewBinding getRoot method.
 */
package com.obsavel.tapslide.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class LayoutConfigTextColorBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
