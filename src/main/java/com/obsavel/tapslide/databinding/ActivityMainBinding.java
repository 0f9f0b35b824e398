/*
 * Implements ViewBinding for a layout rooted in a FrameLayout, reachable only through getRoot.
 */
package com.obsavel.tapslide.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityMainBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
