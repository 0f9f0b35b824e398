/*
 * Wraps a dialog layout rooted at a CardView, giving typed access to a close button and two text
 * views. bind is the only caller of the private constructor. It resolves each child by id and
 * returns a binding only when all three exist; otherwise it throws with the resource name of the
 * missing one.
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

public final class DialogSettingAboutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RobotoMediumButton closeButton;

  @NonNull
  public final RobotoRegularTextView versionText;

  @NonNull
  public final RobotoRegularTextView copyrightText;

  private DialogSettingAboutBinding(@NonNull CardView rootView,
      @NonNull RobotoMediumButton closeButton, @NonNull RobotoRegularTextView versionText,
      @NonNull RobotoRegularTextView copyrightText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.versionText = versionText;
    this.copyrightText = copyrightText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingAboutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = IdRes.close_button;
      RobotoMediumButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = IdRes.version_text;
      RobotoRegularTextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = IdRes.copyright_text;
      RobotoRegularTextView copyrightText = ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      return new DialogSettingAboutBinding((CardView) rootView, closeButton, versionText,
          copyrightText);
    }
    // Only a break reaches this point, with id holding the failed lookup; getResourceName turns it
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
