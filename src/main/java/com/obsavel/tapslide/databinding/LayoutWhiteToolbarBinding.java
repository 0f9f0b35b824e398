/*
 * Keeps a layout whose root is an AppBarLayout and returns it, typed as such, from getRoot.
 */
package com.obsavel.tapslide.databinding;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

public final class LayoutWhiteToolbarBinding implements ViewBinding {
  private AppBarLayout rootView;

  @Override
  public AppBarLayout getRoot() {
    return rootView;
  }
}
