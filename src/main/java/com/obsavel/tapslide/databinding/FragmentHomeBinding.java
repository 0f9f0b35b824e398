/*
 * Wraps a fragment layout rooted at a RelativeLayout and exposes ten children: a top
 * RelativeLayout, three AppCompatImageButton views, three LinearLayout panels and three
 * RelativeLayout cards. inflate creates the tree from the layout resource and passes it to bind.
 * bind resolves each child by id before calling the private constructor. A binding therefore
 * exists only when all ten views were found; otherwise bind throws and nothing is returned.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resid.IdRes;
import app.resid.LayoutIds;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout cardLayoutOne;

  @NonNull
  public final RelativeLayout cardLayoutThree;

  @NonNull
  public final RelativeLayout cardLayoutTwo;

  @NonNull
  public final AppCompatImageButton firstButton;

  @NonNull
  public final LinearLayout firstPanel;

  @NonNull
  public final AppCompatImageButton secondButton;

  @NonNull
  public final LinearLayout secondPanel;

  @NonNull
  public final AppCompatImageButton thirdButton;

  @NonNull
  public final LinearLayout thirdPanel;

  @NonNull
  public final RelativeLayout topLayout;

  /**
   * Parameters arrive in lookup order (top, buttons, panels, cards), while fields are assigned in
   * name order. The names, not the positions, tie each argument to its field.
   */
  private FragmentHomeBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout topLayout, @NonNull AppCompatImageButton firstButton,
      @NonNull AppCompatImageButton secondButton, @NonNull AppCompatImageButton thirdButton,
      @NonNull LinearLayout firstPanel, @NonNull LinearLayout secondPanel,
      @NonNull LinearLayout thirdPanel, @NonNull RelativeLayout cardLayoutOne,
      @NonNull RelativeLayout cardLayoutTwo, @NonNull RelativeLayout cardLayoutThree) {
    this.rootView = rootView;
    this.cardLayoutOne = cardLayoutOne;
    this.cardLayoutThree = cardLayoutThree;
    this.cardLayoutTwo = cardLayoutTwo;
    this.firstButton = firstButton;
    this.firstPanel = firstPanel;
    this.secondButton = secondButton;
    this.secondPanel = secondPanel;
    this.thirdButton = thirdButton;
    this.thirdPanel = thirdPanel;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params from it. Attaching is left to the
    // explicit addView so that inflate returns the inflated root itself, which bind needs, rather
    // than parent.
    View root = inflater.inflate(LayoutIds.fragment_home, parent, false);
    // attachToParent true needs a non-null parent; with null, addView throws NullPointerException
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Views are checked in this order: top layout, buttons, panels, then cards. If first_panel and
    // card_layout_two are both absent, the error names first_panel because panels come first.
    missingId: {
      id = IdRes.top_layout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = IdRes.first_button;
      AppCompatImageButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = IdRes.second_button;
      AppCompatImageButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = IdRes.third_button;
      AppCompatImageButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = IdRes.first_panel;
      LinearLayout firstPanel = ViewBindings.findChildViewById(rootView, id);
      if (firstPanel == null) {
        break missingId;
      }

      id = IdRes.second_panel;
      LinearLayout secondPanel = ViewBindings.findChildViewById(rootView, id);
      if (secondPanel == null) {
        break missingId;
      }

      id = IdRes.third_panel;
      LinearLayout thirdPanel = ViewBindings.findChildViewById(rootView, id);
      if (thirdPanel == null) {
        break missingId;
      }

      id = IdRes.card_layout_one;
      RelativeLayout cardLayoutOne = ViewBindings.findChildViewById(rootView, id);
      if (cardLayoutOne == null) {
        break missingId;
      }

      id = IdRes.card_layout_two;
      RelativeLayout cardLayoutTwo = ViewBindings.findChildViewById(rootView, id);
      if (cardLayoutTwo == null) {
        break missingId;
      }

      id = IdRes.card_layout_three;
      RelativeLayout cardLayoutThree = ViewBindings.findChildViewById(rootView, id);
      if (cardLayoutThree == null) {
        break missingId;
      }

      // The root is cast without a check, so binding a layout whose root is not a RelativeLayout
      // fails here with ClassCastException.
      return new FragmentHomeBinding((RelativeLayout) rootView, topLayout, firstButton,
          secondButton, thirdButton, firstPanel, secondPanel, thirdPanel, cardLayoutOne,
          cardLayoutTwo, cardLayoutThree);
    }
    // getResourceName expands the last id tried into its full resource name for the message. An id
    // unknown to the resources makes this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
