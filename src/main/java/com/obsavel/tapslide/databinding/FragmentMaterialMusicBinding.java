/*
 * Exposes the root FrameLayout of a fragment layout through getRoot; no child views or factories
 * are declared.
 */
package com.obsavel.tapslide.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentMaterialMusicBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
