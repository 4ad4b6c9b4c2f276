package com.evdazo.f3.android.corea.ui;

import android.app.Activity;

import com.evdazo.f3.android.util.udview.TTWebView;

/**
 * 网页调用客户端的接口：WebViewUIForOnLineModule 以 "F3JSBridge" 的名字加给在线模块的网页。
 * <p>
 * No page in this app calls into it, so it offers no method yet; a page-callable method added
 * here needs the @android.webkit.JavascriptInterface annotation.
 */
public class WebViewJSInvokeService {

	protected Activity activity;
	protected TTWebView webView;

	/**
	 * Kept for page-callable methods that need the activity or the web view.
	 */
	public WebViewJSInvokeService(Activity activity, TTWebView webView) {
		this.activity = activity;
		this.webView = webView;
	}
}
