/*
 * Inflates or binds a LinearLayout screen holding a Toolbar and a WebView, exposing both as
 * non-null fields. inflate creates the tree with no parent and passes it straight to bind, which
 * finds the toolbar first and then the web view, and throws naming the first id it could not find.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obsavel.tapslide.R;

public final class SettingTermsPrivacyLayoutBinding implements ViewBinding {
  private LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webview;

  private SettingTermsPrivacyLayoutBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.webview = webview;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingTermsPrivacyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's own layout params are not applied and the view is never
    // attached, so the caller must add getRoot to a container itself.
    return bind(inflater.inflate(R.layout.setting_terms_privacy_layout, null, false));
  }

  @NonNull
  public static SettingTermsPrivacyLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }
      return new SettingTermsPrivacyLayoutBinding((LinearLayout) rootView, toolbar, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
