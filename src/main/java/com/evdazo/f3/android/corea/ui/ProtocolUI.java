/*
 * Shows the terms of service in a web view. When the fromsnsb extra equals "fromsnsb", the
 * acceptance checkbox is shown; ticking it stores acceptance in preferences and finishes with
 * RESULT_OK. In that mode the back key also finishes with RESULT_OK, and when tabbarFlag is set it
 * first requires a second press within two seconds. Otherwise back goes to the base UI handling.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;

/**
 * 服务条款界面
 */
public class ProtocolUI extends UI implements CompoundButton.OnCheckedChangeListener {
	private CheckBox protocolChoice;
	private PreferencesManager preferences = null;
	private boolean isFromSnsbFlag = false;
	private boolean tabbarFlag = false;
	public static final String FROMSNSB = "fromsnsb";// 点击进入服务条款传递过来的值
	public static final String ICONFLAG = "iconflag";
	public static final String TABBARFLAG = "tabbarFlag";
	public static void goProtocolUI(Context context) {
		context.startActivity(new Intent(context, ProtocolUI.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.framework_protocol);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		tbSetBarTitleText("服务条款");
		tbShowButtonLeft(true);
		protocolChoice = (CheckBox) findViewById(R.id.protocolChoice);
		protocolChoice.setOnCheckedChangeListener(this);
		((WebView) findViewById(R.id.protocol_webview)).loadUrl(Constants.PROTOCOL_ADDRESS);
		preferences = new PreferencesManager(this);
		try {
			Intent intent = getIntent();
			if (intent.hasExtra(FROMSNSB)) {
				// The key and the expected value are both "fromsnsb"; any other value leaves the
				// checkbox visibility and back handling as they are.
				if (getIntent().getStringExtra(FROMSNSB).equals(FROMSNSB)) {
					isFromSnsbFlag = true;
					tabbarFlag = intent.getBooleanExtra(TABBARFLAG, false);
					protocolChoice.setVisibility(View.VISIBLE);
					
					tbGetButtonLeft().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setResult(RESULT_OK);
							finish();
						}
					});
				}
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unticking does nothing; only a tick records acceptance and closes the screen.
		if (isChecked) {
			preferences.setShowProtocol(true);
			setResult();
		}
	}

	private void setResult() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isFromSnsbFlag&&tabbarFlag) {
			onBackProcess();
			isExit = true;
		} else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&& isFromSnsbFlag&&!tabbarFlag){
			setResult();
			isExit = true;
		}else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	/**
	 * Time of the last warning toast; its start value 0 makes the first back press always show the
	 * toast.
	 */
	private long exitTime = 0;

	private void onBackProcess() {
		// E.g. a press at t shows the toast and sets exitTime to t; a press at t + 1500 ms
		// finishes, while a press at t + 2500 ms shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, getString(R.string.quit_tips), Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			setResult();
		}
	}

}
