/*
 * Shows one product's name, price, description and image, fetched by the product id from the
 * intent. loadDetail sends the request on a new worker thread and passes the resulting JSON back
 * to the UI thread. There showDetail either fills the views or, on any failure, shows a toast and
 * closes the screen. The loading indicator is shown before the thread starts and is hidden just
 * before the result is applied.
 */
package com.evdazo.f3.android.module.eca;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.ec602935.android.R;

import org.json.JSONObject;

/**
 * 商品详情：extras "module_type" 与 "productID"（轮播图的商品）。
 * 从服务器取商品（GetProductDetail）：{"Result":true,"Info":{"ProductName","Price","Description","ImageUrl"}}。
 */
public class EcaDetailUI extends UI {

	private String productID;
	private ImageView ivImg;
	private TextView tvName;
	private TextView tvPrice;
	private TextView tvDescription;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(480, 240);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_eca_detail);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("商品详情");
		productID = getIntent().getStringExtra("productID");
		ivImg = (ImageView) findViewById(R.id.iv_eca_detail_img);
		tvName = (TextView) findViewById(R.id.tv_eca_detail_name);
		tvPrice = (TextView) findViewById(R.id.tv_eca_detail_price);
		tvDescription = (TextView) findViewById(R.id.tv_eca_detail_description);
		loadDetail();
	}

	private void loadDetail() {
		showLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null when building the parameters or the request throws, and showDetail
				// reports that as a server failure.
				JSONObject jo = null;
				try {
					JSONObject para = new JSONObject();
					para.put("ECID", "602935");
					// When the productID extra is absent, org.json's put with a null value leaves
					// ProductID out of the parameters.
					para.put("ProductID", productID);
					jo = new Response().execute(Constants.GET_ECA_DETAIL_PATH + "?ModuleType=" + moduleType, para);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local because the anonymous Runnable below may only capture
				// final or effectively final variables, and jo is reassigned inside the try.
				final JSONObject result = jo;
				// Views may only be touched on the main thread, so both hiding the indicator and
				// applying the result are posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						showDetail(result);
					}
				});
			}
		}).start();
	}

	private void showDetail(JSONObject jo) {
		try {
			// getBoolean throws if "Result" is absent or not a boolean, which lands in the catch
			// below, where a generic failure is toasted and the screen closes.
			if (jo != null && jo.getBoolean("Result")) {
				JSONObject info = jo.getJSONObject("Info");
				tvName.setText(info.optString("ProductName"));
				tvPrice.setText("￥" + info.optString("Price"));
				tvDescription.setText(info.optString("Description"));
				asyncImageLoader.loadDrawable(ivImg, R.drawable.framework_img_loading_640_212,
						R.drawable.framework_img_loading_640_212, info.optString("ImageUrl"), true,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable) {
								// A null bitmap leaves the image view as it is.
								if (imageDrawable != null) {
									ivImg.setImageBitmap(imageDrawable);
								}
							}
						});
				// Returning here is the only path that keeps the screen open; every other outcome
				// falls through to finish().
				return;
			}
			// A null response means the request itself failed; otherwise the server's "Notice" is
			// shown, or the not-found text when there is none.
			showToast(jo == null ? getString(R.string.loading_server_failure) : jo.optString("Notice", "未找到该商品"));
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getString(R.string.loading_server_failure));
		}
		finish();
	}
}
