/*
 * Keeps a layout whose root is a ProgressBar and returns that bar from getRoot.
 */
package com.obsavel.tapslide.databinding;

import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;

public final class ViewProgressBinding implements ViewBinding {
  private ProgressBar rootView;

  @Override
  public ProgressBar getRoot() {
    return rootView;
  }
}
