/*
 * A WebView subclass that adds only the three standard constructors, each handing its arguments to
 * WebView unchanged, so layouts can declare it by this class name.
 */
package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 查看网页和消息的WebView。Its tool bar (TTWebViewToolBar.initBar) listens to its taps.
 */
public class TTWebView extends WebView {

	public TTWebView(Context context) {
		super(context);
	}

	public TTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TTWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
