/*
 * Handles four app-internal broadcasts, each matched by action without regard to case. Receive-msg
 * passes the serialized TTMessage extra to a GetMsgTask. Send-fail shows the "errercode" extra as
 * a toast, and send-done shows a fixed success toast. New-message counts matching rows in t_msg
 * and, if there are any, posts an inbox notification. Each onReceive refreshes the context and
 * PushbPreferences fields that showNotification reads.
 */
package com.evdazo.f3.android.module.pushb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.App;
import com.evdazo.f3.android.corea.manager.PushbPreferences;
import com.evdazo.f3.android.module.pushb.GetMsgTask;
import com.evdazo.f3.android.module.pushb.InboxIconUI;
import com.evdazo.f3.android.module.pushb.TTMessage;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.ec602935.android.R;

/**
 * 推送消息相关广播接收
 * 功能：下载消息、发送结果提示、新消息通知
 *
 */
public class TTBroadcastReceiver extends BroadcastReceiver {

	private Context context;
	private PushbPreferences appPreferenceManager;
	
	App mApp = null;


	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		LogManager.d("action:"+action);
		LogManager.logPushForGeiTui("receiver download message command");
		appPreferenceManager = new PushbPreferences(context);
		mApp = (App) context.getApplicationContext();
		if ("com.evdazo.tt.ec602935.android.braodcast_pushb_action_receive_msg".equalsIgnoreCase(action)){			
			Bundle bundle = intent.getExtras();
			// Without extras, nothing is downloaded.
			if (bundle != null) {
				// getSerializable gives null when the key is absent, and that null is passed to
				// the task as is.
				TTMessage reciveMsg = (TTMessage) bundle.getSerializable("TTMessage");
				
				GetMsgTask getMsgTask = new GetMsgTask(context);
				getMsgTask.execute(reciveMsg);
				
			}
		}else if("com.evdazo.tt.ec602935.android.braodcast_action_send_msg_fail".equalsIgnoreCase(action)){
				//收到广播后的处理函数

			    Bundle bundle = intent.getExtras();

				bundle = intent.getExtras();
			try{
				// A null bundle or a non-String extra throws into the catch, so no toast is shown.
				Toast.makeText(context, (String)bundle.get("errercode"), Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				LogManager.logEx(e);
		}
				
		}else if("com.evdazo.tt.ec602935.android.braodcast_action_send_msg_done".equalsIgnoreCase(action)){
			//收到广播后的处理函数

		try{
			Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			LogManager.logEx(e);
	}
			
	}else if("com.evdazo.tt.ec602935.android.braodcast_pushb_action_received_new_message".equalsIgnoreCase(action)){
		/*
		 * 统计收件箱中未读及发送失败的消息
		 * 有则发出通知
		 */
		
		int count = 0;
		DataBaseHelper dbHelper = null;
		Cursor cursor = null;
		
		try {
			dbHelper = new DataBaseHelper(context);
			// Counts rows where is_received is 1 and status is 80, 70 or 60; the four string
			// arguments fill the placeholders in order.
			cursor = dbHelper.selectByConditions("t_msg", "is_received= ? and (status = ?  or status = ?  or status= ? )", new String[] { String.valueOf(1),String.valueOf(80),String.valueOf(70),String.valueOf(60)});
			count = cursor.getCount();
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			// If closing fails, including when dbHelper is null after a failed constructor, count
			// is reset to 0 and no notification is posted.
			try {
				if (cursor != null) cursor.close();
				dbHelper.close();
			} catch (Exception e) {
				LogManager.logEx(e);
				count = 0;
			}
		}
		try{
			if (count > 0) {
				// The text is the count followed by the suffix; for example, 3 gives "3 条未读信息。".
				showNotification(R.drawable.icon, count + " 条未读信息。");
			}
		}catch(Exception e){
			LogManager.logEx(e);
		}
	}

	}

	/*
	 * 调用通知消息，显示通知消息
	 */
	private void showNotification(int resId, String msg) {
		String msgText = "";
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context,InboxIconUI.class);
		Bundle bundle = new Bundle();
		bundle.putString("showtab","inbox");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		Notification n = new Notification();
		n.icon = resId;
		n.tickerText = msg;
		
		msgText = msg;
		
		// The sound and vibrate settings each add their own default: both, one, or neither, in
		// which case defaults stays unset.
		boolean vibrateState = appPreferenceManager.getSettingVibrateAlert();
		if (appPreferenceManager.getSettingSoundAlert() && vibrateState){
			 n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		} else if (appPreferenceManager.getSettingSoundAlert()){
			 n.defaults = Notification.DEFAULT_SOUND;
		} else if (vibrateState) {
			n.defaults = Notification.DEFAULT_VIBRATE;
		}
		
		
		// With this flag, reposting under the same id updates the notification without alerting
		// again.
		n.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		n.setLatestEventInfo(context, "新消息", msgText , pi);
		// Id 0 is also the id PushMessageReceiver.showNotification uses, so either one replaces
		// the other's notification.
		nm.notify(0, n);

	}


}
