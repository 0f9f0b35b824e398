/*
 * Binds a GooglePayListActivity to the views under a source view. The constructor looks up each
 * view by id, stores it in the activity's package-visible fields, and routes the clickable ones to
 * target.onViewClicked. Each clickable view is also kept in a field of its own, so that a() can
 * later remove its listener. a() is a one-way release step: it clears the target's fields and
 * listeners and refuses to run twice.
 */
package com.obsavel.videoeditor.activity;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obsavel.tapslide.R;

public class GooglePayListActivity_ViewBinding implements Unbinder {
    private GooglePayListActivity target;
    private View viewBtnBack;
    private View viewBtnRestore;
    private View viewBtnPurchaseMonth;
    private View viewRlBtnPurchaseYear;
    private View viewLlVipTermPrivacy;

    public GooglePayListActivity_ViewBinding(GooglePayListActivity target, View source) {
        this.target = target;

        View view;
        // Clickable views follow a two-step pattern. The view is looked up once, then passed again
        // with the field's type (here ImageView) before being stored. The description string names
        // both the field and onViewClicked.
        view = butterknife.a.b_2.a(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
        target.btnBack = butterknife.a.b_2.a(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
        viewBtnBack = view;
        // Every click listener forwards to the same target.onViewClicked, which tells the views
        // apart by their id.
        view.setOnClickListener(new butterknife.a.a_2() {
            @Override
            public void a(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = butterknife.a.b_2.a(source, R.id.btn_restore, "field 'btnRestore' and method 'onViewClicked'");
        target.btnRestore = butterknife.a.b_2.a(view, R.id.btn_restore, "field 'btnRestore'", TextView.class);
        viewBtnRestore = view;
        view.setOnClickListener(new butterknife.a.a_2() {
            @Override
            public void a(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Views that take no clicks are bound in a single call with their id, description and
        // type.
        target.tvVipState = butterknife.a.b_2.b(source, R.id.tv_vip_state, "field 'tvVipState'", TextView.class);
        target.tvExpireDate = butterknife.a.b_2.b(source, R.id.tv_expire_date, "field 'tvExpireDate'", TextView.class);
        target.rlTop = butterknife.a.b_2.b(source, R.id.rl_top, "field 'rlTop'", RelativeLayout.class);
        view = butterknife.a.b_2.a(source, R.id.btn_purchase_month, "field 'btnPurchaseMonth' and method 'onViewClicked'");
        target.btnPurchaseMonth = butterknife.a.b_2.a(view, R.id.btn_purchase_month, "field 'btnPurchaseMonth'", AppCompatTextView.class);
        viewBtnPurchaseMonth = view;
        view.setOnClickListener(new butterknife.a.a_2() {
            @Override
            public void a(View p0) {
                target.onViewClicked(p0);
            }
        });
        // btnPurchaseYear is bound only as a field. The click for the yearly offer goes to its
        // container, rlBtnPurchaseYear, which is bound next.
        target.btnPurchaseYear = butterknife.a.b_2.b(source, R.id.btn_purchase_year, "field 'btnPurchaseYear'", AppCompatTextView.class);
        view = butterknife.a.b_2.a(source, R.id.rl_btn_purchase_year, "field 'rlBtnPurchaseYear' and method 'onViewClicked'");
        target.rlBtnPurchaseYear = butterknife.a.b_2.a(view, R.id.rl_btn_purchase_year, "field 'rlBtnPurchaseYear'", RelativeLayout.class);
        viewRlBtnPurchaseYear = view;
        view.setOnClickListener(new butterknife.a.a_2() {
            @Override
            public void a(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.ivAnim = butterknife.a.b_2.b(source, R.id.iv_anim, "field 'ivAnim'", ImageView.class);
        target.tvPerYearDes = butterknife.a.b_2.b(source, R.id.tv_per_year_des, "field 'tvPerYearDes'", AppCompatTextView.class);
        target.rlBottom = butterknife.a.b_2.b(source, R.id.rl_bottom, "field 'rlBottom'",
                LinearLayout.class);
        target.loadingProgress = butterknife.a.b_2.b(source, R.id.loadingProgress, "field 'loadingProgress'",
                ProgressBar.class);
        // The terms and privacy row gets only a listener and no target field, so a() only needs to
        // clear its stored view.
        view = butterknife.a.b_2.a(source, R.id.ll_vip_term_privacy, "method 'onViewClicked'");
        viewLlVipTermPrivacy = view;
        view.setOnClickListener(new butterknife.a.a_2() {
            @Override
            public void a(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void a() {
        GooglePayListActivity target = this.target;
        // target doubles as the bound flag. It is nulled right after this check, so a second call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.btnRestore = null;
        target.tvVipState = null;
        target.tvExpireDate = null;
        target.rlTop = null;
        target.btnPurchaseMonth = null;
        target.btnPurchaseYear = null;
        target.rlBtnPurchaseYear = null;
        target.ivAnim = null;
        target.tvPerYearDes = null;
        target.rlBottom = null;
        target.loadingProgress = null;

        // Listeners are removed from the stored views rather than from the target fields, because
        // those fields were nulled above and the privacy row never had a field.
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewBtnRestore.setOnClickListener(null);
        viewBtnRestore = null;
        viewBtnPurchaseMonth.setOnClickListener(null);
        viewBtnPurchaseMonth = null;
        viewRlBtnPurchaseYear.setOnClickListener(null);
        viewRlBtnPurchaseYear = null;
        viewLlVipTermPrivacy.setOnClickListener(null);
        viewLlVipTermPrivacy = null;
    }
}
