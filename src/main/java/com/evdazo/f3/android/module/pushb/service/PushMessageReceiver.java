/*
 * Receives push broadcasts and branches on the intent action. Baidu MESSAGE broadcasts are
 * Base64-decoded into JSON and handed to TTMsgManager. RECEIVE broadcasts with a bind result
 * either send the returned appid, channel_id and user_id to the module server or retry the bind.
 * The app's open-client and user-sync broadcasts start Baidu push through regBaiduApi when
 * credentials exist, and the open-pushb action starts a GetMsgNotifyThread. regBaiduApi gets an
 * encrypted API key from the server and calls PushManager.startWork; its bind result later arrives
 * as a RECEIVE broadcast, which leads into SyncPushNotification. One outer catch logs any failure,
 * including a null action.
 */
package com.evdazo.f3.android.module.pushb.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.evdazo.f3.android.corea.manager.App;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.PushbPreferences;
import com.evdazo.f3.android.module.pushb.GetMsgNotifyThread;
import com.evdazo.f3.android.module.pushb.InboxIconUI;
import com.evdazo.f3.android.module.pushb.TTMessageNotify;
import com.evdazo.f3.android.module.pushb.TTMsgManager;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.SecurityUtil;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.base.Base64;
import com.evdazo.f3.android.util.base.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * 百度Push广播接收：处理透传消息、绑定结果，并在用户同步成功后注册PushB。
 */
public class PushMessageReceiver extends BroadcastReceiver {
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	private Context context;
	private PreferencesManager appPreferenceManager;

	App mApp = null;
	private PushbPreferences manager;
	/**
	 * Bind retry counter for this instance. Values 0 through 5 pass the <=5 check, so at most six
	 * retries run before it stops.
	 */
	private int reRegCount = 0;
	AlertDialog.Builder builder;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
		// Fields are set first because regBaiduApi, SyncPushNotification and their async callbacks
		// read them later.
		this.context = context;
		
		appPreferenceManager = new PreferencesManager(context);
		manager = new PushbPreferences(context);
		mApp = (App) context.getApplicationContext();
		
		// 处理pushb透传消息
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {

			Bundle bundle = intent.getExtras();
			String msg = bundle.getString("message_string");

			LogManager.logSysInfo("message--" + msg);
			TTMessageNotify msgNotify = new TTMessageNotify();
			try {
				// Same two-step decode as the other push path: Base64 text to JSON holding
				// "fromuser" and "message". A missing key drops the message in the catch.
				String msgBase64Decode = new String(Base64.decode(msg));
				JSONObject jsonObject = new JSONObject(msgBase64Decode);

				String fromuser = jsonObject.getString("fromuser");
				String message = jsonObject.getString("message");

				msgNotify.setFromUserId(fromuser);
				msgNotify.setMsgContent(message);

				LogManager.logSysInfo("msg--" + msgNotify);
				TTMsgManager.receiveMessage(context, msgNotify);

			} catch (JSONException e) {
				Log.d(TAG, "PushB 收到内容非法" + msg);
				LogManager.logSysInfo("JSONException" + msg);
			}
		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			
			String method = intent.getStringExtra("method");
						
			LogManager.logSysInfo("处理绑定等方法的返回数据" + method);
			
			// 用户绑定
			if ("method_bind".equals(method)) {
				// Read as an int with a default of 0, so a missing extra counts as a successful
				// bind.
				int errorCode = intent.getIntExtra("error_msg", 0);
				
				// If the "content" extra is absent, this constructor throws; the outer catch
				// handles it and the rest of the bind branch is skipped.
				final String content = new String(intent.getByteArrayExtra("content"));
				
				LogManager.logSysInfo("绑定成功-返回内容"+content);
				
				try {										
					// On code 0, the nested response_params object supplies the three ids. Code
					// 30607 triggers a limited rebind, and any other code only reaches the log
					// line after the try.
					if (errorCode == 0) {
						
					JSONObject jo = new JSONObject(content);				
				    JSONObject jsonObject = jo.getJSONObject("response_params");
					
					final String appId = jsonObject.getString("appid");
					final String channelId = jsonObject.getString("channel_id");
					final String userId = jsonObject.getString("user_id");
						
						SyncPushNotification(appId, channelId, userId);
						
					}else if(errorCode == 30607){
						LogManager.logSysInfo("pushb 绑定失败，重新绑定");
						//绑定出错，有限次数内重新绑定
						if(reRegCount <=5){
							reRegCount++;
							regBaiduApi();
						}
					}
					
				} catch (JSONException e) {
					// Malformed bind content is retried the same way as error 30607, using the
					// same counter.
					LogManager.logSysInfo("JSONException 绑定失败，重新绑定");
					if(reRegCount <=5){
						reRegCount++;
						regBaiduApi();
					}
				}
				LogManager.logSysInfo("baidu Bind  errorCode="+errorCode+" "+content);
			}
			
			
		}else if(intent.getAction().equals("com.evdazo.tt.ec602935.android.braodcast_action_open_client")
				|| "com.evdazo.tt.ec602935.ASYNC_USER_SUCCESS".equalsIgnoreCase(intent.getAction())){
			/**
			 * 注册PushB
			 * 账号为空不处理，直接退出
			 * */
			
			LogManager.logSysInfo("收到广播------："+intent.getAction());
			
			// Registration is skipped only when both the user id and the password are empty; if
			// either one is set, regBaiduApi runs.
			if("".equals(appPreferenceManager.getUserId(""))
					&& "".equals(appPreferenceManager.getUserPassword(""))){
				
				LogManager.logSysInfo("收到广播--用户信息为空，无法注册PushB----");
				
			}else{
				// Missing stored channel and user ids are only logged here; regBaiduApi runs
				// either way, so each of these broadcasts starts a new bind.
				if("".equals(appPreferenceManager.getString("baidu_push_channelid"))
								 && "".equals(appPreferenceManager.getString("baidu_push_userid"))){
					LogManager.logSysInfo("需要注册PushB信息-------");
				}
				regBaiduApi();
			}
		}else if (intent.getAction().equals(
			      "com.baidu.android.pushservice.action.notification.CLICK")) {
			      Log.d(TAG, "intent=" + intent.toUri(0));
			      LogManager.logSysInfo("通知用户点击事件处理="+intent.toUri(0));
	    }else if(intent.getAction().equals("com.evdazo.tt.ec602935.android.braodcast_action_open_pushb")){
			
			// Started on its own thread so that onReceive returns without waiting for it.
			GetMsgNotifyThread thread = new GetMsgNotifyThread(context, "0", false,false);
			thread.start();
		}
		}catch(Exception e){
			LogManager.logSysInfo("pushb"+e.toString());
		}
	}
	
	
	private void regBaiduApi(){
		/**
		 * 获取apikey信息，启动百度推送并设置tag
		 */
		ContentValues values = new ContentValues();
		// The request body holds a fixed ecid, the stored user id and the static IMEI from
		// Constants.
		values.put("ecid", "602935");
		values.put("msisdn", appPreferenceManager.getUserId(""));
		values.put("imei", Constants.imei);
		
		final String interfaceUrl = Constants.getModuleInterfaceServer(context) + Constants.PUSHB_INTERFACE_GetECParams;
		// The reply arrives asynchronously in onSuccess, which uses the context and preferences
		// fields set by the onReceive call that made the request.
		ResponseJsonClient.post(interfaceUrl, values,false,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
            	try{
            		LogManager.d("onSuccess:"+response.toString());
            		
            		// getString throws if the key is missing; the catch logs it and startWork is
            		// not called.
            		String baiduapikey = response.getString("baiduapikey");
            		
            		// The key is stored in its encrypted form, before the empty check.
            		appPreferenceManager.savePreference("baidu_push_apikey", baiduapikey);
            		
            		LogManager.logSysInfo(interfaceUrl+" baiduapikey=========602935");
            		// An empty key starts nothing. Otherwise the key is DES-decrypted, Baidu push
            		// is started with it, and one tag is set: the same fixed id sent as ecid.
            		if(!"".equals(baiduapikey)){

                		baiduapikey = SecurityUtil.desDecrypt(baiduapikey, "DES_KEY_PLACEHOLDER");
                		PushManager.startWork(context, 0, baiduapikey);
                		
                		//标签为ecid
                		List<String> listTags = new ArrayList<String>();
                		listTags.add("602935");
                		PushManager.setTags(context, listTags);
                		
                	}
            	}catch(Exception e){
            		LogManager.logEx(e);
            		LogManager.logSysInfo("Exception=="+e.toString());
            	}
           
                super.onSuccess(response);
            }

            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
            }

            @Override
            public void onFinish() {
                // called either when request succeeds or fails
                super.onFinish();
            }

			@Override
			public void onCache(String data) {
				super.onCache(data);
			}
        });
		
	}

	/**
	 * Sound plays only when the App notify state is 0 and sound alerts are on; vibration also
	 * needs the vibrate setting. After posting, the state is set to 1, so later calls stay silent
	 * until it is set back to 0.
	 */
	private void showNotification(int resId, String msg) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, InboxIconUI.class);
		Bundle bundle = new Bundle();
		bundle.putString("showtab", "inbox");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		Notification n = new Notification();
		n.icon = resId;
		n.tickerText = msg;
		if (mApp.getNotify_State() == 0 && manager.getSettingSoundAlert()) {
			 n.defaults = Notification.DEFAULT_SOUND;
			if (manager.getSettingVibrateAlert()) {
				Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				// The vibration pattern alternates off and on times in milliseconds: wait 10,
				// vibrate 100, wait 20, vibrate 200.
				long[] pattern = {10, 100, 20, 200};
				vibrator.vibrate(pattern, -1);/* 第二个参数意思是不循环，若为0则循环 */
			}		
		}
		n.setLatestEventInfo(context, "新消息", msg, pi);

		// Id 0 is used every time, so each new notification replaces the one before it.
		nm.notify(0, n);
		mApp.setNotify_State(1);
	}

	/**
	 * 提交百度pushb绑定信息
	 * @param appId 百度appid
	 * @param channelId 百度channel_id
	 * @param userId 百度user_id
	 */
	private void SyncPushNotification(final String appId, final String channelId, final String userId) {
		
		if(!channelId.equals(appPreferenceManager.getString("baidu_push_channelid"))){
		}
	
		// Same endpoint as the client-id path in GeTuiReceiver, but this request sends the Baidu
		// channel and user ids.
		String requrl = Constants.getModuleInterfaceServer(context)
				+ Constants.PUSHB_INTERFACE_SyncPushNotification;
		ContentValues values = new ContentValues();
				
		values.put("platform", "a");
		values.put("Imsi", (Engine.getMe(context)).getImsi());
		values.put("ECECCID", "602935");
		values.put("LoginMsisdn", appPreferenceManager.getUserId(""));
		values.put("baidu_channelid", channelId);
		values.put("baidu_userid", userId);

		Response response = new Response() {
			@Override
			public Response parseXML(Document document) {
				Response response = new Response();
				try {
					this.getDefaultNode(document, response);
					// On success, the tag is split on commas into channel id, user id and app id,
					// in that order. These become the preferences the registration branch checks.
					if (response.isResult()) {
						
						if(this.getTag()!=null && !"".equals(this.getTag().toString())){
							String [] clientid = this.getTag().toString().split(",");
									
							appPreferenceManager.savePreference("baidu_push_channelid", clientid[0]);
							appPreferenceManager.savePreference("baidu_push_userid", clientid[1]);
							appPreferenceManager.savePreference("baidu_push_appid", clientid[2]);
							
						}
					}
				} catch (Exception e) {
					LogManager.logEx(e);
					LogManager.logSysInfo("Exception===" + e.toString());
					LogUtil.e(this.getClass(), e.toString());
				}
				return response;
			}
		};

		try {
			// This order must match the split indexes in parseXML; for example, "c1,u1,a1" saves
			// channelid c1, userid u1 and appid a1.
			response.setTag(channelId+","+userId+","+appId);
			response.execute(requrl, values);

		} catch (Exception e) {
			LogManager.logEx(e);
			LogManager.logSysInfo("Exception===" + e.toString());
			LogUtil.e(this.getClass(), e.toString());
		}
	}
}
