/*
 * Holds a layout whose root is a FrameLayout and returns it from getRoot.
 */
package com.obsavel.tapslide.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class PlayerVideoBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
