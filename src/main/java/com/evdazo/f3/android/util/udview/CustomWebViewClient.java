package com.evdazo.f3.android.util.udview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evdazo.f3.ec602935.android.R;

import java.util.Locale;

/**
 * 网页链接处理。
 * <p>
 * shouldOverrideUrlLoading loads web, file and content links in the same web view itself and
 * always returns true, so a subclass may call it and return true. Other links (tel:, mailto:,
 * sms:, market: ...) are handed to the phone's apps through the activity.
 */
public class CustomWebViewClient extends WebViewClient {

	protected Activity activity;

	public CustomWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A null URL loads nothing and is still reported as handled.
		if (url == null) {
			return true;
		}
		// Locale.US keeps scheme matching the same under every device locale.
		String lower = url.toLowerCase(Locale.US);
		if (lower.startsWith("http:") || lower.startsWith("https:")
				|| lower.startsWith("file:") || lower.startsWith("content:")
				|| lower.startsWith("about:") || lower.startsWith("javascript:")) {
			view.loadUrl(url);
			return true;
		}
		// Only a missing app is caught and shown as a toast. Other failures from startActivity
		// propagate.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.udview_web_no_app, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
