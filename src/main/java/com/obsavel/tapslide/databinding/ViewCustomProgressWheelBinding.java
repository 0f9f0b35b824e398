/*
 * Holds the root RelativeLayout of a layout and returns it from the ViewBinding getRoot method.
 */
package com.obsavel.tapslide.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewCustomProgressWheelBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
