/*
 * Binds an inflated LinearLayout to its two required TextView children and fails fast with a named
 * error if either one is absent from the tree.
 */
package com.obsavel.tapslide.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resid.IdRes;

public final class LayoutMyStudioNullBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView firstText;

  public final TextView secondText;

  private LayoutMyStudioNullBinding(LinearLayout rootView, TextView firstText,
      TextView secondText) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static LayoutMyStudioNullBinding bind(View rootView) {
    int id;
    // Each lookup sets id before it searches, so after a break id still holds the child that was
    // not found, and the labelled block skips the constructor.
    missingId: {
      id = IdRes.myStudioNullFirstText;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = IdRes.myStudioNullSecondText;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      return new LayoutMyStudioNullBinding((LinearLayout) rootView, firstText, secondText);
    }
    // getResourceName turns the numeric id into its resource name, so a failed first lookup
    // reports the name of myStudioNullFirstText rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
