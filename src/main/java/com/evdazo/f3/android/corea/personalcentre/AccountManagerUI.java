/*
 * Account settings screen that shows the signed-in user's phone number and offers changing the
 * password or the phone. The back key and the exit button both close it with RESULT_OK. Only a
 * phone change is awaited as a result; when ChangePhoneUI returns RESULT_OK, the number is reread
 * from preferences and shown again.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;

public class AccountManagerUI extends UI {
	private PreferencesManager manager;
	private TextView phone;
	private LinearLayout changePhoneLayout, changePSdLayout;
	private Button exitBtn;
	/**
	 * Request code for ChangePhoneUI, matched again in onActivityResult.
	 */
	private static final int CHANGPHONEREQUEST = 0x01;

	/**
	 * 
	 * goAccountUI: 启动AccountManagerUI <br/>
	 * 
	 * @param context
	 */
	public static void goAccountUI(Context context) {
		Intent intent = new Intent(context, AccountManagerUI.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.framework_usercentre_accountmanager_layout);
		super.onCreate(savedInstanceState);
		this.tbSetBarTitleText(R.string.usercenre_accountmanager_account);
		manager = new PreferencesManager(AccountManagerUI.this);
		this.initViews();
	}

	/**
	 * 
	 * initViews:初始化View <br/>
	 */
	private void initViews() {
		changePhoneLayout = (LinearLayout) findViewById(R.id.changePhoneLayout);
		changePSdLayout = (LinearLayout) findViewById(R.id.changePSdLayout);
		phone = (TextView) findViewById(R.id.phone);
		exitBtn = (Button) findViewById(R.id.btn_exit);
		exitBtn.setOnClickListener(this);

		changePSdLayout.setOnClickListener(this);
		changePhoneLayout.setOnClickListener(this);
		phone.setText(manager.getUserNewPhone());
	}

	/**
	 * Back is consumed here so the default handling, which would close with RESULT_CANCELED, never
	 * runs; setBack closes with RESULT_OK instead.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.setBack();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setBack() {
		AccountManagerUI.this.setResult(RESULT_OK);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			setBack();
			break;
		case R.id.changePSdLayout:
			// Opens ResigerUI with the title text, the value 2 and the stored phone; it is started
			// without a request code, so returning from it does not refresh this screen.
			ResigerUI.goRegistWithPhone(AccountManagerUI.this, "修改密码", 2,
					manager.getUserNewPhone());
			break;
		case R.id.changePhoneLayout:
			Intent intent = new Intent(AccountManagerUI.this,
					ChangePhoneUI.class);
			AccountManagerUI.this.startActivityForResult(intent,
					CHANGPHONEREQUEST);
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; any request code other than CHANGPHONEREQUEST is
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHANGPHONEREQUEST:
				phone.setText(manager.getUserNewPhone());
				break;
			}
		}
	}
}
