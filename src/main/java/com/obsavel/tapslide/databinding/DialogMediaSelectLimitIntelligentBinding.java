/*
 * Wraps a dialog layout rooted at a CardView and gives typed access to its two RobotoMediumButton
 * views and its RobotoRegularTextView. The private constructor is called only from bind. bind
 * resolves every child by id and either returns a binding with all fields set or throws, so a
 * caller never sees a partly filled instance. After bind, callers read the public fields and use
 * getRoot to place the card.
 */
package com.obsavel.tapslide.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obsavel.videoeditor.view.RobotoMediumButton;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import app.resid.IdRes;

public final class DialogMediaSelectLimitIntelligentBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RobotoMediumButton negativeButton;

  @NonNull
  public final RobotoMediumButton positiveButton;

  @NonNull
  public final RobotoRegularTextView messageText;

  private DialogMediaSelectLimitIntelligentBinding(@NonNull CardView rootView,
      @NonNull RobotoMediumButton negativeButton, @NonNull RobotoMediumButton positiveButton,
      @NonNull RobotoRegularTextView messageText) {
    this.rootView = rootView;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMediaSelectLimitIntelligentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookups run negative button, then positive button, then message text. If both buttons are
    // absent, the exception names only the negative button.
    missingId: {
      id = IdRes.negative_button;
      RobotoMediumButton negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = IdRes.positive_button;
      RobotoMediumButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = IdRes.message_text;
      RobotoRegularTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a CardView throws
      // ClassCastException here.
      return new DialogMediaSelectLimitIntelligentBinding((CardView) rootView, negativeButton,
          positiveButton, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
