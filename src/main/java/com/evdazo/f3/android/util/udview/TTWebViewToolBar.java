package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdazo.f3.ec602935.android.R;

/**
 * 网页工具条：后退、前进、刷新。
 * <p>
 * initBar(webView, handler) ties the bar to a web view and to its screen's Handler, which gets:
 * 111 when 刷新 is pressed (the screen reloads its page), 112 / 113 when a tap on the page asks
 * to show / hide the bar (the screen calls showBar() / hiddenBar()), and 200 on a double tap on
 * the page. 后退 and 前进 move through the web view's history; setStatus() enables them as far
 * as the history allows.
 */
public class TTWebViewToolBar extends LinearLayout implements View.OnClickListener {

	/**
	 * These codes are what the screen's Handler switches on; change them only together with that
	 * Handler.
	 */
	public static final int MSG_RELOAD = 111;
	public static final int MSG_SHOW_BAR = 112;
	public static final int MSG_HIDE_BAR = 113;
	/**
	 * Private, yet a handler still receives 200 on a double tap.
	 */
	private static final int MSG_DOUBLE_CLICK = 200;

	private Button btnBack;
	private Button btnForward;
	private Button btnRefresh;

	private WebView webView;
	private Handler handler;

	public TTWebViewToolBar(Context context) {
		super(context);
		init(context);
	}

	public TTWebViewToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		// A background given by the layout is kept.
		if (getBackground() == null) {
			setBackgroundResource(R.color.udview_toolbar_bg);
		}
		// Attached to this bar, so findViewById below finds the buttons among its children.
		LayoutInflater.from(context).inflate(R.layout.udview_webview_toolbar, this, true);
		btnBack = (Button) findViewById(R.id.udview_toolbar_back);
		btnForward = (Button) findViewById(R.id.udview_toolbar_forward);
		btnRefresh = (Button) findViewById(R.id.udview_toolbar_refresh);
		btnBack.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		// No web view is bound yet, so every button starts disabled.
		setStatus();
	}

	/** 绑定网页和界面的Handler */
	public void initBar(WebView webView, Handler handler) {
		this.webView = webView;
		this.handler = handler;
		final GestureDetector detector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// Fires only once no second tap follows, so a double tap never also
						// toggles the bar. The message sent depends on the bar's current
						// visibility.
						send(getVisibility() == View.VISIBLE ? MSG_HIDE_BAR : MSG_SHOW_BAR);
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						send(MSG_DOUBLE_CLICK);
						return false;
					}
				});
		// A view holds one touch listener, so this replaces any listener set on the web view
		// before.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// The page still gets every touch (links, scrolling, zoom).
				return false;
			}
		});
		setStatus();
	}

	/** 显示工具条 */
	public void showBar() {
		setVisibility(View.VISIBLE);
		setStatus();
	}

	/** 隐藏工具条 */
	public void hiddenBar() {
		// Buttons are not updated here; showBar() refreshes them when the bar returns.
		setVisibility(View.GONE);
	}

	/** 按网页的历史记录设置后退、前进按钮是否可用 */
	public void setStatus() {
		// The bar is not told of page navigation. The buttons reflect the history only as of the
		// last button press, initBar or showBar.
		btnBack.setEnabled(webView != null && webView.canGoBack());
		btnForward.setEnabled(webView != null && webView.canGoForward());
		btnRefresh.setEnabled(webView != null);
	}

	@Override
	public void onClick(View v) {
		if (webView == null) {
			return;
		}
		if (v == btnBack) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (v == btnForward) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		} else if (v == btnRefresh) {
			// With a handler, the screen does the reload; without one, the web view reloads
			// itself.
			if (handler != null) {
				send(MSG_RELOAD);
			} else {
				webView.reload();
			}
		}
		setStatus();
	}

	private void send(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
