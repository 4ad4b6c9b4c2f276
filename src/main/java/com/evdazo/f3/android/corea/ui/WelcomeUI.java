/*
 * Runs the launch screen: it reports the visit, attempts automatic login, fetches the registration
 * settings and then chooses between the login screen and the home module. The chain runs through
 * callbacks: autoLogin always ends in getNewECParams, whose success starts LoadingTask.
 * LoadingTask does SIM checks, parameter sync and the routing decision on a background thread,
 * then posts a message to handler. The handler calls gotoHome or gotoReg, which set isManualReg
 * and, after 2.5 seconds, run DelayRunnable to open the chosen screen and close this one.
 * isTypeAdvice is shared across these steps and decides whether the login screen may be cancelled.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.manager.AsyncUserThread;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.PushService;
import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.corea.personalcentre.APIClient;
import com.evdazo.f3.android.corea.personalcentre.InAutoLogin;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.corea.personalcentre.OutAutoLogin;
import com.evdazo.f3.android.module.shellh.HomeUI;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.base.SmsUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击图标之后的欢迎页面，会判断是否为新版本客户端，然后进行相关的注册和初始化
 */
public class WelcomeUI extends UI{
	
	/**
	 * Filled in by initUIData and compared with the stored SIM id in LoadingTask. A mismatch
	 * resets the saved user data.
	 */
	String currentImsi = "";
	private PreferencesManager prefManager;
	/**
	 * Set by gotoHome (false) and gotoReg (true), and read only by DelayRunnable when it picks the
	 * next screen.
	 */
	private boolean isManualReg = false;
	private final int MESSAGE_GOHOME = 0;
	private final int MESSAGE_GOREG = 1;
	private final int MESSAGE_EXIT = 2;
	private final int MESSAGE_ALERTREG = 3;
	/**
	 * Passed to LoginUI as both "flag" and "isCancle". It is false only for the forced-login
	 * cases.
	 */
	private boolean isTypeAdvice = true;

	/**
	 * The request code for the wireless settings screen. On returning from it, onActivityResult
	 * goes straight to the home module.
	 */
	public static final int REQUESTCODE_SETTING = 0x01;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_GOHOME:
				gotoHome();
				break;
			case MESSAGE_EXIT:
				// The Settings button opens the wireless settings for a result. The cancel button
				// just closes this screen.
				new AlertDialog.Builder(WelcomeUI.this).setTitle("").setMessage(getResources().getText(R.string.msg_asyn_server)).setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUESTCODE_SETTING);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try{
							finish();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}).show();
				break;
			case MESSAGE_GOREG:
				gotoReg();
				break;
			// The saved registration description is shown with two choices: confirm sends the
			// registration SMS, and manual registration opens the login screen as cancellable.
			case MESSAGE_ALERTREG:
				String description = prefManager.getString("MCRegistDescription_PREFERENCE");
				new AlertDialog.Builder(WelcomeUI.this).setTitle("").setMessage(description).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						smsRegister();
					}
				}).setNegativeButton("手动注册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						isTypeAdvice = true;
						gotoReg();
					}
				}).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void initUIResource() 
	{
		setContentView(R.layout.framework_welcome);
		
		// Must exist before updateVisitInfo and autoLogin, since both read stored user data from
		// it.
		prefManager = new PreferencesManager(WelcomeUI.this);
		
		// The visit report is sent without a response handler body, so its result does not affect
		// startup.
		updateVisitInfo();
		
		// Starts the asynchronous chain that ends in LoadingTask. Everything after this line runs
		// before any response arrives.
		autoLogin();

		getWindow().setFormat(PixelFormat.RGBA_8888);		
		
		super.initUIResource();
		Constants.imei = Engine.getIMEI(this);
	}

	@Override
	public void initUIData() 
	{
		super.initUIData();
		try {
			// All four set-up calls share one try, so a failure leaves currentImsi at "" and is
			// only logged.
			Constants.InitValue(this);
			Engine.init(this);

			ModuleController.getModule(this.getApplicationContext());
			ShellController.getShellItemList(this.getApplicationContext());
			currentImsi = Engine.getMe(this.getApplicationContext()).getImsi();
		} catch (Exception e) {
			LogManager.logEx(e);
			e.printStackTrace();
		}
	}
	
	private void updateVisitInfo(){
		ContentValues param = new ContentValues();
		param.put("ecid", "602935");
		param.put("msisdn", prefManager.getUserNewPhone());
		param.put("clienttype", "a");
		param.put("imei", Engine.getIMEI(this));
		param.put("ua", Engine.getUa());
		param.put("version", Engine.getVersionCode(this));

		// Fire-and-forget: the empty handler ignores both success and failure.
		ResponseJsonClient.post(Constants.UPDATEECCLIENTVISITINFO, param, false, new AsyncHttpResponseHandler(){
			});
	}
	
	private void getNewECParams(final Context context) {

		// This local instance shadows the field, and the callbacks write the login and number
		// types through it.
		final PreferencesManager prefManager = new PreferencesManager(context);
		
		ContentValues params = new ContentValues();
		params.put("ECID", "602935");

		ResponseJsonClient.post(ClientConfig.Global_ServerDomain + Constants.USER_CENTRE_NEW_INTERFACE_FOR_ECPARAMS, 
				params, false, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int httpCode, String responseDatas) {
				super.onSuccess(httpCode, responseDatas);
				try {
					JSONObject json = new JSONObject(responseDatas);
					JSONObject bean = json.getJSONObject("info");
					// optInt yields 0 for a missing key, whereas a missing "info" object throws
					// and takes the network-error path.
					int registType  = bean.optInt("registtype");
					int msisdnType  = bean.optInt("msisdntype");
					prefManager.setUserLoginType(registType);
					prefManager.setMsisdnType(msisdnType);
					LogUtil.d("registType-->"+registType+"---msisdnType->"+msisdnType);
					// Routing happens only once these settings are stored, so LoadingTask reads
					// the login type just saved.
					new LoadingTask().execute("");
				} catch (JSONException e) {
					e.printStackTrace();
					showNetError(R.string.global_failed_network);
				}

			}
		
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showNetError(R.string.global_failed_network);
			}
		});
	}
	
	protected void autoLogin() {
		InAutoLogin autoLogin = new InAutoLogin();
		autoLogin.setECID("602935");
		autoLogin.setIMEI(Engine.getIMEI(this));
		
		// The loading indicator covers only this request: onStart shows it and onFinish hides it.
		APIClient.post("app/app_terminal_login!autoLogin.action", autoLogin, new AsyncHttpResponseHandler(){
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
			public void onSuccess(int httpCode, String responseDatas) {
				super.onSuccess(httpCode, responseDatas);
				
				try {
					OutAutoLogin result = JSON.parseObject(responseDatas, OutAutoLogin.class);
					// Only status 0 stores the user id and phone. Any parse error is swallowed.
					if(result.getBean().getStatus() == 0){
						prefManager.setUserNewId(result.getBean().getUserId());
						prefManager.setUserNewPhone(result.getBean().getMsisdn());
					}
				} catch (Exception e) {
					
				}finally{
					// In finally, so the parameter request follows every successful response,
					// including ones that fail to parse.
					getNewECParams(WelcomeUI.this);
				}
				
			} 
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				
				// A failed login still continues startup with the parameter request.
				getNewECParams(WelcomeUI.this);
			}
			
		});
	}

	public class LoadingTask extends AsyncTask<Object, Object, Object> {
		protected Object doInBackground(Object... params) {

			try {

				// Compares the stored SIM id with the current one. For example, a stored "A"
				// against a current "B" calls resetUserInfo, while a null current value skips the
				// check.
				if (currentImsi != null && !prefManager.getSIMId("").equalsIgnoreCase(currentImsi)) {
					prefManager.resetUserInfo();
				}

				// Status 0 means not yet registered. Client parameters are fetched only when the
				// device is online.
				if (prefManager.getUserRegistStatus() == 0) {
					if (Engine.hasInternet(WelcomeUI.this)) {
						GetClientParams clientParams = new GetClientParams(WelcomeUI.this);
						if (clientParams.run()) {
							// Status 10 is stored once the parameters arrive, then user sync runs
							// on this background thread by calling run directly rather than
							// starting a thread.
							prefManager.setUserRegistStatus(10);
							(new AsyncUserThread(WelcomeUI.this.getApplicationContext(), true)).run();
						}
					}
				} else {
					// Already registered: after an app version change, parameters are refreshed on
					// a separate thread that routing does not wait for.
					if (prefManager.getVersionCode() != Engine.getVersionCode(WelcomeUI.this)) {

						new Thread(new Runnable() {
							public void run() {
								GetClientParams clientParams = new GetClientParams(WelcomeUI.this);
								if (clientParams.run()) {
									(new AsyncUserThread(WelcomeUI.this.getApplicationContext(), true)).run();
								}
							}
						}).start();
					}
				}
				
				Constants.loginType = prefManager.getUserLoginType();
				Constants.msisdnType = prefManager.getMsisdnType();			 
				LogUtil.d("registType-->"+"判断");

				// Forced login with no user id sends the user to a login screen that cannot be
				// cancelled.
				if (Constants.loginType == Constants.ForceLoginType && TextUtils.isEmpty(prefManager.getUserNewId())){	
					isTypeAdvice = false;
					handler.sendEmptyMessage(MESSAGE_GOREG);

				}else if(Constants.loginType  == Constants.AdviceLoginType && TextUtils.isEmpty(prefManager.getUserNewId())
						&& (!prefManager.getshowloadTipsStatue())){
					// With advised login, the login screen is offered only once. The tips flag is
					// set right after, so later launches fall through to home.
					isTypeAdvice = true;
					handler.sendEmptyMessage(MESSAGE_GOREG);
					prefManager.setShowLoadTipsStatue(true);
				}else{
					handler.sendEmptyMessage(MESSAGE_GOHOME);
				}
				LogManager.deleteSysLog(null);
			} catch (Exception e) {
				LogManager.logEx(e);
				e.printStackTrace();
				// Any failure in these checks still moves on to the home module.
				handler.sendEmptyMessage(MESSAGE_GOHOME);
			}
			return null;
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// 分发给广播来处理全局的广播。
		super.onPostCreate(savedInstanceState);
        // Each launch broadcasts that the client opened and starts PushService.
        sendBroadcast(new Intent(Constants.BROADCAST_OPEN_CLIENT));
        
        startService(new Intent(this, PushService.class));
	}

	public void smsRegister() 
	{
		
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// Defaults to the CMCC number. Two further SIM operator codes switch it to the Unicom and
		// NOTCMCC numbers, and the remaining codes keep the default.
		String number = Constants.REGIST_SEND_MESSAGE_PHONENUM_CMCC;
		String simOperator = telephonyManager.getSimOperator();
		if (simOperator != null) {
			if (simOperator.equals("46000") || simOperator.equals("46002")) {
				
			}else if (simOperator.equals("46001")) {
				number = Constants.REGIST_SEND_MESSAGE_PHONENUM_UNICOM;
			}else if  (simOperator.equals("46003")) {
				number = Constants.REGIST_SEND_MESSAGE_PHONENUM_NOTCMCC;
			}
		}

		// Builds "F3ZC-<subscriber id>-a-<version code>-602935". For example, version 12 gives
		// "F3ZC-<id>-a-12-602935".
		String content = "" + Engine.getVersionCode(this.getApplicationContext());
		content = "F3ZC" + "-" + telephonyManager.getSubscriberId() + "-" + "a" + "-" + content + "-"
				+ "602935";

		boolean isSuccess = false;
		int retryTimes = prefManager.getRegistSMSTimes();
		// The attempt counter goes up before sending, so failed sends are counted too.
		prefManager.setRegistSMSTimes(retryTimes + 1);
		int  registType = prefManager.getUserRegistType();
		
		// Status 20 is recorded only when a number is set and the SMS send reports success.
		if (!number.equalsIgnoreCase("") && SmsUtil.sendSMS(number, content)) {
			prefManager.setUserRegistStatus(20);
			
			// Forced registration runs user sync on the calling thread and uses its result.
			// Otherwise sync runs on a new thread and the attempt counts as a success straight
			// away.
			if (registType == Constants.REGISTER_TYPE_FORCE) {
				isSuccess = (new AsyncUserThread(getApplicationContext())).run();
			} else {
				new Thread(new Runnable() {
					public void run() {
						(new AsyncUserThread(getApplicationContext())).run();
					}
				}).start();
				isSuccess = true;
			}
		}

		if (isSuccess){
			handler.sendEmptyMessage(MESSAGE_GOHOME);
		} else {
			// A failed forced registration goes back to a login screen that cannot be cancelled,
			// while other registration types continue to home.
			if(prefManager.getUserRegistType() == Constants.REGISTER_TYPE_FORCE){
				isTypeAdvice = false;
				handler.sendEmptyMessage(MESSAGE_GOREG);
			}else{
				handler.sendEmptyMessage(MESSAGE_GOHOME);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Uses HomeUI unless the module map holds the shell's module id, read as an int with 14 as
		// the fallback, in which case that module's entry class is used.
		String defaultHomeUIName = HomeUI.class.getName();
		String defaultModuleID = ShellController.getShellIDByShellConfig(this);
		if(ModuleController.getModule(this.getApplicationContext()).containsKey(StringUtil.convertToInt(defaultModuleID, 14))){
			defaultHomeUIName = ModuleController.getModule(this.getApplicationContext()).get(StringUtil.convertToInt(defaultModuleID, 14)).getModuleEnter();
		}
		
		this.intent.setClassName(getApplicationContext(), defaultHomeUIName);
		this.startActivity(this.intent);

		// Any result, including cancel, ends the welcome screen after the home module is launched.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void gotoHome() {
		isManualReg = false;
		Handler mHandler = new Handler();
		// The delay keeps the welcome screen visible for 2.5 seconds before DelayRunnable switches
		// screens.
		mHandler.postDelayed(new DelayRunnable(), 2500);
	}

	protected void gotoReg() {
		isManualReg = true;
		Handler mHandler = new Handler();
		mHandler.postDelayed(new DelayRunnable(), 2500);
	}

	private class DelayRunnable implements Runnable {
		public void run() {
			Intent intent = new Intent();
			// The registration branch passes isTypeAdvice as it stands when the runnable runs, not
			// when it was posted.
			if (isManualReg) {
				intent.setClass(WelcomeUI.this.getApplicationContext(), LoginUI.class);
				intent.putExtra("BName", " 取消");
				intent.putExtra("flag", isTypeAdvice);
				intent.putExtra("isCancle", isTypeAdvice);
				intent.putExtra("showbackextra", false);
			}else{
				String defaultHomeUIName = HomeUI.class.getName();
				String defaultModuleID = ShellController.getShellIDByShellConfig(WelcomeUI.this);
				// Only the home path stores the chosen module id.
				prefManager.setModuleId(defaultModuleID);
				if(ModuleController.getModule(WelcomeUI.this.getApplicationContext()).containsKey(StringUtil.convertToInt(defaultModuleID, 14))){
					defaultHomeUIName = ModuleController.getModule(WelcomeUI.this.getApplicationContext()).get(StringUtil.convertToInt(defaultModuleID, 14)).getModuleEnter();
				}
				intent.setClassName(WelcomeUI.this.getApplicationContext(), defaultHomeUIName);
			}
			// The welcome screen always finishes after starting the next one, so Back from there
			// does not return here.
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed so that the welcome screen cannot be closed while startup is routing.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
