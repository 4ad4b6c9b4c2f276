package com.evdazo.f3.android.corea.manager;

import android.content.Context;

import com.evdazo.f3.android.util.PreferencesManager;

/**
 * 推送消息设置 (声音、震动、消息清除、自动推送、自动下载、无图模式、回执、全屏)。
 * <p>
 * It extends PreferencesManager, so it reads and writes the same SharedPreferences file with the
 * same keys: the flags SettingUI saves with savePreference ("AUTOPUSH_FLAG_PREFERENCE",
 * "AUTODOWNLOAD_FLAG_PREFERENCE", "PACKAGETYPE_PREFERENCE") are the ones GetMsgNotifyThread and
 * TTMsgManager read, and the report / full-screen flags are the ones PreferencesManager returns.
 */
public class PushbPreferences extends PreferencesManager {

	/**
	 * These strings are the stored key names; renaming one loses the user's saved setting.
	 */
	private static final String KEY_SETTING_SOUND_ALERT = "SETTINGSOUNDALERT_PREFERENCE";
	private static final String KEY_SETTING_VIBRATE_ALERT = "SETTINGVIBRATEALERT_PREFERENCE";
	private static final String KEY_SETTING_MESSAGE_CLEAR = "SETTINGMESSAGECLEAR_PREFERENCE";

	public PushbPreferences(Context context) {
		super(context);
	}

	/** 新消息声音提醒，默认开启 */
	public boolean getSettingSoundAlert() {
		return preferences.getBoolean(KEY_SETTING_SOUND_ALERT, true);
	}

	public void setSettingSoundAlert(boolean on) {
		savePreference(KEY_SETTING_SOUND_ALERT, on);
	}

	/** 新消息震动提醒，默认开启 */
	public boolean getSettingVibrateAlert() {
		return preferences.getBoolean(KEY_SETTING_VIBRATE_ALERT, true);
	}

	public void setSettingVibrateAlert(boolean on) {
		savePreference(KEY_SETTING_VIBRATE_ALERT, on);
	}

	/** 消息清除: 1 开启, 0 关闭 (默认) */
	public int getSettingMessageClear() {
		// Must always be written as an int: SharedPreferences.getInt throws ClassCastException if
		// the key holds another type. PushService clears old messages only when this is 1.
		return preferences.getInt(KEY_SETTING_MESSAGE_CLEAR, 0);
	}

	public void setSettingMessageClear(int flag) {
		savePreference(KEY_SETTING_MESSAGE_CLEAR, flag);
	}
}
