/*
 * Wraps a fragment layout rooted at a LinearLayout with four RobotoRegularButton children. inflate
 * builds the tree and hands it to bind. bind resolves the buttons by id, first through fourth, and
 * only then calls the private constructor, so a returned binding always has all four buttons set.
 * A missing button makes bind throw NullPointerException carrying that button's resource name.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obsavel.videoeditor.view.RobotoRegularButton;

import app.resid.IdRes;
import app.resid.LayoutIds;

public final class FragmentSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RobotoRegularButton firstButton;

  @NonNull
  public final RobotoRegularButton fourthButton;

  @NonNull
  public final RobotoRegularButton secondButton;

  @NonNull
  public final RobotoRegularButton thirdButton;

  /**
   * Parameters come in first-to-fourth order, while fields are assigned with fourth before second.
   * Each field is matched by name, so the order of assignments has no effect.
   */
  private FragmentSettingBinding(@NonNull LinearLayout rootView,
      @NonNull RobotoRegularButton firstButton, @NonNull RobotoRegularButton secondButton,
      @NonNull RobotoRegularButton thirdButton, @NonNull RobotoRegularButton fourthButton) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.fourthButton = fourthButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the new root so bind receives it. parent only
    // supplies layout params until addView attaches the root, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds.fragment_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // If the second and fourth buttons are both missing, the message names setting_second_button,
    // since it is checked first.
    missingId: {
      id = IdRes.setting_first_button;
      RobotoRegularButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = IdRes.setting_second_button;
      RobotoRegularButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = IdRes.setting_third_button;
      RobotoRegularButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = IdRes.setting_fourth_button;
      RobotoRegularButton fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      return new FragmentSettingBinding((LinearLayout) rootView, firstButton, secondButton,
          thirdButton, fourthButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
