/*
 * Edits or creates a delivery address and saves it to the server. onCreate fills three fields from
 * the address passed in the intent, or from a blank address when none is passed. The save button
 * runs save, which checks the trimmed fields and sends them with an add or update action. On a
 * true "result" it returns the entered values to the caller and closes; failures keep the screen
 * open with a message.
 */
package com.evdazo.f3.android.module.ecb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import org.json.JSONObject;

/**
 * 填写/修改收货地址：extra "addressBean_Key"（EcbReceiveGoodsAddressBean，id 为 0 时新增）。
 * 保存到服务器（AddAddress.ashx action=add 或 update）后返回 RESULT_OK 与 "username"、"mobile"、"address"。
 */
public class EcbAddAddress extends UI {

	private EcbReceiveGoodsAddressBean bean;
	private EditText etName;
	private EditText etMobile;
	private EditText etAddress;
	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_ecb_add_address);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("收货地址");
		bean = (EcbReceiveGoodsAddressBean) getIntent().getSerializableExtra(EcbOrderDetail.ADDRESSBEAN_KEY);
		// Without an address extra a fresh bean is used, whose id 0 makes save send "add" and
		// whose empty strings leave the fields blank.
		if (bean == null) {
			bean = new EcbReceiveGoodsAddressBean();
		}
		etName = (EditText) findViewById(R.id.et_address_name);
		etMobile = (EditText) findViewById(R.id.et_address_mobile);
		etAddress = (EditText) findViewById(R.id.et_address_address);
		btnSave = (Button) findViewById(R.id.btn_address_save);
		etName.setText(bean.getName());
		etMobile.setText(bean.getTelNum());
		etAddress.setText(bean.getAddress());
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_address_save) {
			save();
		}
	}

	private void save() {
		final String name = etName.getText().toString().trim();
		final String mobile = etMobile.getText().toString().trim();
		final String address = etAddress.getText().toString().trim();
		// Fields are checked in the order name, mobile, address; only the first empty one is
		// reported, and nothing is sent.
		if (StringUtil.isNullOrEmpty(name)) {
			showToast("请填写收货人姓名");
			return;
		}
		if (StringUtil.isNullOrEmpty(mobile)) {
			showToast("请填写手机号码");
			return;
		}
		if (StringUtil.isNullOrEmpty(address)) {
			showToast("请填写收货地址");
			return;
		}
		JsonRequestParams params = new JsonRequestParams();
		// Id 0 selects "add"; any other id selects "update" and also sends that id as "addressid",
		// e.g. id 17 sends action=update and addressid=17.
		params.put("action", bean.getId() == 0 ? "add" : "update");
		if (bean.getId() != 0) {
			params.put("addressid", bean.getId() + "");
		}
		params.put("ecid", "602935");
		params.put("moduleType", "" + HomePage.ECB_MODULETYPE);
		params.put("msisdn", new PreferencesManager(this).getUserId("9999"));
		params.put("username", name);
		params.put("mobile", mobile);
		params.put("address", address);
		ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_UPDATE_ADDRESS, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Without a connection a toast is shown instead of the loading indicator; nothing
				// here cancels the request.
				if (!Engine.hasInternet(EcbAddAddress.this)) {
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
				// optBoolean treats a missing or non-boolean "result" as failure.
				if (response != null && response.optBoolean("result", false)) {
					// The caller receives the trimmed text the user typed, not values echoed back
					// by the server.
					Intent data = new Intent();
					data.putExtra("username", name);
					data.putExtra("mobile", mobile);
					data.putExtra("address", address);
					setResult(RESULT_OK, data);
					finish();
				} else {
					// Shows the server's "notice" when present, otherwise the default save-failure
					// text.
					showMsg(response == null ? "地址保存失败" : response.optString("notice", "地址保存失败"));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				showMsg(getString(R.string.msg_error_server));
			}
		});
	}
}
