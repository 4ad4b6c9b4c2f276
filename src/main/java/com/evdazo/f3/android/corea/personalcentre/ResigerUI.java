/*
 * Verifies a phone number by SMS code before registration or a password change, and the opertype
 * extra is sent with each request. The user requests a code, which locks the request button for 80
 * seconds, then confirms. phoneTxt and codeTxt are captured on those two clicks and sent to the
 * server. A confirmed code opens ResigerUI_Confirm, and when the title contains 修改 that screen is
 * opened for a result, and any result closes this one. The confirm button is enabled only while
 * both text fields are non-empty.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.ui.ProtocolUI;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.Util;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.ec602935.android.R;

public class ResigerUI extends UI implements TextWatcher{
	private EditText phoneEdt;
	private EditText verifyCodeEdit;
	private CheckBox protocolCheck;
	private Button confirmBtn;
	private Button getCodeBtn;
	private String tips;
	private Button app_name;
	private TimeCount timeCount;
	private int opertype;
	private static final String OPERTYPE_EXTRAS= "opertype_extras";
	private static final String TITLE_EXTRS = "title_extrs";
	private static final String PHONE_EXTRAS = "phone_extras";
	private String phoneExtra;
	public static void goRegist(Context context,String title,int opertype){
		Intent intent=new Intent(context, ResigerUI.class);
		intent.putExtra(TITLE_EXTRS, title);
		intent.putExtra(OPERTYPE_EXTRAS, opertype);
		context.startActivity(intent);
	}
	/**
	 * Same as goRegist, but also passes a phone number that initViews shows and locks.
	 */
	public static void goRegistWithPhone(Context context,String title,int opertype,String phone){
		Intent intent=new Intent(context, ResigerUI.class);
		intent.putExtra(TITLE_EXTRS, title);
		intent.putExtra(OPERTYPE_EXTRAS, opertype);
		intent.putExtra(PHONE_EXTRAS, phone);
		context.startActivity(intent);
	}
	
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.framework_usercentre_regist);
		super.onCreate(savedInstanceState);
		title=getIntent().getStringExtra(TITLE_EXTRS);
		phoneExtra=getIntent().getStringExtra(PHONE_EXTRAS);
		
		tbSetBarTitleText(title);
		// Defaults to 0 when the extra is absent; the value is sent unchanged in both captcha
		// requests.
		opertype=getIntent().getIntExtra(OPERTYPE_EXTRAS, 0);
		tips="《用户协议》";
		screenManager.pushActivity(this);
		initViews();
	}

	private void initViews() {
		phoneEdt=(EditText) findViewById(R.id.phoneEdt);
		verifyCodeEdit=(EditText) findViewById(R.id.verifyCodeEdt);
		confirmBtn=(Button) findViewById(R.id.confirmBtn);
		getCodeBtn=(Button) findViewById(R.id.getCodeBtn);
		app_name = (Button) findViewById(R.id.app_name);
		protocolCheck = (CheckBox) findViewById(R.id.nextCheck);
		confirmBtn.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		app_name.setText(tips);
		phoneEdt.addTextChangedListener(this);
		verifyCodeEdit.addTextChangedListener(this);
		phoneEdt.setHint(R.string.usercenre_accountmanager_changephone_hint);
		// Runs once so confirm starts disabled; setting phoneExtra below fires onTextChanged
		// through the watcher added above and checks again.
		checkFieldsForEmptyValues();
		// A supplied phone is shown and disabled, so the code can only be requested for that
		// number.
		if(!TextUtils.isEmpty(phoneExtra)){
			phoneEdt.setText(phoneExtra);
			phoneEdt.setEnabled(false);
			phoneEdt.setEnabled(false);
		}
		
	}
	public void goProtocol(View v){
		ProtocolUI.goProtocolUI(this);
	}
	private String phoneTxt;
	private String codeTxt;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.getCodeBtn:
			//先判断是否是手机号码，如果不是，不能拿
			phoneTxt = phoneEdt.getText().toString().trim();
			if(!Util.isPhoneNumber(phoneTxt)){
				showMsg("手机号不正确");
				return;
			}
			getVerifyCode();
			break;
		case R.id.confirmBtn:
			// The agreement checkbox is checked before the code; failing either check stops with a
			// toast and sends no request.
			if(!protocolCheck.isChecked()){
				showToast("请先阅读并同意"+tips);
				return;
			}
			codeTxt = verifyCodeEdit.getText().toString().trim();
			if(TextUtils.isEmpty(codeTxt)){
				showToast("验证码有误，请重新输入");
				return;
			}
			confirmVerifyCode();
			break;

		}
		
	}
	private void confirmVerifyCode() {
		IncheckCaptcha	incheckCaptcha=new IncheckCaptcha();
		incheckCaptcha.setECID("602935");
		// Sends phoneTxt as captured on the last code request, not the phone field's current text.
		incheckCaptcha.setMsisdn(phoneTxt);
		incheckCaptcha.setVerificationCode(codeTxt);
		incheckCaptcha.setOperType(opertype);
		APIClient.post("app/app_terminal_login!checkCaptcha.action", incheckCaptcha, new AsyncHttpResponseHandler(){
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
					BaseResponse baseResponse=JSON.parseObject(content, BaseResponse.class);
					showToast(baseResponse.getNotice());
					if(baseResponse.isSuccess()){
						//去设置密码
						if(title.contains("修改")){
							goConfirmUI(ResigerUI.this, codeTxt, phoneTxt, opertype, title);
						}else{
							ResigerUI_Confirm.goRegist(ResigerUI.this, codeTxt, phoneTxt, opertype, title);	
						}
						
					}
				} catch (Exception e) {
					// A body that fastjson cannot parse shows a format error instead of the
					// notice.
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
	 * Carries the code, phone, opertype and title to the confirm screen under that screen's own
	 * extra keys.
	 */
	protected void goConfirmUI(Context context, String code,String phone,int opertype,String title){
		Intent intent=new Intent(this,ResigerUI_Confirm.class);
		intent.putExtra(ResigerUI_Confirm.CODE_EXTRA, code);
		intent.putExtra(ResigerUI_Confirm.PHONE_EXTRA, phone);
		intent.putExtra(ResigerUI_Confirm.OPERTYPE_EXTRA, opertype);
		intent.putExtra(ResigerUI_Confirm.TITLE_EXTRA, title);
		startActivityForResult(intent, ResigerUI.REQUEST_FOR_CHANGE_PASSWORD);
	}
	private final static int REQUEST_FOR_CHANGE_PASSWORD=0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any result code from the confirm screen closes this one, so going back skips the
		// verification step.
		case REQUEST_FOR_CHANGE_PASSWORD:
			finish();
			break;
		}
	}
	private void getVerifyCode() {
		InGetCaptcha	ingetCaptcha=new InGetCaptcha();
		ingetCaptcha.setECID("602935");
		ingetCaptcha.setMsisdn(phoneTxt);
		ingetCaptcha.setOperType(opertype);
		APIClient.post("app/app_terminal_login!getCaptcha.action", ingetCaptcha, new AsyncHttpResponseHandler(){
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
					BaseResponse baseResponse=JSON.parseObject(content, BaseResponse.class);
					showToast(baseResponse.getNotice());
					if(baseResponse.isSuccess()){
						// 80000 ms with a 1000 ms tick keeps the button locked for about 80
						// seconds, updating its text once per second.
						timeCount = new TimeCount(80000, 1000);
						timeCount.start();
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
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		checkFieldsForEmptyValues();
		
	}
	/**
	 * Only checks for empty strings, so whitespace counts as filled; onClick trims and rejects an
	 * empty code with a toast.
	 */
	private void checkFieldsForEmptyValues() {

		String phone = phoneEdt.getText().toString();
		String code = verifyCodeEdit.getText().toString();

		if (phone.equals("") || code.equals("")) {
			confirmBtn.setEnabled(false);
			confirmBtn.setBackgroundResource(R.drawable.framework_usercentre_getcode_unavalible);
		}
		else {
			confirmBtn.setEnabled(true);
			confirmBtn.setBackgroundResource(R.drawable.framework_usercentre_login_custom_btn_bg);
		}
	}
	
	@Override
	protected void onDestroy() {
		// A running countdown would keep updating this finished screen's button.
		if (timeCount != null)
			timeCount.cancel();
		super.onDestroy();
	}

	/**
	 * Locks the code button while counting down and unlocks it when time runs out; a new instance
	 * is made for each successful code request.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
		}

		@Override
		public void onFinish() {//计时完毕时触发  
			// Restores the clickable state and normal background so a new code can be requested.
			getCodeBtn.setText("重新获取 ");
			getCodeBtn.setBackgroundResource(R.drawable.framework_usercentre_login_custom_btn_bg);
			getCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示  
			getCodeBtn.setClickable(false);
			// Integer division drops the remainder: with 79500 ms left the button shows 79
			// seconds.
			getCodeBtn.setText("  " + millisUntilFinished / 1000 + "秒后重新获取");
			getCodeBtn.setBackgroundResource(R.drawable.framework_usercentre_getcode_unavalible);
		}
	 }

}
