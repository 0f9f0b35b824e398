/*
 * Exposes the root CardView of a dialog layout through getRoot; no child views are bound.
 */
package com.obsavel.tapslide.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class DialogTipsBinding implements ViewBinding {
  private CardView rootView;

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
