/*
 * Returns the RobotoBoldTextView that roots an item layout from getRoot; no child view fields or
 * bind method exist.
 */
package com.obsavel.tapslide.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obsavel.videoeditor.view.RobotoBoldTextView;

public final class ItemTagBinding implements ViewBinding {
  private RobotoBoldTextView rootView;

  @Override
  @NonNull
  public RobotoBoldTextView getRoot() {
    return rootView;
  }
}
