/*
 * Binds the six child views of the activity_media_select layout under a ConstraintLayout root: a
 * back button, an image view, a relative layout, a story board view, a tab layout and a view
 * pager. The inflate overloads build the tree and call bind. bind looks the children up in
 * constructor order and throws a NullPointerException naming the first missing id. Only when all
 * six exist does it cast the root and build the binding. After that the final fields stay fixed.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resid.LayoutIds;
import app.resid.IdRes;

import com.google.android.material.tabs.TabLayout;
import com.obsavel.videoeditor.view.CustomViewPager;
import com.obsavel.videoeditor.view.StoryBoardView;

public final class ActivityMediaSelectBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot as the ConstraintLayout that bind cast it to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final StoryBoardView storyBoardView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final CustomViewPager viewPager;

  /**
   * Private: bind is the only caller, and it passes each view only after checking it is non-null.
   */
  private ActivityMediaSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull AppCompatImageView imageView,
      @NonNull RelativeLayout relativeLayout, @NonNull StoryBoardView storyBoardView,
      @NonNull TabLayout tabLayout, @NonNull CustomViewPager viewPager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.imageView = imageView;
    this.relativeLayout = relativeLayout;
    this.storyBoardView = storyBoardView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent, when given, only to build layout params for the root. Attaching
    // happens in the next step, if at all.
    View root = inflater.inflate(LayoutIds.activity_media_select, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @SuppressWarnings("ResourceType")
  public static ActivityMediaSelectBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Each failed check breaks with id set to that view's id. Example: with backButton found but
    // selectImageView absent, id equals IdRes.selectImageView, and the remaining four views are
    // not looked up.
    missingId: {
      id = IdRes.selectBackButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = IdRes.selectImageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = IdRes.selectRelativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      // Unlike its neighbours, this id carries no select prefix and is also used by another
      // binding. The search stays within this root's tree.
      id = IdRes.storyBoardView;
      StoryBoardView storyBoardView = ViewBindings.findChildViewById(rootView, id);
      if (storyBoardView == null) {
        break missingId;
      }

      id = IdRes.selectTabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = IdRes.selectViewPager;
      CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all six lookups succeed. A root of another
      // type fails here with ClassCastException.
      return new ActivityMediaSelectBinding((ConstraintLayout) rootView, backButton, imageView,
          relativeLayout, storyBoardView, tabLayout, viewPager);
    }
    // Reached only through a break, so id always holds the id that was not found when this line
    // runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
