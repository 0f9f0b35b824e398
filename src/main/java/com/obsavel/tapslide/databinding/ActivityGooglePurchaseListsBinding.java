/*
 * Binds the purchase screen's views into public fields, such as the back and restore buttons, the
 * VIP state and expiry texts, the purchase buttons and the loading progress bar. inflate builds
 * the tree with no parent and passes it to bind. bind fills a fresh instance field by field
 * through the find helper, which throws as soon as one id is absent. Unlike the labeled-block
 * bindings, the fields are mutable and assigned after construction.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obsavel.tapslide.R;

public final class ActivityGooglePurchaseListsBinding implements ViewBinding {
  private RelativeLayout rootView;

  public ImageView btnBack;
  public TextView btnRestore;
  public TextView tvVipState;
  public TextView tvExpireDate;
  public AppCompatTextView btnPurchaseMonth;
  public AppCompatTextView btnPurchaseYear;
  public RelativeLayout rlBtnPurchaseYear;
  public AppCompatTextView tvPerYearDes;
  public LinearLayout rlBottom;
  public ProgressBar loadingProgress;
  public LinearLayout llVipTermPrivacy;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGooglePurchaseListsBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no overload taking a parent, so the root always gets no container layout params and
    // stays unattached.
    return bind(inflater.inflate(R.layout.activity_google_purchase_lists, null, false));
  }

  /**
   * Throws NullPointerException naming the first absent id.
   */
  @NonNull
  public static ActivityGooglePurchaseListsBinding bind(@NonNull View rootView) {
    // If a later find throws, this partly filled instance is dropped and never returned.
    ActivityGooglePurchaseListsBinding b = new ActivityGooglePurchaseListsBinding();
    // The cast comes before any lookup, so a root of another type fails with ClassCastException
    // before any missing view could be reported.
    b.rootView = (RelativeLayout) rootView;
    b.btnBack = find(rootView, R.id.btn_back);
    b.btnRestore = find(rootView, R.id.btn_restore);
    b.tvVipState = find(rootView, R.id.tv_vip_state);
    b.tvExpireDate = find(rootView, R.id.tv_expire_date);
    b.btnPurchaseMonth = find(rootView, R.id.btn_purchase_month);
    b.btnPurchaseYear = find(rootView, R.id.btn_purchase_year);
    b.rlBtnPurchaseYear = find(rootView, R.id.rl_btn_purchase_year);
    b.tvPerYearDes = find(rootView, R.id.tv_per_year_des);
    b.rlBottom = find(rootView, R.id.rl_bottom);
    b.loadingProgress = find(rootView, R.id.loadingProgress);
    b.llVipTermPrivacy = find(rootView, R.id.ll_vip_term_privacy);
    return b;
  }

  /**
   * T is inferred from the field each call assigns to. A view with the right id but another class
   * fails with ClassCastException at that assignment in bind, not in this method.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
