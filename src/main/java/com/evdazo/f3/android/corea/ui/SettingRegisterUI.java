/*
 * Runs a two-step phone registration screen: the user enters a mobile number and gets a
 * verification code, then submits that code to register. GetVerificationCodeTask posts the number
 * to the central server. On success it saves the send time, tells the handler to switch to the
 * code-entry layout and starts a WaitThread countdown. RegistTask checks the code through
 * AsyncUserThread and then finishes the screen or leaves through exit(). Background threads and
 * tasks change the views only through the handle Handler, using arg1 as a state code and the
 * bundle's "message" string as the wait-button label.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.AsyncUserThread;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.module.shellh.HomeUI;
import com.evdazo.f3.android.util.DialogUtils;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import org.w3c.dom.Document;

public class SettingRegisterUI extends UI {

	private EditText etUid, etVerificationCode;
	private Button bNext, bExit, bRegist;
	/**
	 * This one button both requests a new code and shows the countdown text that handle writes
	 * into it.
	 */
	private static Button bWait;
	private TextView tvTest;
	/**
	 * Holds the number last accepted from etUid, which is shown in the "sent to" label.
	 */
	private String uid;

	private LinearLayout lPre, lNext;
	private CheckBox nextCheck;
	private CheckBox bindCheck;

	private PreferencesManager pManager;
	/**
	 * When true, exit() opens the current shell's module entry before finishing. It comes from the
	 * intent and is set true after a successful registration.
	 */
	private boolean flag = false;
	private boolean isCancle = false;

	/**
	 * Set when the intent extra "from" equals "circle". A successful registration then just
	 * finishes, with no toast or navigation.
	 */
	private boolean isFromeCicle = false;
	@Override
	public void initUIResource() {
		setContentView(R.layout.framework_regist);
		super.initUIResource();
	    showSoftKeyBoard();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Shows the keyboard again each time the activity comes back from being stopped.
		showSoftKeyBoard();
	}
	
	public void goProtocol(View v) {
		ProtocolUI.goProtocolUI(this);
	}

	public void initUIData() {
		super.initUIData();
		
		Intent intent = getIntent();
		// getStringExtra returns null when "from" is absent, so equals throws and the empty catch
		// leaves isFromeCicle false.
		try
		{
			if(intent.getStringExtra("from").equals("circle"))
				isFromeCicle = true;
		}
		catch(Exception e)
		{
			
		}
		
		// A non-empty "BName" extra replaces the exit button's label.
		String bText = intent.getStringExtra("BName");  
		flag = intent.getBooleanExtra("flag", false);
		isCancle = intent.getBooleanExtra("isCancle", false);
		System.out.println("flag===" + flag);

		bNext = (Button) findViewById(R.id.btn_next);
		bExit = (Button) findViewById(R.id.btn_exit);
		bRegist = (Button) findViewById(R.id.btn_regist);

		nextCheck = (CheckBox) findViewById(R.id.nextCheck);
		bindCheck = (CheckBox) findViewById(R.id.bindCheck);

		bNext.setOnClickListener(this);
		bExit.setOnClickListener(this);
		bRegist.setOnClickListener(this);

		if (!isCancle)
			bExit.setVisibility(View.GONE);
		else
			bExit.setVisibility(View.VISIBLE);

		if (bText != null && !"".equals(bText))
			bExit.setText(bText);

		lPre = (LinearLayout) findViewById(R.id.setting_regist_pre);
		etUid = (EditText) findViewById(R.id.setting_regist_et_uid);
		lNext = (LinearLayout) findViewById(R.id.setting_regist_next);
		tvTest = (TextView) findViewById(R.id.setting_regist_tv_code);
		etVerificationCode = (EditText) findViewById(R.id.setting_regist_et_code);
		bWait = (Button) findViewById(R.id.setting_regist_b_wait);
		bWait.setOnClickListener(this);

		pManager = new PreferencesManager(this);
		// The hint changes only when the stored user id (default "9") begins with "1".
		if (pManager.getUserId("9").startsWith("1"))
			etUid.setHint(R.string.msg_input_mobile2);
		// Prefills the number from the last attempt, and sets uid too so the "sent to" label below
		// can show it.
		if (pManager.getLastRegistNumber() != null && !"".equals(pManager.getLastRegistNumber())) {
			etUid.setText(pManager.getLastRegistNumber());
			uid = etUid.getText().toString();
		}

		// Resumes a countdown across restarts. For example, if the last send was 40 s ago,
		// WaitThread starts from TEST_CODE_SEND_DISTANCE minus 40 and the code step is shown
		// directly. Integer division drops partial seconds.
		long begin = Long.parseLong(pManager.getLastSendCodeTime());
		long now = System.currentTimeMillis();
		int sec = (int) ((now - begin) / 1000);
		// a code was sent less than 180 seconds ago: continue on the code entry step
		if (sec < Constants.TEST_CODE_SEND_DISTANCE) {
			new WaitThread(Constants.TEST_CODE_SEND_DISTANCE - sec).start();
			tvTest.setText("短信验证信息已发送到： " + uid);
			bWait.setEnabled(false);
			lPre.setVisibility(View.GONE);
			lNext.setVisibility(View.VISIBLE);
			bRegist.setVisibility(View.VISIBLE);
			bNext.setVisibility(View.GONE);
		} else {
			lPre.setVisibility(View.VISIBLE);
			lNext.setVisibility(View.GONE);
			bRegist.setVisibility(View.GONE);
			bNext.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View view) {
		super.onClick(view);

		int id = view.getId();
		// A fresh ContentValues is built for each click, and the number is read before the switch
		// so every branch sees the same text.
		ContentValues cv = new ContentValues();
		String number = etUid.getText().toString();
		switch (id) {
		case R.id.setting_regist_b_wait: // 等待
			// Resend clears any typed code. Unlike btn_next, this request also carries the IMSI
			// under the "IMEI" key. An invalid number returns the layout to step one.
			etVerificationCode.setText("");
			if (number != null && !"".equals(number) && StringUtil.IsUserNumber(number)) {
				uid = number;
				cv.put("LoginMsisdn", uid);
				cv.put("IMEI", Engine.getMe(SettingRegisterUI.this).getImsi());
				cv.put("ECID", "602935");
				cv.put("MD5Verify", "123");
				new GetVerificationCodeTask(SettingRegisterUI.this, cv).execute(cv);
				pManager.setLastRegistNumber(number);
			} else {
				lPre.setVisibility(View.VISIBLE);
				lNext.setVisibility(View.GONE);
				bRegist.setVisibility(View.GONE);
				bNext.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_next: // 下一步
			// Requesting a code is blocked until the agreement box on step one is ticked.
			if (!nextCheck.isChecked()) {
				this.showToast("请先阅读并同意《用户协议》");
				break;
			}
			// An empty number and a malformed one get different toasts.
			if (number != null && !"".equals(number) && StringUtil.IsUserNumber(number)) {
				uid = number;
				cv.put("LoginMsisdn", uid);
				cv.put("MD5Verify", "123");
				cv.put("ECID", "602935");
				new GetVerificationCodeTask(SettingRegisterUI.this, cv).execute(cv);
				pManager.setLastRegistNumber(number);
			} else if (number == null || "".equals(number))
				Toast.makeText(SettingRegisterUI.this, "手机号为空，请输入手机号！", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(SettingRegisterUI.this, "手机号有误，请重新输入！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_exit: // 退出
			exit();
			break;
		case R.id.btn_regist: // 注册
			// Registering needs its own agreement box on the code step.
			if (!bindCheck.isChecked()) {
				this.showToast("请先阅读并同意《用户协议》");
				break;
			}

			cv = new ContentValues();
			String verificationCode = etVerificationCode.getText().toString();
			if (verificationCode != null && !"".equals(verificationCode)) {
				// uid is taken again from the number field, so an edit made after the code was
				// sent is what gets registered.
				uid = number;
				String imsi = Engine.getMe(this).getImsi();
				// Sends the IMSI under "IMEI", falling back to the real IMEI when the IMSI is null
				// or empty.
				String imei = imsi == null || imsi.equalsIgnoreCase("") ? Engine.getMe(this).getImei() : imsi;
				cv.put("IMEI", imei);
				cv.put("ECID", "602935");
				cv.put("Msisdn", uid);
				cv.put("Platform", "a");
				cv.put("Version", Engine.getVersionCode(this));
				cv.put("UA", Engine.getUa());
				cv.put("VerificationCode", verificationCode);
				new RegistTask(SettingRegisterUI.this, uid, verificationCode, handle).execute(cv);
			} else
				Toast.makeText(SettingRegisterUI.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * With flag set, opens the entry activity of the module tied to the current shell before
	 * closing, or HomeUI when the shell has no module.
	 */
	public void exit() {
		// Module lookup uses the shell ID as an int (default 14). If no module matches, HomeUI is
		// the target.
		if (flag) {
			Intent intent = new Intent();
			String shellID = ShellController.getShellIDByShellConfig(SettingRegisterUI.this);
			String classStr = HomeUI.class.getName();
			if (ModuleController.getModule(getApplicationContext()).containsKey(
					StringUtil.convertToInt(shellID, 14)))
				classStr = ModuleController.getModule(getApplicationContext())
						.get(StringUtil.convertToInt(shellID, 14)).getModuleEnter();
			intent.setClassName(SettingRegisterUI.this.getApplicationContext(), classStr);
			startActivity(intent);
		}
		SettingRegisterUI.this.finish();
	}

	/**
	 * Returns true for every key, so the activity consumes all key presses. Back goes through
	 * exit() instead of the default finish.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return true;
	}

	/**
	 * Sends one label message per second, then a final message with arg1 = 1 that re-enables the
	 * wait button. For example, sec = 3 gives the labels 3, 2, 1 and then the resend text.
	 */
	public class WaitThread extends Thread {
		private int sec;

		public WaitThread(int sec) {
			this.sec = sec;
		}

		public void run() {
			super.run();
			for (int i = sec; i > 0; --i) {
				try {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("message", i + "秒后可重新发送");
					msg.setData(b);
					// The worker thread never touches views itself. handle was created with the
					// activity, so its messages are processed on the UI thread.
					handle.sendMessage(msg);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LogManager.logEx(e);
					e.printStackTrace();
				}
			}
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("message", "重新发送");
			msg.setData(b);
			msg.arg1 = 1;
			handle.sendMessage(msg);
		}
	}

	/**
	 * Shows a progress dialog while the number is posted to the verification-code endpoint.
	 */
	public class GetVerificationCodeTask extends AsyncTask<Object, Response, Object> {
		private ProgressDialog loadingDialog;
		private Context context;
		private String resultDesc;
		private ContentValues cv;

		public GetVerificationCodeTask(Context context, ContentValues cv) {
			this.context = context;
			this.cv = cv;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadingDialog == null)
				loadingDialog = DialogUtils.getProgressDialog(context, "发送中...请稍等", true);
			loadingDialog.show();
		}

		@Override
		protected Response doInBackground(Object... params) {
			// The anonymous subclass keeps the server's ResultDesc, but only for a successful
			// result.
			Response res = new Response() {
				public Response parseXML(Document doc) {
					Response res = super.parseXML(doc);
					try {
						if (res.isResult()) {
							GetVerificationCodeTask.this.resultDesc = this.getNodeByTagName(doc, "ResultDesc");
						}
					} catch (Exception e) {
						LogManager.logEx(e);
					}
					return res;
				}
			};
			try {
				String url = Constants.getCentralInterfaceServer(context) + Constants.INTERFACE_GET_REG_VERIFICATIONCODE;
				res = res.execute(url, cv);
			} catch (Exception e) {
				LogManager.logEx(e);
			}
			return res;
		}

		@Override
		protected void onPostExecute(Object result) {
			Response res = (Response) result;
			LogUtil.d(getClass(), result.toString());
			loadingDialog.dismiss();

			// getNotice overwrites any ResultDesc captured during parsing.
			if (res != null)
				resultDesc = res.getNotice();
			// On success, arg1 = 2 switches to the code step. The saved timestamp lets initUIData
			// resume the countdown if the screen is reopened.
			if (res.isResult()) {
				LogUtil.d(getClass(), resultDesc);
				Message msg = new Message();
				msg.arg1 = 2;
				handle.sendMessage(msg);
				PreferencesManager pManager = new PreferencesManager(context);
				pManager.setLastSendCodeTime(String.valueOf(System.currentTimeMillis()));

				new WaitThread(Constants.TEST_CODE_SEND_DISTANCE).start();
			} else if (Engine.hasInternet(context)) {
				if (resultDesc != null) {
					Toast.makeText(SettingRegisterUI.this, resultDesc, Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(SettingRegisterUI.this, "发送失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(SettingRegisterUI.this).setTitle("提示").setMessage("网络超时或网络关闭，请重试！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			}
		}
	}

	/**
	 * The Handler argument is accepted but not stored, so results reach the UI only through
	 * onPostExecute.
	 */
	public class RegistTask extends AsyncTask<Object, Boolean, Object> {
		private ProgressDialog loadingDialog;
		private Context context;
		private String msisdn;
		private String verCode;

		public RegistTask(Context context, String msisdn, String verCode, Handler handler) {
			this.context = context;
			this.msisdn = msisdn;
			this.verCode = verCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadingDialog == null)
				loadingDialog = DialogUtils.getProgressDialog(context, "发送中...请稍等", true);
			loadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// The boolean from AsyncUserThread.run decides success in onPostExecute.
			return new AsyncUserThread(context, msisdn, verCode).run();
		}

		@Override
		protected void onPostExecute(Object result) {
			boolean flag = (Boolean) result;
			loadingDialog.dismiss();
			if (flag) {
				// Records the registration and forces the outer flag true, so exit() opens the
				// module entry even if the screen was started without "flag".
				pManager.setLastRegistState(true);
				SettingRegisterUI.this.flag = true;

				if(isFromeCicle){
					finish();
				}else{
					Toast.makeText(context, "注册成功！", Toast.LENGTH_SHORT).show();
					SettingRegisterUI.this.exit();
				}
			} else if (Engine.hasInternet(context)) {
				Toast.makeText(SettingRegisterUI.this, "注册码有误，请重新输入！", Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(SettingRegisterUI.this).setTitle("提示").setMessage("网络超时或网络关闭，请重试！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			}
		}
	}

	/**
	 * State codes in arg1: 1 re-enables the wait button, 2 shows the code step, and 3 either
	 * navigates like exit() or broadcasts a settings-list refresh, then finishes. Any other value
	 * only updates the label.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle b = msg.getData();
			String text = b.getString("message");
			int state = msg.arg1;
			if (state == 1) {
				bWait.setEnabled(true);
			} else if (state == 2) {
				tvTest.setText("短信验证信息已发送到： " + uid);
				bRegist.setVisibility(View.VISIBLE);
				bNext.setVisibility(View.GONE);
				lPre.setVisibility(View.GONE);
				lNext.setVisibility(View.VISIBLE);
				bWait.setEnabled(false);

			} else if (state == 3) {
				// With flag unset, the screen asks the settings list to refresh instead of opening
				// a module.
				if (flag) {
					Intent intent = new Intent();
					String shellID = ShellController.getShellIDByShellConfig(SettingRegisterUI.this);
					String classStr = HomeUI.class.getName();
					if (ModuleController.getModule(getApplicationContext()).containsKey(
							StringUtil.convertToInt(shellID, 14)))
						classStr = ModuleController.getModule(getApplicationContext())
								.get(StringUtil.convertToInt(shellID, 14)).getModuleEnter();
					intent.setClassName(SettingRegisterUI.this.getApplicationContext(), classStr);
					startActivity(intent);
					SettingRegisterUI.this.finish();
				} else {
					Intent intent = new Intent(Constants.BROADCAST_REFRESH_SETTING_LIST);
					sendBroadcast(intent);
					SettingRegisterUI.this.finish();
				}
			}
			// Applied after the state handling. getData returns an empty Bundle when none was set,
			// so the arg1 = 2 message leaves the label unchanged.
			if (text != null && !"".equals(text))
				bWait.setText(text);
		}
	};
}
