package com.evdazo.f3.android.module.snsb;

import android.content.Context;

import com.evdazo.f3.android.util.PreferencesManager;

/**
 * 圈子模块的配置：the client's preferences file (getString/savePreference with the module's own
 * keys, e.g. the cached replies "CIRCLE_JSON"+cid and "CHAT_JSON_"+cid) plus the user's id on the
 * circle server, which SNSUserManager obtains for the logged-in number.
 */
public class SNSPreferencesManager extends PreferencesManager {

	/**
	 * These key names are what the stored values are read back by. Renaming them loses the saved
	 * id.
	 */
	private static final String KEY_UID = "SNS_UID_PREFERENCE";
	private static final String KEY_UID_MSISDN = "SNS_UID_MSISDN_PREFERENCE";

	public SNSPreferencesManager(Context context) {
		super(context);
	}

	/** 圈子服务器上的用户 id，未登记时为 0 */
	public int getUID() {
		return getInt(KEY_UID, 0);
	}

	/** The number the stored UID was registered for. */
	public String getUIDMsisdn() {
		return getString(KEY_UID_MSISDN);
	}

	/**
	 * The id and its number are written together. getUserID trusts the id only while the number
	 * still matches.
	 */
	public void setUID(int uid, String msisdn) {
		savePreference(KEY_UID, uid);
		savePreference(KEY_UID_MSISDN, msisdn);
	}
}
