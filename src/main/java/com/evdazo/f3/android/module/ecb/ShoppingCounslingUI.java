/*
 * Lists customer questions and seller replies for one product, and lets a logged-in user post a
 * new question. The list request and the post use the same server path with different actions,
 * both built on the shared parameters from getParams. A successful post clears the input and
 * reloads the list. counslingList holds the raw JSON items and is read directly by the inner
 * CounslingAdapter; each change to it is followed by notifyDataSetChanged.
 */
package com.evdazo.f3.android.module.ecb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品咨询：extra "productid"。列出这件商品的咨询与商家的回复（Consultation.ashx action=list），
 * 登录后可以提问（action=add）。
 */
public class ShoppingCounslingUI extends UI {

	private int productId;
	private ListView lvCounsling;
	private TextView tvNoContent;
	private EditText etContent;
	private Button btnSend;
	private List<JSONObject> counslingList = new ArrayList<JSONObject>();
	private CounslingAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_ecb_shopping_counsling);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("商品咨询");
		// A missing extra gives 0, which is still sent as productid.
		productId = getIntent().getIntExtra("productid", 0);
		lvCounsling = (ListView) findViewById(R.id.lv_counsling);
		tvNoContent = (TextView) findViewById(R.id.tv_no_content);
		etContent = (EditText) findViewById(R.id.et_counsling);
		btnSend = (Button) findViewById(R.id.btn_counsling_send);
		btnSend.setOnClickListener(this);
		adapter = new CounslingAdapter();
		lvCounsling.setAdapter(adapter);
		loadData();
	}

	/**
	 * Shared by both requests; send adds its own msisdn and content on top.
	 */
	private JsonRequestParams getParams(String action) {
		JsonRequestParams params = new JsonRequestParams();
		params.put("action", action);
		params.put("moduletype", HomePage.ECB_MODULETYPE);
		params.put("ecid", "602935");
		params.put("productid", productId + "");
		return params;
	}

	/** 咨询列表：{"result":true,"info":[{"username","content","reply","addtime"}]} */
	private void loadData() {
		ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_GET_COUNSLINGLIST, getParams("list"),
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// Without a connection a toast is shown instead of the loading indicator;
						// the request is not cancelled here.
						if (!Engine.hasInternet(ShoppingCounslingUI.this)) {
							showToast(getString(R.string.loading_server_failure));
						} else {
							showLoading();
						}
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
						// Cleared before parsing, so a false "result" or a missing "info" ends
						// with an empty list and the no-content text.
						counslingList.clear();
						// If getBoolean or an element read throws, items added before the failure
						// stay in the list and are still shown.
						try {
							if (response != null && response.getBoolean("result")) {
								JSONArray info = response.getJSONArray("info");
								for (int i = 0; i < info.length(); i++) {
									counslingList.add(info.getJSONObject(i));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						tvNoContent.setVisibility(counslingList.size() == 0 ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						// The previous list is kept on failure, so earlier entries stay visible,
						// and the empty text appears only when there were none.
						tvNoContent.setVisibility(counslingList.size() == 0 ? View.VISIBLE : View.GONE);
					}
				});
	}

	private void send() {
		String content = etContent.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(content)) {
			showToast("请输入咨询内容");
			return;
		}
		// Stops without sending when isLogin returns false; the typed content stays in the field.
		if (!isLogin(this)) {
			return;
		}
		JsonRequestParams params = getParams("add");
		params.put("msisdn", new PreferencesManager(this).getUserId("9999"));
		params.put("content", content);
		// Same path as the list request; only action=add tells the two apart.
		ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_GET_COUNSLINGLIST, params, new JsonHttpResponseHandler() {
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
				if (response != null && response.optBoolean("result", false)) {
					// Cleared only on success, so a failed post keeps the typed question for
					// another try.
					etContent.setText("");
					showToast(response.optString("notice", "咨询已提交"));
					// Reloads from the server so the new question appears with its server fields
					// instead of as a local copy.
					loadData();
				} else {
					showMsg(response == null ? "咨询提交失败" : response.optString("notice", "咨询提交失败"));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				showToast(getString(R.string.msg_error_server));
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_counsling_send) {
			send();
		}
	}

	class CounslingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return counslingList.size();
		}

		@Override
		public Object getItem(int position) {
			return counslingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; each bind sets all four texts, so no stale
			// values remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShoppingCounslingUI.this).inflate(
						R.layout.module_ecb_counsling_item, null);
			}
			JSONObject o = counslingList.get(position);
			((TextView) convertView.findViewById(R.id.tv_counsling_user)).setText(o.optString("username"));
			((TextView) convertView.findViewById(R.id.tv_counsling_time)).setText(o.optString("addtime"));
			((TextView) convertView.findViewById(R.id.tv_counsling_content)).setText("问：" + o.optString("content"));
			TextView tvReply = (TextView) convertView.findViewById(R.id.tv_counsling_reply);
			// optString gives "" for a missing key, so a missing or empty reply shows the
			// not-yet-replied text.
			String reply = o.optString("reply");
			if (StringUtil.isNullOrEmpty(reply)) {
				tvReply.setText("答：商家尚未回复");
			} else {
				tvReply.setText("答：" + reply);
			}
			return convertView;
		}
	}
}
