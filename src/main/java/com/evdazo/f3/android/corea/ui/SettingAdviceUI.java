/*
 * Collects feedback text and posts it to the central server off the UI thread, closing the page
 * once the server accepts it. initUIData binds the text field and the submit button. onClick
 * checks the trimmed text and starts a SubmitAdviceTask. That task disables the button while the
 * request runs, then turns the reply into a toast, preferring the server's notice over the
 * built-in messages.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.ec602935.android.R;

/**
 * 意见反馈: the text typed here is submitted to the central server's SubmitAdviceToECECC (fields
 * ECID, LoginMsisdn, IMEI, Content), which answers with the XML reply util.Response reads.
 */
public class SettingAdviceUI extends UI {
	private EditText etAdvice;
	private Button bSubmit;

	@Override
	public void initUIResource() {
		setContentView(R.layout.framework_setting_advice);
		super.initUIResource();
		tbSetBarTitleText(getString(R.string.setting_advice));
	}

	@Override
	public void initUIData() {
		super.initUIData();
		etAdvice = (EditText) findViewById(R.id.setting_advice_et_content);
		bSubmit = (Button) findViewById(R.id.setting_advice_b_submit);
		bSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.setting_advice_b_submit: // 提交
			// Trimming first means text made only of spaces counts as empty, so it is rejected
			// with a toast and no request is sent.
			String advice = etAdvice.getText().toString().trim();
			if (TextUtils.isEmpty(advice)) {
				showToast("请输入您的意见或建议");
				break;
			}
			new SubmitAdviceTask(advice).execute();
			break;
		}
	}

	public class SubmitAdviceTask extends AsyncTask<Object, Object, Response> {
		private String advice;

		public SubmitAdviceTask(String advice) {
			this.advice = advice;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
			// The button stays disabled until onPostExecute, so repeated taps cannot send the same
			// feedback twice.
			bSubmit.setEnabled(false);
		}

		@Override
		protected Response doInBackground(Object... params) {
			ContentValues cv = new ContentValues();
			cv.put("ECID", "602935");
			cv.put("LoginMsisdn", new PreferencesManager(SettingAdviceUI.this).getUserNewPhone());
			cv.put("IMEI", Engine.getIMEI(SettingAdviceUI.this));
			cv.put("Content", advice);
			Response res = new Response();
			try {
				String url = Constants.getCentralInterfaceServer(SettingAdviceUI.this)
						+ Constants.INTERFACE_SSUBMITADVICETOECECC;
				res = res.execute(url, cv);
			} catch (Exception e) {
				// A failed request is only logged; res is then still the empty Response created
				// above, so onPostExecute gets a non-null value.
				LogManager.logEx(e);
			}
			return res;
		}

		@Override
		protected void onPostExecute(Response res) {
			hideLoading();
			bSubmit.setEnabled(true);
			String notice = res == null ? null : res.getNotice();
			if (res != null && res.isResult()) {
				showToast(TextUtils.isEmpty(notice) ? "提交成功，谢谢您的反馈！" : notice);
				// Only a successful submit closes the page; on failure the typed text stays in
				// place for a retry.
				finish();
			} else {
				showToast(TextUtils.isEmpty(notice) ? "提交失败，请稍后重试！" : notice);
			}
		}
	}
}
