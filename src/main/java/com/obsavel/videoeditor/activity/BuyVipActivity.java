/*
 * Shows the VIP purchase screen. onCreate inflates the layout, then initViews turns the toolbar
 * into the action bar with a back arrow and finds the buy label. initListeners makes that label
 * open the VIP app's store page with a referrer appended. The toolbar's home button closes the
 * screen.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obsavel.tapslide.R;
import app.keyboard.AppStoreLauncher;

public class BuyVipActivity extends BaseActivity {

    /** The VIP (pro) app, as AppWallTrafficControl names it. */
    private static final String VIP_APP = "com.example.editorpro";

    private Toolbar toolbar;
    private TextView tvVipBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);
        // initViews must run first, because the listener is attached to tvVipBuy and initViews is
        // what looks that view up.
        initViews();
        initListeners();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.vip_buy_title_name));
        toolbar.setBackgroundColor(getResources().getColor(R.color.light_pink_btn_normal));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        tvVipBuy = (TextView) findViewById(R.id.tv_vip_buy);
    }

    private void initListeners() {
        tvVipBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The referrer value is percent-encoded (%3D for '='), so it stays a single
                // parameter after the app id.
                AppStoreLauncher.openAppStore(BuyVipActivity.this, VIP_APP + "&referrer=utm_source%3Dtapslide");

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
