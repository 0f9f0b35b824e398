/*
 * Binds the twelve views of the activity_config_text layout: three plain buttons, a bold button,
 * two image buttons, layouts, a puzzle view and a story board view. The inflate overloads build
 * the tree under an optional parent and call bind. bind checks each id in a fixed order and throws
 * a NullPointerException naming the first one absent. Only a complete set yields a binding, and
 * its fields never change after construction.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resid.LayoutIds;
import app.resid.IdRes;

import com.obsavel.libenjoyvideoeditor.view.FreePuzzleView;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import com.obsavel.videoeditor.view.StoryBoardView;

public final class ActivityConfigTextBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot and kept private, while the eleven children are public
   * final fields.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final RobotoBoldButton boldButton;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final FreePuzzleView puzzleView;

  @NonNull
  public final AppCompatImageButton firstImageButton;

  @NonNull
  public final AppCompatImageButton secondImageButton;

  @NonNull
  public final RelativeLayout secondRelativeLayout;

  @NonNull
  public final StoryBoardView storyBoardView;

  /**
   * Private: every argument reaches it from bind only after a non-null check, which is what makes
   * the NonNull annotations hold.
   */
  private ActivityConfigTextBinding(@NonNull LinearLayout rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull RobotoBoldButton boldButton,
      @NonNull Button thirdButton, @NonNull RelativeLayout relativeLayout,
      @NonNull FrameLayout frameLayout, @NonNull FreePuzzleView puzzleView,
      @NonNull AppCompatImageButton firstImageButton,
      @NonNull AppCompatImageButton secondImageButton,
      @NonNull RelativeLayout secondRelativeLayout, @NonNull StoryBoardView storyBoardView) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.boldButton = boldButton;
    this.thirdButton = thirdButton;
    this.relativeLayout = relativeLayout;
    this.frameLayout = frameLayout;
    this.puzzleView = puzzleView;
    this.firstImageButton = firstImageButton;
    this.secondImageButton = secondImageButton;
    this.secondRelativeLayout = secondRelativeLayout;
    this.storyBoardView = storyBoardView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The inflater uses parent, when given, only to create
    // layout params for the root.
    View root = inflater.inflate(LayoutIds.activity_config_text, parent, false);
    // Attaching requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @SuppressWarnings("ResourceType")
  public static ActivityConfigTextBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // The block is left only by a break or by the return inside it, so the error lines below run
    // only after a failed lookup. id then still holds the id that failed.
    missingId: {
      // Lookups run in this order, not in field order. When more than one view is missing, the
      // message names the earliest one checked here.
      id = IdRes.first_button;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = IdRes.second_button;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = IdRes.bold_button;
      RobotoBoldButton boldButton = ViewBindings.findChildViewById(rootView, id);
      if (boldButton == null) {
        break missingId;
      }

      id = IdRes.third_button;
      Button thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = IdRes.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      // IdRes.frameLayout is also looked up in another binding. Each search is confined to the
      // tree under the given root, so the shared id does not mix up the two layouts.
      id = IdRes.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = IdRes.puzzle_view;
      FreePuzzleView puzzleView = ViewBindings.findChildViewById(rootView, id);
      if (puzzleView == null) {
        break missingId;
      }

      id = IdRes.firstImageButton;
      AppCompatImageButton firstImageButton = ViewBindings.findChildViewById(rootView, id);
      if (firstImageButton == null) {
        break missingId;
      }

      id = IdRes.secondImageButton;
      AppCompatImageButton secondImageButton = ViewBindings.findChildViewById(rootView, id);
      if (secondImageButton == null) {
        break missingId;
      }

      id = IdRes.second_relativeLayout;
      RelativeLayout secondRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondRelativeLayout == null) {
        break missingId;
      }

      // IdRes.storyBoardView is checked last. A layout missing both it and an earlier view reports
      // the earlier one.
      id = IdRes.storyBoardView;
      StoryBoardView storyBoardView = ViewBindings.findChildViewById(rootView, id);
      if (storyBoardView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only once all eleven children are found. A different root
      // type fails here with ClassCastException.
      return new ActivityConfigTextBinding((LinearLayout) rootView, firstButton, secondButton,
          boldButton, thirdButton, relativeLayout, frameLayout, puzzleView, firstImageButton,
          secondImageButton, secondRelativeLayout, storyBoardView);
    }
    // getResourceName gives the full package:type/entry form used in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
