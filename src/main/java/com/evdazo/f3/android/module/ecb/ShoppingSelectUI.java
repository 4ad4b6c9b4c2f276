/*
 * Lets the user pick a property and, for an immediate purchase, a quantity for one product, then
 * either adds it to the cart or submits an order for it. onCreate reads the product id and mode
 * from the intent and builds the views with OK disabled. loadAttribute then fetches the product;
 * its success handler fills in name and price, adds one radio button per property and enables OK.
 * In mode 0 OK calls addToCard, which returns RESULT_OK with the server notice. Any other mode
 * runs buyNow on a new thread, which posts back to the UI thread to open EcbOrderDetail, and an OK
 * result from that page closes this screen with RESULT_OK too.
 */
package com.evdazo.f3.android.module.ecb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.shellh.HomePage;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择商品属性：extra "productid"，"code" 0 为加入购物车（返回 RESULT_OK 与提示 "msg"），
 * 1 为立即购买（选好属性和数量后直接提交订单，进入 EcbOrderDetail，订单页返回 RESULT_OK 时一并关闭）。
 */
public class ShoppingSelectUI extends UI {

	/**
	 * Request code for EcbOrderDetail; onActivityResult reacts only to this code together with
	 * RESULT_OK.
	 */
	private static final int REQUEST_ORDER = 1002;

	private int productId;
	/**
	 * 0 adds to the cart; every branch tests only code == 0, so any other value means buy now.
	 */
	private int code;
	/**
	 * Null until loadAttribute succeeds, so OK is ignored before the product is loaded.
	 */
	private ShopBean bean;
	/**
	 * Quantity for buy now, kept between ShopCardAdapter.MIN_COUNT and MAX_COUNT by onClick;
	 * addToCard does not send it.
	 */
	private int count = ShopCardAdapter.MIN_COUNT;
	/**
	 * Source of the user ids sent with the cart and order requests.
	 */
	private PreferencesManager manager;

	private TextView tvName;
	private TextView tvPrice;
	private TextView tvPropertyTitle;
	private RadioGroup rgProperty;
	private View llCount;
	private TextView tvCount;
	private Button btnSub;
	private Button btnAdd;
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_ecb_shopping_select);
		super.onCreate(savedInstanceState);
		// Missing extras default to 0, which means product id 0 and the add-to-cart mode.
		productId = getIntent().getIntExtra("productid", 0);
		code = getIntent().getIntExtra("code", 0);
		manager = new PreferencesManager(this);
		initLayout();
		// The request is asynchronous, so the screen stays with OK disabled until its success
		// handler runs.
		loadAttribute();
	}

	private void initLayout() {
		tbSetBarTitleText(code == 0 ? "加入购物车" : "立即购买");
		tvName = (TextView) findViewById(R.id.tv_select_name);
		tvPrice = (TextView) findViewById(R.id.tv_select_price);
		tvPropertyTitle = (TextView) findViewById(R.id.tv_select_property_title);
		rgProperty = (RadioGroup) findViewById(R.id.rg_select_property);
		llCount = findViewById(R.id.ll_select_count);
		tvCount = (TextView) findViewById(R.id.tv_select_count);
		btnSub = (Button) findViewById(R.id.btn_select_sub);
		btnAdd = (Button) findViewById(R.id.btn_select_add);
		btnOk = (Button) findViewById(R.id.btn_select_ok);
		btnOk.setText(code == 0 ? "加入购物车" : "立即购买");
		// 购物车里的数量在购物车页面再加减，这里只有立即购买选数量
		llCount.setVisibility(code == 0 ? View.GONE : View.VISIBLE);
		btnSub.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		// Stays disabled until the product is loaded, so buyNow is only reached once bean is set.
		btnOk.setEnabled(false);
		// Shows the starting count and sets the buttons; at MIN_COUNT, minus starts disabled.
		showCount();
	}

	/**
	 * 查询商品及其属性：{"result":true,"info":{商品...,"properties":[{"propertyid","propertyname"}]}}
	 */
	private void loadAttribute() {
		JsonRequestParams params = new JsonRequestParams();
		params.put("moduletype", HomePage.ECB_MODULETYPE);
		// The same ecid and moduletype go with every request made from this screen.
		params.put("ecid", "602935");
		params.put("productid", productId + "");
		ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_SELECT_SHOP, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Without a network, a toast is shown instead of the loading indicator.
				if (!Engine.hasInternet(ShoppingSelectUI.this)) {
					showToast(getString(R.string.loading_server_failure));
				} else {
					showLoading();
				}
				super.onStart();
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the indicator never stays up.
				hideLoading();
				super.onFinish();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					// getBoolean throws if "result" is missing or not a boolean; the catch then
					// shows the parse-failure toast, and OK stays disabled because
					// setEnabled(true) is never reached.
					if (response != null && response.getBoolean("result")) {
						JSONObject info = response.getJSONObject("info");
						bean = new ShopBean(info);
						tvName.setText(bean.getProductname());
						tvPrice.setText("￥" + bean.getSalesprice());
						JSONArray properties = info.optJSONArray("properties");
						// Clears buttons from an earlier response so properties are not listed
						// twice.
						rgProperty.removeAllViews();
						// A missing "properties" array leaves the group empty instead of failing.
						for (int i = 0; properties != null && i < properties.length(); i++) {
							JSONObject p = properties.getJSONObject(i);
							RadioButton rb = new RadioButton(ShoppingSelectUI.this);
							rb.setText(p.getString("propertyname"));
							// The property id is kept in the tag, and getPropertyId reads it back
							// as an Integer.
							rb.setTag(p.getInt("propertyid"));
							rgProperty.addView(rb);
							// The first property is pre-checked, so when properties exist a choice
							// is already made.
							if (i == 0) {
								rgProperty.check(rb.getId());
							}
						}
						// The title and the group are hidden together when there are no
						// properties; getPropertyId then returns 0.
						boolean hasProperty = rgProperty.getChildCount() > 0;
						tvPropertyTitle.setVisibility(hasProperty ? View.VISIBLE : View.GONE);
						rgProperty.setVisibility(hasProperty ? View.VISIBLE : View.GONE);
						btnOk.setEnabled(true);
					} else {
						// A false result or a null response shows the server notice, or a fixed
						// text, and closes the screen.
						showToast(response == null ? "未找到该商品" : response.optString("notice", "未找到该商品"));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getString(R.string.module_ecb_parse_fail));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				showToast(getString(R.string.msg_error_server));
			}
		});
	}

	/** 选中的属性，商品没有属性时为 0 */
	private int getPropertyId() {
		// The checked id is -1 when nothing is checked, and findViewById(-1) returns null, so the
		// result is 0.
		View checked = rgProperty.findViewById(rgProperty.getCheckedRadioButtonId());
		return checked == null ? 0 : (Integer) checked.getTag();
	}

	private void showCount() {
		tvCount.setText("" + count);
		// At MIN_COUNT minus is disabled and at MAX_COUNT plus is disabled; onClick checks both
		// bounds again.
		btnSub.setEnabled(count > ShopCardAdapter.MIN_COUNT);
		btnAdd.setEnabled(count < ShopCardAdapter.MAX_COUNT);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_select_sub:
			if (count > ShopCardAdapter.MIN_COUNT) {
				count--;
			}
			showCount();
			break;
		case R.id.btn_select_add:
			if (count < ShopCardAdapter.MAX_COUNT) {
				count++;
			}
			showCount();
			break;
		case R.id.btn_select_ok:
			if (bean == null) {
				break;
			}
			// Blocks only when properties exist but none is checked.
			if (rgProperty.getChildCount() > 0 && rgProperty.getCheckedRadioButtonId() == -1) {
				showToast("请选择商品属性");
				break;
			}
			if (code == 0) {
				addToCard();
			} else {
				// Disabled while the order is in flight so it cannot be submitted twice; buyNow
				// enables it again on every outcome.
				btnOk.setEnabled(false);
				// buyNow does a blocking HTTP call, so it runs off the main thread and returns its
				// results through runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						buyNow();
					}
				}).start();
			}
			break;
		}
	}

	/** 加入购物车，成功后把服务器的提示带回商品页 */
	private void addToCard() {
		JsonRequestParams params = new JsonRequestParams();
		params.put("moduletype", HomePage.ECB_MODULETYPE);
		params.put("ecid", "602935");
		// The stored user id, with "9999" passed as the default.
		params.put("msisdn", manager.getUserId("9999"));
		params.put("productid", productId + "");
		params.put("propertyid", getPropertyId() + "");
		ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_CARD_ADD, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
				super.onStart();
			}

			@Override
			public void onFinish() {
				hideLoading();
				super.onFinish();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// optBoolean treats a missing or non-boolean result as failure instead of
				// throwing.
				if (response != null && response.optBoolean("result", false)) {
					Intent data = new Intent();
					// The server notice goes back to the caller as "msg"; a fixed text is used
					// when there is none.
					data.putExtra("msg", response.optString("notice", "已加入购物车"));
					setResult(RESULT_OK, data);
					finish();
				} else {
					// On failure the screen stays open so the user can try again.
					showMsg(response == null ? "加入购物车失败" : response.optString("notice", "加入购物车失败"));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				showToast(getString(R.string.msg_error_server));
			}
		});
	}

	/** 立即购买：与购物车提交同样的订单请求，只含这一件商品（在自己的线程里运行） */
	private void buyNow() {
		String msg;
		try {
			// The ids travel both in the query string and in the JSON body.
			HttpPost post = new HttpPost(Constants.getEcb.MODULE_ECB_CARD_SUBMIT + "?msisdn="
					+ manager.getUserId("9999") + "&ecid=602935&moduletype=" + HomePage.ECB_MODULETYPE);
			JSONObject param = new JSONObject();
			param.put("ecid", "602935");
			param.put("moduletype", HomePage.ECB_MODULETYPE);
			param.put("TotalFreight", bean.getFreight());
			// The total is unit price times quantity; for example, price 20 and count 3 give 60.
			// Freight is taken from the bean as is.
			param.put("TotalPrice", bean.getSalesprice() * count);
			param.put("date", System.currentTimeMillis());
			param.put("userid", manager.getUserNewId());
			JSONObject item = new JSONObject();
			item.put("productid", productId);
			item.put("price", bean.getSalesprice());
			item.put("count", count);
			item.put("propertyid", getPropertyId());
			param.put("info", new JSONArray().put(item));
			post.setEntity(new StringEntity(param.toString()));
			HttpResponse response = new DefaultHttpClient().execute(post);
			JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
			// getBoolean and getString throw on missing keys, which lands in the catch with the
			// generic message.
			if (json.getBoolean("result")) {
				final String orderId = json.getString("orderid");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ShoppingSelectUI.this, EcbOrderDetail.class);
						intent.putExtra("orderid_key", orderId);
						startActivityForResult(intent, REQUEST_ORDER);
						// Enabled again so another purchase can start after returning from the
						// order page.
						btnOk.setEnabled(true);
					}
				});
				// Returns early so the failure path below is skipped.
				return;
			}
			// optString gives an empty string when "notice" is absent, and the fallback below
			// replaces it.
			msg = json.optString("notice");
		} catch (Exception e) {
			e.printStackTrace();
			msg = "订单提交失败,请重新提交";
		}
		final String notice = StringUtil.isNullOrEmpty(msg) ? "订单提交失败,请重新提交" : msg;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btnOk.setEnabled(true);
				showMsg(notice);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result from the order page, such as going back, leaves the user here to change
		// the choice.
		if (requestCode == REQUEST_ORDER && resultCode == RESULT_OK) {
			// The empty intent carries no "msg".
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
}
