package com.evdazo.f3.android.corea.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台推送服务，客户端启动时开启。
 */
public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
