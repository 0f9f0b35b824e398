/*
 * Shows a fixed guide web page in a WebView beneath a title bar whose back area closes the screen.
 * onCreate sets the layout first, then initViews wires the title bar, and then initWebView
 * configures the WebView and loads guideUrl. Both init methods look up views, so they only work
 * after setContentView.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavel.tapslide.R;

public class HTML5Activity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private RelativeLayout backLayout;
	private TextView titleView;
	/**
	 * Path of the app-private "cache" directory, which initWebView passes to the WebView as its
	 * AppCache location.
	 */
	private String cachePath;

	// 新手引导地址
	public String guideUrl = "http://mp.weixin.qq.com/s?__biz=MzI4MDI5OTMwNA==&mid=2247483836&idx=1&sn=276594398ebdf087f7d3b1cdbea9956d#rd";
	
	/**
	 * Shows the back arrow, hides the next button and sets the title from a string resource, so
	 * the shared title bar reads as a plain back-only header.
	 */
	private void initViews() {
		backLayout = (RelativeLayout)findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_next).setVisibility(View.GONE);
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.home_new_user_guide));
	}
	private void initWebView() {
		this.getIntent().getExtras();
		//webView可以用来打开html页面  
        webView= (WebView)findViewById(R.id.global_container);
        //获取WebView的设置，可以对其进行一些相关设置  
        WebSettings localWebSettings = webView.getSettings();
        localWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 使其支持Javascript  
        localWebSettings.setJavaScriptEnabled(true);  
        // 打开 localStorage 支持 	
        localWebSettings.setDomStorageEnabled(true);  
        // 打开 database 支持 	
        localWebSettings.setDatabaseEnabled(true);  
        // 打开 HTML5 AppCache 支持 	
        localWebSettings.setAppCacheEnabled(true); 
        localWebSettings.setSupportZoom(true);
        localWebSettings.setDomStorageEnabled(true);
        // The cap is 1024 * 1024 * 8 = 8,388,608 bytes, which is 8 MB.
        localWebSettings.setAppCacheMaxSize(1024 * 1024 * 8); //设置缓冲大小，我设的是8M
        // getDir creates the directory if it does not exist yet and returns it under the app's
        // private data area.
        cachePath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        localWebSettings.setAppCachePath(cachePath);
        localWebSettings.setAllowFileAccess(true);
        localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT); 
        // Together with overview mode, the page lays out at its own viewport width and is zoomed
        // out to fit the screen.
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setLoadWithOverviewMode(true);
       
        // This later call overrides the earlier setAllowFileAccess(true), so file access ends up
        // off.
        localWebSettings.setAllowFileAccess(false);
      
        // removeJavascriptInterface only exists from API level 11, hence the check for a version
        // above 10.
        if (Build.VERSION.SDK_INT>10) { 
        	webView.removeJavascriptInterface("searchBoxJavaBridge_");//防止js查找到远程方法
        }
        // 滚动条显示在内容区域之内
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(guideUrl);
		// Every override only calls super, so the behaviour is the default WebViewClient, under
		// which links stay inside this WebView.
		webView.setWebViewClient(new WebViewClient(){  
		      
		    @Override  
		    public void onLoadResource(WebView view, String url) {  
		        super.onLoadResource(view, url);  
		    }

		    @Override  
		    public void onPageFinished(WebView view, String url) {  
		        super.onPageFinished(view, url);  

		    }
		    @Override
			public void onReceivedError(WebView view, WebResourceRequest request,
					WebResourceError error) {
				super.onReceivedError(view, request, error);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the back area is handled; finishing returns to the previous screen.
		switch (v.getId()) {
		case R.id.rl_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html5);
		initViews();
		initWebView();
	}

}
