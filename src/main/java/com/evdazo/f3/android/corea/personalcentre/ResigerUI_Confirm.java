/*
 * Collects a new password twice and sends it, with the phone number and verification code from the
 * launching intent, either to register an account or to reset a password, depending on operType.
 * The goRegist launchers put the extras, onCreate reads them, and initViews wires the two fields,
 * the protocol checkbox and the submit button. The button is enabled only while both fields hold
 * text; a click then needs the checkbox ticked and both trimmed passwords equal before it calls
 * regist (type 1) or findPassword (type 2). Each posts a DTO through APIClient and shows a loading
 * indicator from onStart to onFinish. Success stores the user id and phone in preferences, opens
 * module 14 and pops the activity stack, except a password change, which finishes with RESULT_OK.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.ProtocolUI;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.ec602935.android.R;

public class ResigerUI_Confirm extends UI implements TextWatcher {

	/**
	 * Intent extra keys used by both goRegist overloads when writing and by onCreate when reading;
	 * they are public and not final, so both sides see any reassignment.
	 */
	public static String CODE_EXTRA = "code_extra";
	public static String PHONE_EXTRA = "phone_extra";
	public static String OPERTYPE_EXTRA = "opertype_extra";
	public static String TITLE_EXTRA = "title_extra";

	/**
	 * Without OPERTYPE_EXTRA, operType reads as 0, so the button keeps its layout label and a
	 * click matches neither case and sends nothing.
	 */
	public static void goRegist(Context mContext, String code, String phone) {
		Intent i = new Intent(mContext, ResigerUI_Confirm.class);
		i.putExtra(CODE_EXTRA, code);
		i.putExtra(PHONE_EXTRA, phone);
		mContext.startActivity(i);
	}
	
	/**
	 * opertype 1 means registration and 2 means password reset; title goes to the title bar and,
	 * on a reset, decides whether success returns to the caller or jumps to module 14.
	 */
	public static void goRegist(Context mContext, String code, String phone,int opertype,String title) {
		Intent i = new Intent(mContext, ResigerUI_Confirm.class);
		i.putExtra(CODE_EXTRA, code);
		i.putExtra(PHONE_EXTRA, phone);
		i.putExtra(OPERTYPE_EXTRA, opertype);
		i.putExtra(TITLE_EXTRA, title);
		mContext.startActivity(i);
	}

	private EditText psd;
	private EditText psd_again;
	private Button registBtn;

	public String codeTxt;
	public String phoneTxt;
	public String titleTxt;

	/**
	 * Used only to delay finish() by 2000 ms after a successful password change.
	 */
	private Handler handler = new Handler();

	private TextView app_name;// 显示协议名称，默认：用户协议

	/**
	 * Protocol name shown in app_name and appended to the toast when the checkbox is unticked.
	 */
	private String tips;
	private PreferencesManager manager;
	private CheckBox protocolCheck;
	private int operType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.framework_usercentre_regist_confirm);
		super.onCreate(savedInstanceState);
		
		manager = new PreferencesManager(this);

		codeTxt = getIntent().getStringExtra(CODE_EXTRA);
		phoneTxt = getIntent().getStringExtra(PHONE_EXTRA);
		// Defaults to 0 when the extra is missing.
		operType = getIntent().getIntExtra(OPERTYPE_EXTRA, 0);
		titleTxt = getIntent().getStringExtra(TITLE_EXTRA);
		// titleTxt is null when opened through the two-argument goRegist. The reset success path
		// calls titleTxt.contains, so that null throws there and the catch shows the format error.
		tbSetBarTitleText(titleTxt);
		// Registers this activity, so popAllActivity after a successful request closes it with the
		// rest of the stack.
		screenManager.pushActivity(this);
		initViews();
	}
	
	public void goProtocol(View view){
		ProtocolUI.goProtocolUI(this);
	}

	private void initViews() {
		tips = "《用户协议》";
		psd = (EditText) this.findViewById(R.id.psd);
		psd_again = (EditText) this.findViewById(R.id.psd_again);
		psd.addTextChangedListener(this);
		psd_again.addTextChangedListener(this);
		registBtn = (Button) findViewById(R.id.registBtn);
		app_name = (TextView) findViewById(R.id.app_name);

		app_name.setText(tips);
		// Runs once so the button starts disabled while both fields are empty; it needs psd,
		// psd_again and registBtn found above.
		checkFieldsForEmptyValues();
		protocolCheck = (CheckBox) findViewById(R.id.nextCheck);
		
		// Any other operType leaves the label from the layout.
		switch (operType) {
		case 1:
			registBtn.setText(R.string.usercenre_login_reg);
			break;
		case 2:
			registBtn.setText(R.string.usercenre_login_submit);
			break;
		}
		
		registBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!protocolCheck.isChecked()) {
					showToast("请先阅读并同意" + tips);
					return;
				}
				// Both values are trimmed before comparing and sending, so "abc " and "abc" match
				// and "abc" is sent.
				String password = psd.getText().toString().trim();
				String secondPassword = psd_again.getText().toString().trim();
				if (password.equals(secondPassword)) {
					switch (operType) {
					case 1:
						//注册
						regist(password);
						break;
					case 2:
						//找回密码
						findPassword(password);
						break;
					}
				} else {
					showToast("密码不一致");
				}
			}
		});
	}

	/**
	 * 找回密码进入 修改密码
	 */
	protected void findPassword(String pswd) {
		// Builds the reset request from the phone and code passed in by the intent and the new
		// password.
		InGetPassword dto = new InGetPassword();
		dto.setECID("602935");
		dto.setIMEI(Engine.getIMEI(this));
		dto.setMsisdn(phoneTxt);
		dto.setPassword(pswd);
		dto.setVerificationCode(codeTxt);
		APIClient.post("app/app_terminal_login!updatePassword.action", dto,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showLoading();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// Any exception thrown during parsing or the handling below, such as a
						// null bean, ends in this catch and shows the data format toast.
						try {
							OutFindPsd dto = JSON.parseObject(content,
									OutFindPsd.class);
							if (dto.isSuccess()) {
								// A title containing "修改" (change) means a password change: show
								// the notice and, 2000 ms later, finish with RESULT_OK. Any other
								// title behaves like a registration success.
								if(titleTxt.contains("修改")){
									showMsg(dto.getNotice());
									handler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											setResult(RESULT_OK);
											ResigerUI_Confirm.this.finish();
										}
									}, 2000);
								}else{
									showToast(dto.getNotice());
									
									// ShareUI later reads this id and phone when it posts point
									// updates.
									manager.setUserNewId(dto.getBean().getUserId());
									manager.setUserNewPhone(phoneTxt);
									goModuleEntre(ResigerUI_Confirm.this, 14);
									screenManager.popAllActivity();
								}
							} else {
								showToast(dto.getNotice());
							}
						} catch (Exception e) {
							showToast(R.string.data_format_error);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						showToast(R.string.loading_server_failure);
					}
				});
	}

	protected void regist(String password) {
		InRegister dto = new InRegister();
		dto.setClientType("a");
		dto.setECID("602935");
		dto.setIMEI(Engine.getIMEI(this));
		dto.setPassword(password);
		dto.setPlatform(Constants.platform);
		dto.setUA(Engine.getUa());
		dto.setVerificationCode(codeTxt);
		dto.setVersion(Engine.getVersionCode(this));
		dto.setMsisdn(phoneTxt);

		LogUtil.d("InRegister-->" + dto.toString());

		APIClient.post("app/app_terminal_login!register.action", dto,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showLoading();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {

							OutRegister outPut = JSON.parseObject(content,
									OutRegister.class);
							
							// Unlike findPassword, the notice is toasted whether or not isSuccess
							// is true.
							showToast(outPut.getNotice());
							
							if (outPut.isSuccess()) {

								manager.setUserNewId(outPut.getBean().getUserId());
								manager.setUserNewPhone(phoneTxt);
								goModuleEntre(ResigerUI_Confirm.this, 14);
								screenManager.popAllActivity();
							}
						} catch (Exception e) {
							showToast(R.string.data_format_error);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						showToast(R.string.loading_server_failure);
					}
				});
	}

	/**
	 * Empty; it is required by TextWatcher. Only onTextChanged does work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		checkFieldsForEmptyValues();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Enables the button only when both untrimmed fields have at least one character, and swaps
	 * the background to match. For example, "a" and "" leaves it disabled.
	 */
	private void checkFieldsForEmptyValues() {

		String password = psd.getText().toString();
		String passwordAgain = psd_again.getText().toString();

		if (password.equals("") || passwordAgain.equals("")) {
			registBtn.setEnabled(false);
			registBtn
					.setBackgroundResource(R.drawable.framework_usercentre_getcode_unavalible);
		} else {
			registBtn.setEnabled(true);
			registBtn
					.setBackgroundResource(R.drawable.framework_usercentre_login_custom_btn_bg);
		}
	}

}
