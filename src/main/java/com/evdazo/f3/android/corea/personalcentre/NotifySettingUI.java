/*
 * Shows notification settings as four switches and keeps them in step with stored state. The
 * sound, vibrate and message-clear switches read from and write straight to PushbPreferences, with
 * no network call. The phone-public switch starts from the launching intent's int extra. When the
 * user is logged in, changing it posts the new value to the server, and a refusal or network
 * failure flips the switch back without posting again. Leaving through the exit button or the back
 * key always returns RESULT_OK.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.PushbPreferences;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.udview.SwitchButton;
import com.evdazo.f3.ec602935.android.R;

public class NotifySettingUI extends UI implements
		CompoundButton.OnCheckedChangeListener {
	private PreferencesManager manager;
	public static final String PHONEPUBLIC = "phonePublic";
	/**
	 * Passes phonePublic as an int extra; onCreate reads 0 as private and any other value, such as
	 * 1, as public.
	 */
	public static void goNotifySettingUI(Context context,int phonePublic) {
		Intent intent = new Intent(context, NotifySettingUI.class);
		intent.putExtra(PHONEPUBLIC, phonePublic);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.framework_usercentre_notifysetting);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText(R.string.usercenre_main_account_notify);
		// Both stores are created before initViews, which reads PushbPreferences to set the
		// switches, while PreferencesManager supplies the login data used later.
		manager=new PreferencesManager(this);
		preferencesManager = new PushbPreferences(this);
		isPhonePublic=getIntent().getIntExtra(PHONEPUBLIC, 0)==0?false:true;
		findViewById(R.id.btn_exit).setOnClickListener(this);
		initViews();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			setReturn();
			break;

		}

	}
	/**
	 * The exit button and the back key both end here, so the caller receives RESULT_OK whichever
	 * way the screen is left.
	 */
	private void setReturn() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Returning true consumes the back key so only setReturn handles it; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setReturn();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

		/**
		 * Set once from the intent in onCreate and read only when initViews sets the phone switch.
		 */
		private boolean isPhonePublic;

		private SwitchButton voiceSwitchBtn;

		private SwitchButton vibrateSwitchBtn;

		private SwitchButton msgClearSwitch;

		private PushbPreferences preferencesManager;

		private SwitchButton phoneSwitchBtn;

		private void initViews() {
			voiceSwitchBtn = (SwitchButton) findViewById(R.id.voiceSwitchBtn);
			vibrateSwitchBtn = (SwitchButton) findViewById(R.id.vibrateSwitchBtn);
			msgClearSwitch = (SwitchButton) findViewById(R.id.msgClearSwitch);
			phoneSwitchBtn=(SwitchButton) findViewById(R.id.phoneSwitchBtn);
			// The phone switch gets its first state before its listener is attached, so showing
			// the current value does not post an update.
			if(isPhonePublic){
				phoneSwitchBtn.setChecked(true);
			}else{
				phoneSwitchBtn.setChecked(false);
			}
			phoneSwitchBtn.setOnCheckedChangeListener(this);
			voiceSwitchBtn.setOnCheckedChangeListener(this);
			vibrateSwitchBtn.setOnCheckedChangeListener(this);
			msgClearSwitch.setOnCheckedChangeListener(this);
			if (preferencesManager.getSettingSoundAlert()) {
				voiceSwitchBtn.setChecked(true);
			}
			else {
				voiceSwitchBtn.setChecked(false);
			}

			if (preferencesManager.getSettingVibrateAlert()) {
				vibrateSwitchBtn.setChecked(true);
			}
			else {
				vibrateSwitchBtn.setChecked(false);
			}

			// Message clear is stored as an int, and only the value 1 counts as on.
			if (preferencesManager.getSettingMessageClear()==1) {
				msgClearSwitch.setChecked(true);
			}
			else {
				msgClearSwitch.setChecked(false);
			}

		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Switches are told apart by view id; the first three only persist the new state,
			// while the phone switch goes to the server.
			switch (buttonView.getId()) {
			case R.id.voiceSwitchBtn:
				preferencesManager.setSettingSoundAlert(isChecked);
				break;

			case R.id.vibrateSwitchBtn:
				preferencesManager.setSettingVibrateAlert(isChecked);
				break;
			case R.id.msgClearSwitch:

				if (isChecked) {
					// Stored as 1 for on and 0 for off, matching the ==1 check in initViews.
					preferencesManager.setSettingMessageClear(1);
				}
				else {
					preferencesManager.setSettingMessageClear(0);
				}
				break;
			case R.id.phoneSwitchBtn:
				// With no stored user id the change is undone and nothing is posted.
				if(TextUtils.isEmpty(manager.getUserNewId())){
					showToast(R.string.usercenre_setting_not_login_tips);
					phoneSwitchBtn.toggle();
					return;
				}
				// Checked maps to 1, meaning public, and unchecked to 0.
				updateUserInfo(isChecked?1:0);
				break;
			}
		}

		/**
		 * Sends the stored phone and user id with the fixed ECID, the platform constant and the
		 * new flag; the loading indicator covers the request from start to finish.
		 */
		private void updateUserInfo(final int isPublic) {
			InUpdateUserInfo inUserInfo=new InUpdateUserInfo();
			inUserInfo.setECID("602935");
			inUserInfo.setMsisdn(manager.getUserNewPhone());
			inUserInfo.setUserId(manager.getUserNewId());
			inUserInfo.setPlatform(Constants.platform);
			inUserInfo.setPhonePublic(isPublic);
			APIClient.post("app/app_terminal_user!updateUserInfo.action", inUserInfo, new AsyncHttpResponseHandler(){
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
						// The server's notice is shown whether or not it accepted the change.
						showToast(baseResponse.getNotice());
						// On a server refusal the switch is flipped back, with its listener off so
						// that nothing is sent again.
						if(!baseResponse.isSuccess()){
							phoneSwitchBtn.setOnCheckedChangeListener(null);
							phoneSwitchBtn.toggle();
							phoneSwitchBtn.setOnCheckedChangeListener(NotifySettingUI.this);
						}
					} catch (Exception e) {
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					showToast(R.string.loading_server_failure);
					// On network failure the switch is also toggled back, without posting again.
					phoneSwitchBtn.setOnCheckedChangeListener(null);
					phoneSwitchBtn.toggle();
					phoneSwitchBtn.setOnCheckedChangeListener(NotifySettingUI.this);
				}
			});
		}
		

	}
