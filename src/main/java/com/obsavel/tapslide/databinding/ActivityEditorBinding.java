/*
 * Implements ViewBinding for a layout whose root is a RelativeLayout, exposed only through
 * getRoot.
 */
package com.obsavel.tapslide.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityEditorBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
