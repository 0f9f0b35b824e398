/*
 * Binds the twelve child views of the activity_media_deal_success layout under a ConstraintLayout
 * root. These are buttons, image views, three relative layouts, two regular texts, a medium text
 * and a divider. The inflate overloads build the tree and call bind. bind checks each id in a
 * fixed order and throws a NullPointerException naming the first one missing. Only a complete set
 * reaches the private constructor, whose final fields then stay fixed for the binding's life.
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

import com.obsavel.videoeditor.view.RobotoBoldButton;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

public final class ActivityMediaDealSuccessBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as ConstraintLayout because bind casts the
   * root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RobotoBoldButton boldButton;

  @NonNull
  public final AppCompatImageButton imageButton;

  /**
   * Typed as plain View, so a widget of any class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RobotoMediumTextView mediumText;

  @NonNull
  public final AppCompatImageButton secondImageButton;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatImageView secondImageView;

  @NonNull
  public final RelativeLayout firstLayout;

  @NonNull
  public final RelativeLayout secondLayout;

  @NonNull
  public final RelativeLayout thirdLayout;

  @NonNull
  public final RobotoRegularTextView regularText;

  @NonNull
  public final RobotoRegularTextView secondRegularText;

  /**
   * Private: bind supplies each argument only after a non-null check, so the NonNull fields hold.
   */
  private ActivityMediaDealSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull RobotoBoldButton boldButton, @NonNull AppCompatImageButton imageButton,
      @NonNull View divider, @NonNull RobotoMediumTextView mediumText,
      @NonNull AppCompatImageButton secondImageButton, @NonNull AppCompatImageView imageView,
      @NonNull AppCompatImageView secondImageView, @NonNull RelativeLayout firstLayout,
      @NonNull RelativeLayout secondLayout, @NonNull RelativeLayout thirdLayout,
      @NonNull RobotoRegularTextView regularText,
      @NonNull RobotoRegularTextView secondRegularText) {
    this.rootView = rootView;
    this.boldButton = boldButton;
    this.imageButton = imageButton;
    this.divider = divider;
    this.mediumText = mediumText;
    this.secondImageButton = secondImageButton;
    this.imageView = imageView;
    this.secondImageView = secondImageView;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.thirdLayout = thirdLayout;
    this.regularText = regularText;
    this.secondRegularText = secondRegularText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaDealSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the root with no parent, so it gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaDealSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when present, only shapes the root's layout params, because attach is always false
    // in this call.
    View root = inflater.inflate(LayoutIds.activity_media_deal_success, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @SuppressWarnings("ResourceType")
  public static ActivityMediaDealSuccessBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Only a break leaves the block without returning, so the error lines below run only for a
    // failed lookup. id then names the view that failed.
    missingId: {
      // The check order differs from field order. The divider, third in the constructor, is
      // checked last, so it is reported only when every other view is present.
      id = IdRes.successBoldButton;
      RobotoBoldButton boldButton = ViewBindings.findChildViewById(rootView, id);
      if (boldButton == null) {
        break missingId;
      }

      id = IdRes.successImageButton;
      AppCompatImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = IdRes.mediumText;
      RobotoMediumTextView mediumText = ViewBindings.findChildViewById(rootView, id);
      if (mediumText == null) {
        break missingId;
      }

      id = IdRes.successSecondImageButton;
      AppCompatImageButton secondImageButton = ViewBindings.findChildViewById(rootView, id);
      if (secondImageButton == null) {
        break missingId;
      }

      id = IdRes.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = IdRes.second_imageView;
      AppCompatImageView secondImageView = ViewBindings.findChildViewById(rootView, id);
      if (secondImageView == null) {
        break missingId;
      }

      id = IdRes.first_layout;
      RelativeLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = IdRes.second_layout;
      RelativeLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = IdRes.third_layout;
      RelativeLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLayout == null) {
        break missingId;
      }

      id = IdRes.regularText;
      RobotoRegularTextView regularText = ViewBindings.findChildViewById(rootView, id);
      if (regularText == null) {
        break missingId;
      }

      id = IdRes.second_regularText;
      RobotoRegularTextView secondRegularText = ViewBindings.findChildViewById(rootView, id);
      if (secondRegularText == null) {
        break missingId;
      }

      // Example: if regularText exists but secondRegularText does not, the method breaks before
      // this line, and the divider is never looked up.
      id = IdRes.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root is cast only after all twelve lookups succeed. A root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new ActivityMediaDealSuccessBinding((ConstraintLayout) rootView, boldButton,
          imageButton, divider, mediumText, secondImageButton, imageView, secondImageView,
          firstLayout, secondLayout, thirdLayout, regularText, secondRegularText);
    }
    // getResourceName returns the package:type/entry form, which becomes the tail of the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
