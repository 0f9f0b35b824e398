/*
 * Shows the terms of use and privacy policy page in a WebView under a toolbar with an up arrow.
 * The layout comes from view binding. The toolbar's up arrow calls onBackPressed, while the
 * hardware back key first steps back through the WebView's history.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.dradelor.component.base.BaseActivity;

import com.obsavel.tapslide.R;
import com.obsavel.tapslide.databinding.SettingTermsPrivacyLayoutBinding;

@SuppressLint("JavascriptInterface")
public class SettingTermsPrivacyActivity extends BaseActivity {
	
	private WebView webView;
	private Toolbar toolbar;
	private SettingTermsPrivacyLayoutBinding binding;
	
	public void initViews() {
		toolbar = binding.toolbar;
		toolbar.setTitle(getResources().getText(
				R.string.setting_terms_privacy_info));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
		new Handler();
		webView = binding.webview;
        // With caching off, the page is fetched from the network on every visit.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式				
		webView.loadUrl("http://files.example/privacy/terms_of_use_and_privacy_policy.html");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The binding must be inflated and set before initViews, which reads the toolbar and the
		// WebView from it.
		binding = SettingTermsPrivacyLayoutBinding.inflate(getLayoutInflater());
    	setContentView(binding.getRoot());
    	initViews();
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key returns to the previous page in the WebView while it has history; otherwise
        // the activity handles the key as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
        	webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow enabled in initViews reports this id.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
