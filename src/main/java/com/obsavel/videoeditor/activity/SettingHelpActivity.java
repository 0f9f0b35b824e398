/*
 * Shows a help page in a WebView, starting with a bundled local HTML file picked by the app
 * language. Tapping the next button replaces it with a remote help page whose address comes from
 * the config server. A progress dialog covers that remote load until the page finishes or fails.
 * The cache mode is first set from network availability at setup and is switched after a remote
 * page loads. The back key steps back through the WebView's history before leaving the activity.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import app.common.Logger;
import app.common.NetworkUtil;
import app.common.ToastUtil;

import org.xvideo.videoeditor.database.ConfigServer;

@SuppressLint("JavascriptInterface")
public class SettingHelpActivity extends BaseActivity {

	private Context context;
	private WebView webView;
	private RelativeLayout backButton;
	private TextView titleView;
	/**
	 * Created only when the next button is tapped; the WebViewClient callbacks check for null
	 * before dismissing it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Remote help address built in initViews; it is loaded only from the next button.
	 */
	private String url;

	private RelativeLayout nextButton;

	/**
	 * Created in initViews on the main thread and used to post loadUrl calls, so each load runs
	 * after the current setup or click handler returns.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_help_layout);
		context = this;
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For example, after moving from the local asset to the remote page, the first back press
		// returns to the asset; a second press, with no history left, closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void initViews() {
		// The server base, the action name and the current language code are joined into one query
		// string, which is logged at the end of this method.
		url = ConfigServer.getAdsUrl()+"getSettingHelp"+"&lang="+ VideoEditorApplication.language;
		
		OnClickListener backListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		};
		backButton = (RelativeLayout) findViewById(R.id.rl_back);
		backButton.setOnClickListener(backListener);
		findViewById(R.id.iv_back_arrow)
				.setVisibility(View.VISIBLE);

		nextButton = (RelativeLayout) findViewById(R.id.rl_next);
		findViewById(R.id.iv_next_help_more)
				.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.setting_help_info));

		handler = new Handler();
		webView = (WebView) findViewById(R.id.webview);
		// Chosen once at setup: with a network, pages are always fetched fresh; offline, only
		// cached copies can be shown.
		if (NetworkUtil.isNetworkAvailable(context)) {
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE); // 设置缓存模式
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		// The initial page is a packaged asset, so it loads with or without a network; "zh-CN"
		// gets the Chinese file and every other language gets the English one.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if(VideoEditorApplication.language.equals("zh-CN")){
					webView.loadUrl("file:///android_asset/help/setting_help_zh-CN.html");
				}else{
					webView.loadUrl("file:///android_asset/help/setting_help_en-US.html");
				}
			}

		});
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = new ProgressDialog(SettingHelpActivity.this);
				progressDialog.setMessage(getResources().getString(
						R.string.loading));
				progressDialog.show();
				// The client is installed only on a tap, so the initial asset load has no dialog
				// and no error toast; each tap creates a new dialog and replaces the client.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// After a successful remote load, later loads switch to cache-else-network
						// so they can still be shown if the network drops.
						if (context != null && !isFinishing()
								&& progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							webView.getSettings().setCacheMode(
									WebSettings.LOAD_CACHE_ELSE_NETWORK);
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						if (context != null && !isFinishing()
								&& progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The toast appears on every reported error, even if the dialog had
						// already been dismissed.
						ToastUtil
								.showMessage(getResources()
										.getString(
												R.string.setting_help_network_err_info),
										-1, 0);
					}

				});
				// Posted after setWebViewClient, so the new client is already in place when the
				// load starts.
				handler.post(new Runnable() {

					@Override
					public void run() {
						webView.loadUrl(url);
					}

				});
			}

		});
		Logger.info("cxs", "url=" + url);
	}
}
