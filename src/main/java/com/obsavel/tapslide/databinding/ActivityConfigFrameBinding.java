/*
 * Binds the views of the activity_config_frame layout into typed fields, so callers can reach them
 * without repeated id lookups. Both inflate overloads build the view tree and pass its root to
 * bind. bind looks up each required child by id in a fixed order and stops at the first one it
 * cannot find. Only when all nine are found is the root cast to LinearLayout and the binding
 * built. Otherwise a NullPointerException names the missing id.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resid.LayoutIds;
import app.resid.IdRes;

import com.obsavel.libenjoyvideoeditor.view.ZoomImageView;
import com.obsavel.videoeditor.view.RobotoBoldTextView;

public final class ActivityConfigFrameBinding implements ViewBinding {
  /**
   * Root of the inflated tree, handed out only through getRoot. Unlike the child fields it is
   * private.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton appImageButton;

  @NonNull
  public final ImageButton imageButton;

  @NonNull
  public final RecyclerView firstRecycler;

  @NonNull
  public final RecyclerView secondRecycler;

  @NonNull
  public final RecyclerView thirdRecycler;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final LinearLayout layoutContainer;

  @NonNull
  public final ZoomImageView zoomImage;

  @NonNull
  public final RobotoBoldTextView titleText;

  /**
   * Private, so instances come only from bind, which passes each argument only after checking it
   * is non-null.
   */
  private ActivityConfigFrameBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton appImageButton, @NonNull ImageButton imageButton,
      @NonNull RecyclerView firstRecycler, @NonNull RecyclerView secondRecycler,
      @NonNull RecyclerView thirdRecycler, @NonNull FrameLayout frameLayout,
      @NonNull LinearLayout layoutContainer, @NonNull ZoomImageView zoomImage,
      @NonNull RobotoBoldTextView titleText) {
    this.rootView = rootView;
    this.appImageButton = appImageButton;
    this.imageButton = imageButton;
    this.firstRecycler = firstRecycler;
    this.secondRecycler = secondRecycler;
    this.thirdRecycler = thirdRecycler;
    this.frameLayout = frameLayout;
    this.layoutContainer = layoutContainer;
    this.zoomImage = zoomImage;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigFrameBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only to build layout params for the root, and attach is always
    // false here. Attaching, when asked for, is done separately below.
    View root = inflater.inflate(LayoutIds.activity_config_frame, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @SuppressWarnings("ResourceType")
  public static ActivityConfigFrameBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // The success path returns from inside the block, so control leaves it only by break. The
    // error lines after it therefore run only for a missing view, with id still holding the id
    // that failed. Example: if zoomImage is found but frameLayout is not, id equals
    // IdRes.frameLayout at the break, and the message names that view.
    missingId: {
      // zoomImage is checked first, so when several views are missing the error names it rather
      // than a later one.
      id = IdRes.zoomImage;
      ZoomImageView zoomImage = ViewBindings.findChildViewById(rootView, id);
      if (zoomImage == null) {
        break missingId;
      }

      id = IdRes.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = IdRes.appImageButton;
      AppCompatImageButton appImageButton = ViewBindings.findChildViewById(rootView, id);
      if (appImageButton == null) {
        break missingId;
      }

      id = IdRes.imageButton;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = IdRes.layout_container;
      LinearLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = IdRes.first_recycler;
      RecyclerView firstRecycler = ViewBindings.findChildViewById(rootView, id);
      if (firstRecycler == null) {
        break missingId;
      }

      id = IdRes.second_recycler;
      RecyclerView secondRecycler = ViewBindings.findChildViewById(rootView, id);
      if (secondRecycler == null) {
        break missingId;
      }

      id = IdRes.third_recycler;
      RecyclerView thirdRecycler = ViewBindings.findChildViewById(rootView, id);
      if (thirdRecycler == null) {
        break missingId;
      }

      id = IdRes.titleText;
      RobotoBoldTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A root that is not a LinearLayout
      // therefore fails here with ClassCastException, not with the missing-view error.
      return new ActivityConfigFrameBinding((LinearLayout) rootView, appImageButton, imageButton,
          firstRecycler, secondRecycler, thirdRecycler, frameLayout, layoutContainer, zoomImage,
          titleText);
    }
    // getResourceName gives the full package:type/entry name, which is the text that ends up in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
