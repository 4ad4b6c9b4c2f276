/*
 * Runs a long-lived background service. On creation it starts a message-notify check at once, then
 * repeats it every Constants.TT_GET_MESSAGE_NOTIFY_INTERVAL seconds through a main-thread handler.
 * Creation also starts a worker thread that loads the contact list, after first deleting 7-day-old
 * messages when message clearing is on.
 */
package com.evdazo.f3.android.corea.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.evdazo.f3.android.module.pushb.GetMsgNotifyThread;
import com.evdazo.f3.android.module.pushb.TTContactManager;
import com.evdazo.f3.android.module.pushb.TTMsgManager;

/**
 * 后台推送服务，客户端启动时开启：每 TT_GET_MESSAGE_NOTIFY_INTERVAL 秒向服务器查询一次新消息 (是否真正查询由
 * 自动推送设置与轮询时间规则决定，见 GetMsgNotifyThread)，并在开启时读入通讯录，供消息列表显示联系人姓名；
 * 开启了定期清除旧消息时，先删除 7 天前未锁定的消息。
 */
public class PushService extends Service {

	private final Handler handler = new Handler();

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			new GetMsgNotifyThread(PushService.this, "0", true, false).start();
			// Reposting itself keeps the loop going. The seconds are converted with a long
			// multiplier, so the product cannot overflow an int.
			handler.postDelayed(this, Constants.TT_GET_MESSAGE_NOTIFY_INTERVAL * 1000L);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 定期清除旧消息：开启时删除 7 天前未锁定的消息
				if (new PushbPreferences(getApplicationContext()).getSettingMessageClear() == 1) {
					TTMsgManager.deleteMsgLongTime(getApplicationContext(), 7);
				}
				new TTContactManager(getApplicationContext()).initContactsList();
			}
		}).start();
		handler.post(poll);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then restarts polling.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Removes any pending poll so the runnable does not keep running after the service is
		// gone.
		handler.removeCallbacks(poll);
		super.onDestroy();
	}
}
