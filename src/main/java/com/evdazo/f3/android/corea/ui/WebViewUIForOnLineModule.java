/*
 * Hosts one web page in a TTWebView and lets the user browse from it inside the app. initUIData
 * reads the address and display flags from the launching intent, sets up the web view and attaches
 * the F3JSBridge script interface when the page is on the module server. The two client classes
 * report page events back as messages to mHandler. The handler runs on the UI thread, where it
 * toggles the loading bar, advances the percentage bar, reloads, and shows or hides the toolbar.
 * The url field always holds the address a reload will open, and it is overwritten whenever
 * navigation is intercepted.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.udview.CustomWebViewClient;
import com.evdazo.f3.android.util.udview.TTWebView;
import com.evdazo.f3.android.util.udview.TTWebViewToolBar;
import com.evdazo.f3.ec602935.android.R;

public class WebViewUIForOnLineModule extends UI {
	/**
	 * Shown between page start and page finish or error, driven only by the msgShowProgressDialog
	 * and msgHideProgressDialog messages.
	 */
	private ProgressBar mLoadingBar;
	/**
	 * These codes sit above the 0–100 range that onProgressChanged sends as message codes, so the
	 * handler's default branch never mistakes them for a percentage.
	 */
	static final int msgShowSaveMsg = 201;
	static final int msgShowProgressDialog = 205;
	static final int msgHideProgressDialog = 206;
	/**
	 * Starts as the intent's "url" extra and is replaced by each address passed to
	 * shouldOverrideUrlLoading, so MSG_RELOAD reopens the page the user last navigated to.
	 */
	String url = "";
	/**
	 * When true, the next finished page wipes the back history. It starts true and is set again by
	 * MSG_RELOAD, so Back cannot go behind a freshly loaded start page.
	 */
	private boolean isClearHistory = true;
	/**
	 * The percentage bar, whose value is set from the message code in the handler's default
	 * branch.
	 */
	private ProgressBar mProgressBar;
	private TTWebView mWebView;
	/**
	 * Read only by the msgShowSaveMsg branch, which stays silent while the path is empty.
	 */
	private String imgPath = "";
	private ViewGroup webview_container;
	private ViewGroup rootView;
	private TTWebViewToolBar toolBar;
		
	@Override
	public void initUIResource() {
		// The layout is set before any findViewById call so that the lookups below find their
		// views.
		setContentView(R.layout.framework_webview_for_online_module);
		super.initUIResource();
		mProgressBar = (ProgressBar) findViewById(R.id.tt_view_probar);
		mLoadingBar = (ProgressBar) findViewById(R.id.view_progress_bar);

		mWebView = (TTWebView) findViewById(R.id.tt_view_webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview_container = (ViewGroup) findViewById(R.id.framework_webview_container);
		rootView = (ViewGroup) findViewById(R.id.framework_webview_root);
		
		toolBar = (TTWebViewToolBar)findViewById(R.id.tt_view_toolbar);
	}

	@Override
	public void initUIData() {
		super.initUIData();
		
		// Extras may be absent, in which case url stays "" and nothing is loaded.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			url = bd.getString("url");
			if(bd.containsKey("title")){
				bd.getString("title");
			}
		}

		// The title reaches the bar only when "iconflag" is present as well as "title".
		if(bd != null && bd.containsKey("title") && bd.containsKey("iconflag")){
			tbSetBarTitleText(bd.getString("title"));
		}
		
		// The toolbar shows unless the caller passes isshowbar=false.
		boolean isShownavigationContentbar = true;
		if (bd != null && bd.containsKey("isshowbar"))
			isShownavigationContentbar = bd.getBoolean("isshowbar");
		
		// A null or blank address skips all web view setup, but the toolbar below is still
		// initialised.
		if (url != null && !url.trim().equalsIgnoreCase("")) {	
			mLoadingBar.setVisibility(View.VISIBLE);
			mWebView.getSettings().setDomStorageEnabled(true);
			// Gives the DOM storage a private per-app directory to keep its database in.
			String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
			mWebView.getSettings().setDatabasePath(dir);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setGeolocationEnabled(true);
			mWebView.setWebChromeClient(new CustomWebChromeClient());
			mWebView.setWebViewClient(new MCustomWebViewClient(this));
			mWebView.loadUrl(url);
			// 客户端接口只给本应用模块服务器上的网页
			if (isModuleServer(url))
				mWebView.addJavascriptInterface(new WebViewJSInvokeService(this, mWebView), "F3JSBridge");
		}
		
		// The toolbar gets mHandler so that its buttons can post MSG_RELOAD, MSG_SHOW_BAR and
		// MSG_HIDE_BAR back to this screen.
		toolBar.initBar(mWebView, mHandler);
		toolBar.showBar();
		
		if(!isShownavigationContentbar)
			toolBar.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy()
	{
		try{

			if(mWebView!=null)
			{
				// Blanks the page, clears the in-memory cache (false keeps disk files) and
				// destroys the view before its containers are emptied. Any exception is printed
				// and super.onDestroy still runs.
				mWebView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
				mWebView.clearCache(false);
				mWebView.destroyDrawingCache();
			    mWebView.destroy();

			    webview_container.removeAllViews();
			    rootView.removeAllViews();
			    
			    System.gc();
			}								
		}catch(Exception ex){
			ex.printStackTrace();
		}
				
		super.onDestroy();
	}

	/** 关闭时（返回键或退出按钮）向打开它的页面报告 RESULT_OK，支付页面由此通知订单页 */
	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the web history first and only closes the screen once there is
		// nothing left to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class CustomWebChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Location is granted only to origins on the module server, and the final false means
			// the choice is not remembered, so every request is asked again.
			callback.invoke(origin, isModuleServer(origin), false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress messages carry the percentage itself as msg.what. For example, 45 arrives
			// in the default branch as setProgress(45).
			if (newProgress > 0) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			Message m = Message.obtain();
			m.what = newProgress;
			mHandler.sendMessage(m);
			// At 100 the bar is hidden and reset to 0 for the next load, and the toolbar refreshes
			// its state.
			if (newProgress >= 100) {
				mProgressBar.setVisibility(View.GONE);
				mProgressBar.setProgress(0);	
				
				toolBar.setStatus();
			}
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
	}
	
	private class MCustomWebViewClient extends CustomWebViewClient {
		
		public MCustomWebViewClient(Activity activity) {
			super(activity);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			LogManager.d("onLoadResource: url:" + url);
			super.onLoadResource(view, url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d(getClass(), "Loading Url: "+url);
			// Saving the address here is what makes a later reload open this page rather than the
			// first one.
			WebViewUIForOnLineModule.this.url = url;
			// 离开模块服务器的网页不再有客户端接口
			if (!isModuleServer(url))
				mWebView.removeJavascriptInterface("F3JSBridge");
			// The interface is only ever removed here. It is attached once, in initUIData, so
			// coming back to a module page does not attach it again.
			return super.shouldOverrideUrlLoading(mWebView, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling makes any page with a certificate error fail to load instead of being
			// shown.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mHandler.sendEmptyMessage(msgHideProgressDialog);
			LogUtil.d(getClass(),"onReceivedError errorCode = "+errorCode);
			// The failed page is replaced with empty content, the toolbar is updated and a short
			// toast asks the user to check the network.
			view.loadData("","","utf-8");
			toolBar.setStatus();
			
			Toast.makeText(WebViewUIForOnLineModule.this, "页面加载失败，请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try{
				mHandler.sendEmptyMessage(msgShowProgressDialog);
			}catch(Exception ex){
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mHandler.sendEmptyMessage(msgHideProgressDialog);
			// Runs once after the first page and once after each MSG_RELOAD, which leaves that
			// page at the bottom of the history.
			if (isClearHistory) {
				view.clearHistory();
				isClearHistory = false;
			}
			toolBar.setStatus();
			super.onPageFinished(view, url);
		}

	}

	/** 地址是否在本应用的模块服务器上（同一协议、主机与端口） */
	private static boolean isModuleServer(String url) {
		// A null address is parsed as "", which has no scheme, so it never matches.
		Uri page = Uri.parse(url == null ? "" : url), server = Uri.parse(ClientConfig.ModuleServer);
		return server.getScheme().equalsIgnoreCase(page.getScheme())
				&& server.getHost().equalsIgnoreCase(page.getHost()) && server.getPort() == page.getPort();
	}

	/** 刷新页面：从头重新加载当前地址（消息111） */
	public void refreshActivity() {
		mHandler.sendEmptyMessage(TTWebViewToolBar.MSG_RELOAD);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			// finish is overridden to set RESULT_OK, so the exit button reports success in the
			// same way as Back.
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created on the UI thread, so every view update it makes runs there, including the ones
	 * posted from the web view callbacks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgShowProgressDialog:
				try {
					mLoadingBar.setVisibility(View.VISIBLE);	
				} catch (Exception e) {
					LogManager.logEx(e);
				}
				break;
			case msgHideProgressDialog:
				try {
					mLoadingBar.setVisibility(View.GONE);
				} catch (Exception e) {
					LogManager.logEx(e);
				}
				break;
			case 		msgShowSaveMsg:				
				if (!"".equalsIgnoreCase(imgPath)) {
					Toast.makeText(WebViewUIForOnLineModule.this, "图片已保存至:"+imgPath, Toast.LENGTH_LONG).show();
				}
				break;
				
		    case TTWebViewToolBar.MSG_RELOAD:
		    	isClearHistory  = true;
				mWebView.loadUrl(url);
				break;
		    case TTWebViewToolBar.MSG_SHOW_BAR:
		    	toolBar.showBar();
		    	break;
		    case TTWebViewToolBar.MSG_HIDE_BAR:
		    	toolBar.hiddenBar();
		    	break;
			default:
				// Any code without a named case is a progress percentage from onProgressChanged.
				mProgressBar.setProgress(msg.what);
			}	
			super.handleMessage(msg);
		}
	};	
}
