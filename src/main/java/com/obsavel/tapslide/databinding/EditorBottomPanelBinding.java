/*
 * Hands out the root RelativeLayout of a layout through getRoot; there are no child fields or bind
 * method.
 */
package com.obsavel.tapslide.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class EditorBottomPanelBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
