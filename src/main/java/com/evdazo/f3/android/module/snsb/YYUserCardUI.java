/*
 * The screen for editing the user's own card. In initUIData, LoadCardTask resolves the circle user
 * id through SNSUserManager on a worker thread, fetches the card and fills the fields, falling
 * back to the member's record where a New_ value is missing. The save button checks the name and
 * the id, builds the update request from the fields, and SaveCardTask posts it. The uid field is
 * shared: LoadCardTask writes it and save reads it, so saving before the load has set it is
 * refused.
 */
package com.evdazo.f3.android.module.snsb;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.ec602935.android.R;

import org.json.JSONObject;

/**
 * 我的名片：the card the other members of a circle see (name, gender, address, signature, whether
 * they may call or text). It is read with GetUserByUID and saved with UpdateUserByUID; saving
 * closes the screen with RESULT_OK. Extra "isFromCircle" (boolean): opened while joining a circle,
 * which is said at the top.
 */
public class YYUserCardUI extends UI {

	private EditText etName, etAddress, etSignature;
	private RadioButton rbMale, rbFemale;
	private CheckBox cbPublic;
	private View progressBar;
	/**
	 * Stays 0 until LoadCardTask sets it; save refuses while it is not positive.
	 */
	private int uid;

	@Override
	public void setTopBarAndAction() {
		setContentView(R.layout.module_snsb_user_card);
		tbSetBarTitleText("我的名片");
		tbShowButtonLeft(true);
		tbGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button save = (Button) findViewById(R.id.btn_top_right);
		// The top bar's right button doubles as Save, so it is made visible and relabelled here.
		save.setVisibility(View.VISIBLE);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	public void initUIResource() {
		super.initUIResource();
		etName = (EditText) findViewById(R.id.et_name);
		etAddress = (EditText) findViewById(R.id.et_address);
		etSignature = (EditText) findViewById(R.id.et_signature);
		rbMale = (RadioButton) findViewById(R.id.rb_male);
		rbFemale = (RadioButton) findViewById(R.id.rb_female);
		cbPublic = (CheckBox) findViewById(R.id.cb_public);
		progressBar = findViewById(R.id.progress_bar);
		findViewById(R.id.tv_card_tips).setVisibility(
				getIntent().getBooleanExtra("isFromCircle", false) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initUIData() {
		super.initUIData();
		new LoadCardTask().execute();
	}

	private void save() {
		String name = etName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请填写姓名");
			return;
		}
		// Also stops a tap made before LoadCardTask has set uid.
		if (uid <= 0) {
			showToast("请先登录");
			return;
		}
		try {
			JSONObject request = new JSONObject();
			request.put("ECID", "602935");
			// UID is sent as a string, while gender and visibility are sent as numbers. For
			// example, a male user with the box checked sends New_Gender 1 and New_ispublic 1.
			request.put("UID", "" + uid);
			request.put("New_UserName", name);
			request.put("New_Gender", rbMale.isChecked() ? 1 : 0);
			request.put("New_Address", etAddress.getText().toString().trim());
			request.put("New_Signature", etSignature.getText().toString().trim());
			request.put("New_ispublic", cbPublic.isChecked() ? 1 : 0);
			new SaveCardTask().execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 读取名片 */
	class LoadCardTask extends AsyncTask<Object, Object, JSONObject> {
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			// Runs on the worker thread because getUserID may register the number with the server.
			// The value lands in the activity field that onPostExecute and save read.
			uid = SNSUserManager.getInstance(getApplicationContext()).getUserID();
			if (uid <= 0) {
				return null;
			}
			try {
				JSONObject request = new JSONObject();
				request.put("ECID", "602935");
				request.put("UID", "" + uid);
				return new Response().execute(Constants.SNSB_SERVER_DOMAIN
						+ Constants.METHOD_GETUSERBYID, request);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			progressBar.setVisibility(View.GONE);
			// Checked before json because a missing id also makes doInBackground return null. This
			// shows the login hint instead of the network message.
			if (uid <= 0) {
				showToast("请先登录");
				return;
			}
			if (json == null) {
				showToast("网络连接失败了~");
				return;
			}
			// A card not filled in yet starts from the member's record.
			etName.setText(json.optString("New_UserName", json.optString("UserName")));
			etAddress.setText(json.optString("New_Address", json.optString("Address")));
			etSignature.setText(json.optString("New_Signature"));
			// optInt falls back when New_Gender is absent or not a number: any positive Gender
			// then counts as male. For example, Gender 2 gives 1 and Gender 0 gives 0.
			int gender = json.optInt("New_Gender", json.optInt("Gender") > 0 ? 1 : 0);
			// Both buttons are set explicitly, so exactly one ends up checked whatever the
			// layout's default is.
			rbMale.setChecked(gender != 0);
			rbFemale.setChecked(gender == 0);
			// Only the value exactly 1 checks the box, whether it comes from New_ispublic or, as a
			// fallback, from ispublic.
			cbPublic.setChecked(json.optInt("New_ispublic", json.optInt("ispublic")) == 1);
		}
	}

	/** 保存名片 */
	class SaveCardTask extends AsyncTask<JSONObject, Object, JSONObject> {
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// params[0] is the request built in save; no id check is repeated here.
			return new Response().execute(Constants.SNSB_SERVER_DOMAIN
					+ Constants.METHOD_UPDATEUSERBYUID, params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			progressBar.setVisibility(View.GONE);
			if (json == null) {
				showToast("网络连接失败了~");
			} else if (json.optBoolean("Result")) {
				showToast("名片已保存");
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(json.optString("Notice", "保存失败"));
			}
		}
	}
}
