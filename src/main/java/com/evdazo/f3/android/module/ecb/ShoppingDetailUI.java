/*
 * Shows a product's detail page in a WebView. It loads a server URL built from the "productid"
 * extra, the fixed ecid and the module type, and destroys the WebView along with the activity.
 */
package com.evdazo.f3.android.module.ecb;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.shellh.HomePage;
import com.evdazo.f3.ec602935.android.R;

/**
 * 商品详情：extra "productid"，显示服务器的商品详情网页（GetProductinfoByID.ashx）。
 */
public class ShoppingDetailUI extends UI {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_ecb_shopping_detail);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("商品详情");
		int productId = getIntent().getIntExtra("productid", 0);
		webView = (WebView) findViewById(R.id.wv_shop_detail);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Constants.getEcb.MODULE_ECB_SHOW_WAPDETAIL + "?productid=" + productId
				+ "&ecid=602935&moduletype=" + HomePage.ECB_MODULETYPE);
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy so the WebView's resources are released together with
		// the screen.
		webView.destroy();
		super.onDestroy();
	}
}
