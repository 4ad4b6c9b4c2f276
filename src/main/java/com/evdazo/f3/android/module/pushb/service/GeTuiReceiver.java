/*
 * Handles broadcasts from a push SDK and branches on the integer "action" extra. A payload
 * broadcast is Base64-decoded into JSON and handed to TTMsgManager as a TTMessageNotify. A
 * client-id broadcast is posted to the module server's SyncPushNotification interface at most once
 * per receiver instance, and other codes are only logged. Each onReceive first stores the Context
 * and a new PreferencesManager in fields, which sendMsgBroadCast and SyncPushNotification then
 * read. On a successful server reply, the submitted client id is saved under CLIENTID_SAVE.
 */
package com.evdazo.f3.android.module.pushb.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.module.pushb.InboxListUI;
import com.evdazo.f3.android.module.pushb.TTMessageNotify;
import com.evdazo.f3.android.module.pushb.TTMsgManager;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.Base64;
import com.evdazo.f3.android.util.base.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class GeTuiReceiver extends BroadcastReceiver{

	/**
	 * Preference key where the client id is saved, and only after the server reports a successful
	 * result.
	 */
	public static final String CLIENTID_SAVE  = "getui_push_clientid";
	public static final String TAG="openClient";
	private Context context;
	private PreferencesManager appPreferenceManager;
	/**
	 * Becomes true after the first regGeTui call, so later client-id broadcasts handled by this
	 * same instance are not resubmitted.
	 */
	private boolean flag = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in fields because the helper methods and the anonymous Response below reach the
		// context and preferences through these fields, not through parameters.
		this.context = context;
		appPreferenceManager = new PreferencesManager(context);
		Bundle bundle = intent.getExtras();
		
		LogManager.logPushForGeiTui("GexinSdkDemo---onReceive() action=" + bundle.getInt("action"));
		
		
	    // 10001 carries a payload, 10002 and 10005 carry a client id, and 10006 carries task
	    // result fields that are only logged; 1002 and all other codes only log or do nothing.
	    switch (bundle.getInt("action")) {
		    case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				
				
				LogManager.logPushForGeiTui("GexinSdkDemo---GET_MSG_DATA");
				
				
				// A broadcast without a payload byte array is dropped after the log line above.
				if (payload != null) {
					// Converted with the platform default charset; sendMsgBroadCast then
					// Base64-decodes this text a second time to get the JSON.
					String data = new String(payload);
					
					LogManager.logPushForGeiTui("GexinSdkDemo----Got Payload:" + data);
					
					sendMsgBroadCast(data);

				}
				break;
			    case 1002:
			    
			    LogManager.logPushForGeiTui("GexinSdkDemo--NOTIFY_MSG");
	    	
			    break;
	    	
	    	
			case 10002:
				// 获取ClientID(CID)
				// 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
				String cid = bundle.getString("clientid");

				LogManager.logPushForGeiTui("GexinSdkDemo---GET_CLIENTID------->" + cid);
	    	

				// Both client-id codes go through regGeTui, so only the first id this instance
				// sees is submitted.
				regGeTui(cid);
				break;
			case 10006:
				String appid = bundle.getString("appid");
				String taskid = bundle.getString("taskid");
				String actionid = bundle.getString("actionid");
				String result = bundle.getString("result");
				long timestamp = bundle.getLong("timestamp");

				LogManager.logPushForGeiTui("GexinSdkDemo---appid:" + appid);
				LogManager.logPushForGeiTui("GexinSdkDemo---taskid:" + taskid);
				LogManager.logPushForGeiTui("GexinSdkDemo--actionid:" + actionid);
				LogManager.logPushForGeiTui("GexinSdkDemo--result:" + result);
				LogManager.logPushForGeiTui("GexinSdkDemo-timestamp:" + timestamp);
				break;

			case 10005:
				String cid5 = bundle.getString("clientid");
				regGeTui(cid5);
				
				LogManager.logPushForGeiTui("GexinSdkDemo---CHECK_CLIENTID------->" + cid5);
				break;
			default:
				break;
			}
		}

		/**
		 * 个推cid只提交一次
		 * @param cid 个推cid
		 */
		private void regGeTui(String cid) {
			// The flag is set even when the request fails, because SyncPushNotification catches
			// its own exceptions; this instance therefore never retries.
			if (!flag) {
				SyncPushNotification(cid);
				flag = true;
			}
		}
		
		private void sendMsgBroadCast(String msg) {

			// Decoding has two steps: Base64 to bytes, then those bytes parsed as JSON. The JSON
			// must hold both "fromuser" and "message", because getString throws JSONException if
			// either is missing, and the catch below then drops the message.
			TTMessageNotify msgNotify = new TTMessageNotify();
			try {
				String msgBase64Decode = new String(Base64.decode(msg));
				JSONObject jsonObject = new JSONObject(msgBase64Decode);

				String fromuser = jsonObject.getString("fromuser");
				String message = jsonObject.getString("message");
				
				msgNotify.setFromUserId(fromuser);
				msgNotify.setMsgContent(message);

				LogManager.logPushForGeiTui("msg--"+msgNotify);
				// Only a fully parsed message reaches TTMsgManager.
				TTMsgManager.receiveMessage(context, msgNotify);

			} catch (JSONException e) {

				
				LogManager.logPushForGeiTui("JSONException"+msg);
			}

		}
		
		private void openClient(Context context, String msg){
		
			Intent intent = new Intent(context, InboxListUI.class);
			// NEW_TASK is needed because the receiver's context is not an activity; the raw
			// message travels under the TAG extra key.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.putExtra(TAG, msg);
			context.startActivity(intent);
		}

		/**
		 * 提交个推cid
		 * @param cid 个推cid
		 */
		private void SyncPushNotification(final String cid){
			// The request sends the platform marker "a", the IMSI from Engine, a fixed id, the
			// stored user id (empty string if none) and the client id.
			String requrl = Constants.getModuleInterfaceServer(context) + Constants.PUSHB_INTERFACE_SyncPushNotification;
			ContentValues values = new ContentValues();
			
			values.put("platform", "a");
			values.put("Imsi", (Engine.getMe(context)).getImsi());
			values.put("ECECCID", "602935");
			values.put("LoginMsisdn", appPreferenceManager.getUserId(""));
			values.put("getui_clientid", cid);
			
			// parseXML fills a fresh Response from the XML reply. The tag, which holds the cid set
			// below, is saved only when isResult is true. Errors are logged and the response is
			// still returned.
			Response response = new Response(){
				@Override
				public Response parseXML(Document document) {
					Response response = new Response();
					try {
						this.getDefaultNode(document, response);
						if(response.isResult()){
							if(this.getTag()!=null && !"".equals(this.getTag().toString())){
								String clientid = (String) this.getTag();
								appPreferenceManager.savePreference(CLIENTID_SAVE, clientid);
							}
						}
					} catch (Exception e) {
						LogManager.logEx(e);
						LogManager.logPushForGeiTui("Exception==="+e.toString());
						LogUtil.e(this.getClass(), e.toString());
					}
					return response;
				}
			};
			
			try {
				// The tag has to be set before execute so that parseXML can read the cid back from
				// this same object.
				response.setTag(cid);
				response.execute(requrl, values);
				
			} catch (Exception e) {
				LogManager.logEx(e);
				LogManager.logPushForGeiTui("Exception==="+e.toString());
				LogUtil.e(this.getClass(), e.toString());
			}
			
			
		}

	
}
