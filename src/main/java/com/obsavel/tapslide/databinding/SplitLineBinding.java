/*
 * Holds a layout whose root is a plain View and returns it.
 */
package com.obsavel.tapslide.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class SplitLineBinding implements ViewBinding {
  private View rootView;

  @Override
  public View getRoot() {
    return rootView;
  }
}
