/*
 * Exposes the ConstraintLayout at the root of an item layout through getRoot, with no child view
 * fields or factories.
 */
package com.obsavel.tapslide.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemMediaSelectAllViewBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
