/*
 * Wraps one private SharedPreferences file behind typed getters and setters for the client's
 * identity, registration progress, server addresses, push options and UI flags. Each getter
 * supplies its own default when the key is absent. Each setter writes a single key through
 * savePreference, which commits at once. resetUserInfo instead removes several keys in one commit.
 * The protected preferences field is the only state; the constructor sets it, and subclasses use
 * it to reach the same file.
 */
package com.evdazo.f3.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdazo.f3.android.corea.manager.Constants;

/**
 * 应用配置（SharedPreferences 文件 {@value #PREFERENCES_NAME}）。
 * <p>
 * Every value of the client lives in this one file; PushbPreferences extends this class, so a
 * setting read or written through either class uses the same file and the same key. Keys passed in
 * by callers (getInt, getString, savePreference) are used as they are, so a key such as
 * "AUTOPUSH_FLAG_PREFERENCE" means the same value everywhere.
 */
public class PreferencesManager {

	/**
	 * Stored data is found by this file name and by the KEY_ strings below. Renaming any of them
	 * makes existing installs read the default instead of the saved value.
	 */
	public static final String PREFERENCES_NAME = "ec602935_preferences";

	// 用户身份
	private static final String KEY_USER_ID = "USERID_PREFERENCE";
	private static final String KEY_USER_PASSWORD = "USERPASSWORD_PREFERENCE";
	private static final String KEY_USER_NEW_ID = "USERNEWID_PREFERENCE";
	private static final String KEY_USER_NEW_PHONE = "USERNEWPHONE_PREFERENCE";
	private static final String KEY_USER_NEW_PASSWORD = "USERNEWPASSWORD_PREFERENCE";
	private static final String KEY_USER_HEAD_PHOTO_URL = "USERHEADPHOTOURL_PREFERENCE";
	private static final String KEY_SIM_ID = "SIMID_PREFERENCE";
	// 注册
	private static final String KEY_USER_REGIST_STATUS = "USERREGISTSTATUS_PREFERENCE";
	private static final String KEY_USER_REGIST_TYPE = "USERREGISTTYPE_PREFERENCE";
	private static final String KEY_USER_LOGIN_TYPE = "USERLOGINTYPE_PREFERENCE";
	private static final String KEY_MSISDN_TYPE = "MSISDNTYPE_PREFERENCE";
	private static final String KEY_REGIST_SMS_TIMES = "REGISTSMSTIMES_PREFERENCE";
	private static final String KEY_LAST_REGIST_NUMBER = "LASTREGISTNUMBER_PREFERENCE";
	private static final String KEY_LAST_REGIST_STATE = "LASTREGISTSTATE_PREFERENCE";
	/**
	 * Held as a string of milliseconds rather than a long, so it is read with getString and
	 * defaults to "0".
	 */
	private static final String KEY_LAST_SEND_CODE_TIME = "LASTSENDCODETIME_PREFERENCE";
	private static final String KEY_VERSION_CODE = "VERSIONCODE_PREFERENCE";
	// 服务器
	private static final String KEY_CENTRAL_SERVER = "CENTRALSERVER_PREFERENCE";
	private static final String KEY_HTTP_MAIN_SERVER = "HTTPMAINSERVER_PREFERENCE";
	private static final String KEY_UDP_MAIN_SERVER = "UDPMAINSERVER_PREFERENCE";
	private static final String KEY_UDP_MAIN_SERVER_PORT = "UDPMAINSERVERPORT_PREFERENCE";
	private static final String KEY_REG_TO_ICP_CMCC = "REGTOICPCMCC_PREFERENCE";
	private static final String KEY_REG_TO_ICP_UNICOM = "REGTOICPUNICOM_PREFERENCE";
	private static final String KEY_REG_TO_ICP_TELECOM = "REGTOICPTELECOM_PREFERENCE";
	private static final String KEY_HTTP_PULL_TIME_RULE = "HTTPPULLTIMERULE_PREFERENCE";
	// 推送消息
	private static final String KEY_SEND_REPORT_STATUS = "SENDREPORTSTATUS_PREFERENCE";
	private static final String KEY_VIEW_MSG_FULLSCREEN = "VIEWMSGFULLSCREEN_PREFERENCE";
	private static final String KEY_PUSHB_REFRESH = "PUSHBREFRESH_PREFERENCE";
	/**
	 * This key is written as a long through the private long overload, while the two keys after it
	 * are written as strings.
	 */
	private static final String KEY_LAST_SCAN_TIME = "LASTSCANTIME_PREFERENCE";
	private static final String KEY_LAST_SYN_MSGTYPE_TIME = "LASTSYNMSGTYPETIME_PREFERENCE";
	private static final String KEY_LAST_UPLOAD_USERLOG_TIME = "LASTUPLOADUSERLOGTIME_PREFERENCE";
	// 个人中心 / 其它
	private static final String KEY_SINA_SHARE_STATUE = "SINASHARESTATUE_PREFERENCE";
	private static final String KEY_WEIXIN_SHARE_STATUE = "WEIXINSHARESTATUE_PREFERENCE";
	private static final String KEY_MSG_SHARE_STATUE = "MSGSHARESTATUE_PREFERENCE";
	private static final String KEY_OLD_USER_TIPS = "OLDUSERTIPS_PREFERENCE";
	private static final String KEY_SHOW_PROTOCOL = "SHOWPROTOCOL_PREFERENCE";
	private static final String KEY_SHOW_LOAD_TIPS = "SHOWLOADTIPS_PREFERENCE";
	private static final String KEY_MODULE_ID = "MODULEID_PREFERENCE";

	/**
	 * A rule that allows polling at any minute of the day ("start,end,interval", see
	 * GetMsgNotifyThread.getSchedule); the server's rule replaces it once stored.
	 */
	private static final String DEFAULT_HTTP_PULL_TIME_RULE = "00:00,23:59,1";

	/**
	 * Set only in the constructor and never reassigned here; protected so a subclass reads and
	 * writes the same file through it.
	 */
	protected SharedPreferences preferences;

	public PreferencesManager(Context context) {
		// With MODE_PRIVATE only this app can open the file. Within one process,
		// getSharedPreferences returns the same object for the same name, so separate
		// PreferencesManager instances see each other's writes at once.
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	// ------------------------------------------------------------ 通用读写

	public String getString(String key) {
		// Returns "" for an absent key. The caller must use the getter matching the type the key
		// was saved with, because SharedPreferences throws ClassCastException when, say, an int
		// key is read as a string.
		return preferences.getString(key, "");
	}

	public int getInt(String key) {
		// A missing key and a stored 0 both return 0; use the two-argument form with a distinct
		// default to tell them apart.
		return preferences.getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void savePreference(String key, String value) {
		// Each call opens its own editor and commit writes synchronously on the caller's thread.
		// Two separate calls are therefore two writes, not one atomic update.
		preferences.edit().putString(key, value).commit();
	}

	public void savePreference(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void savePreference(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * The only long writer; setLastScanTime reaches it, and being private it lets callers store
	 * longs only through the named setters.
	 */
	private void savePreference(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	// ------------------------------------------------------------ 用户身份

	public String getUserId(String defValue) {
		// The caller chooses what a never-saved id reads as; that default is returned as given,
		// even null.
		return preferences.getString(KEY_USER_ID, defValue);
	}

	public void setUserId(String userId) {
		savePreference(KEY_USER_ID, userId);
	}

	public String getUserPassword(String defValue) {
		return preferences.getString(KEY_USER_PASSWORD, defValue);
	}

	public void setUserPassword(String password) {
		savePreference(KEY_USER_PASSWORD, password);
	}

	/** 个人中心登录后的用户 id，未登录时为 "" */
	public String getUserNewId() {
		return preferences.getString(KEY_USER_NEW_ID, "");
	}

	public void setUserNewId(String userNewId) {
		savePreference(KEY_USER_NEW_ID, userNewId);
	}

	public String getUserNewPhone() {
		return preferences.getString(KEY_USER_NEW_PHONE, "");
	}

	public void setUserNewPhone(String phone) {
		savePreference(KEY_USER_NEW_PHONE, phone);
	}

	public String getUserNewPassword() {
		return preferences.getString(KEY_USER_NEW_PASSWORD, "");
	}

	public void setUserNewPassword(String password) {
		savePreference(KEY_USER_NEW_PASSWORD, password);
	}

	public String getUserHeadPhotourl() {
		return preferences.getString(KEY_USER_HEAD_PHOTO_URL, "");
	}

	public void setUserHeadPhotourl(String url) {
		savePreference(KEY_USER_HEAD_PHOTO_URL, url);
	}

	/** 注册时所用 SIM 卡的 IMSI */
	public String getSIMId(String defValue) {
		return preferences.getString(KEY_SIM_ID, defValue);
	}

	public void setSIMId(String simId) {
		savePreference(KEY_SIM_ID, simId);
	}

	/**
	 * 清除客户端的注册信息 (SIM 卡更换或服务器下发重置命令)：the client's user id and password and
	 * the SIM they belong to; the registration status goes back to 0, so the client registers again
	 * on its next start. The personal centre's login is the account's, not the SIM's, and stays.
	 */
	public void resetUserInfo() {
		// One editor and one commit, so all five removals land together. The stored SMS send count
		// is removed as well, so getRegistSMSTimes reads 0 afterwards. Keys not listed here, such
		// as the login type, registration type, server addresses and last registered number, keep
		// their values.
		preferences.edit()
				.remove(KEY_USER_ID)
				.remove(KEY_USER_PASSWORD)
				.remove(KEY_SIM_ID)
				.remove(KEY_USER_REGIST_STATUS)
				.remove(KEY_REGIST_SMS_TIMES)
				.commit();
	}

	// ------------------------------------------------------------ 注册

	/** 0: 未注册; 10: 已获取客户端参数; 20: 已发送注册短信 */
	public int getUserRegistStatus() {
		// A fresh install and a state after resetUserInfo both read 0 here, which is the
		// not-registered state.
		return preferences.getInt(KEY_USER_REGIST_STATUS, 0);
	}

	public void setUserRegistStatus(int status) {
		savePreference(KEY_USER_REGIST_STATUS, status);
	}

	/** 1: 强制注册 (注册成功后才进入); 其它: 后台注册 */
	public int getUserRegistType() {
		return preferences.getInt(KEY_USER_REGIST_TYPE, 0);
	}

	public void setUserRegistType(int type) {
		savePreference(KEY_USER_REGIST_TYPE, type);
	}

	/** Constants.ForceLoginType / AdviceLoginType / WithoutLoginType, 0 when unknown */
	public int getUserLoginType() {
		return preferences.getInt(KEY_USER_LOGIN_TYPE, 0);
	}

	public void setUserLoginType(int loginType) {
		savePreference(KEY_USER_LOGIN_TYPE, loginType);
	}

	public int getMsisdnType() {
		return preferences.getInt(KEY_MSISDN_TYPE, 0);
	}

	public void setMsisdnType(int msisdnType) {
		savePreference(KEY_MSISDN_TYPE, msisdnType);
	}

	public int getRegistSMSTimes() {
		// Reads 0 until set, and reads 0 again after resetUserInfo removes the key.
		return preferences.getInt(KEY_REGIST_SMS_TIMES, 0);
	}

	public void setRegistSMSTimes(int times) {
		savePreference(KEY_REGIST_SMS_TIMES, times);
	}

	public String getLastRegistNumber() {
		return preferences.getString(KEY_LAST_REGIST_NUMBER, "");
	}

	public void setLastRegistNumber(String number) {
		savePreference(KEY_LAST_REGIST_NUMBER, number);
	}

	public void setLastRegistState(boolean success) {
		savePreference(KEY_LAST_REGIST_STATE, success);
	}

	/** 上次发送验证码的时间 (毫秒，字符串形式)；从未发送时为 "0" */
	public String getLastSendCodeTime() {
		// The "0" default parses cleanly: Long.parseLong("0") gives 0, where an empty default
		// would throw NumberFormatException.
		return preferences.getString(KEY_LAST_SEND_CODE_TIME, "0");
	}

	public void setLastSendCodeTime(String time) {
		savePreference(KEY_LAST_SEND_CODE_TIME, time);
	}

	/** 保存参数时客户端的版本号；0 表示从未保存 */
	public int getVersionCode() {
		return preferences.getInt(KEY_VERSION_CODE, 0);
	}

	public void setVersionCode(int versionCode) {
		savePreference(KEY_VERSION_CODE, versionCode);
	}

	// ------------------------------------------------------------ 服务器

	/** 中心服务器地址；"" 表示使用 ClientConfig.Global_ServerDomain */
	public String getCentralServer() {
		return preferences.getString(KEY_CENTRAL_SERVER, "");
	}

	public void setCentralServer(String server) {
		savePreference(KEY_CENTRAL_SERVER, server);
	}

	/** 模块服务器地址；"" 表示使用 ClientConfig.ModuleServer */
	public String getHttpMainServer() {
		return preferences.getString(KEY_HTTP_MAIN_SERVER, "");
	}

	public void setHttpMainServer(String server) {
		savePreference(KEY_HTTP_MAIN_SERVER, server);
	}

	public String getUDPMainServer() {
		return preferences.getString(KEY_UDP_MAIN_SERVER, "");
	}

	public void setUDPMainServer(String server) {
		savePreference(KEY_UDP_MAIN_SERVER, server);
	}

	/** 0 表示未保存 */
	public int getUDPMainServerPort() {
		return preferences.getInt(KEY_UDP_MAIN_SERVER_PORT, 0);
	}

	public void setUDPMainServerPort(int port) {
		savePreference(KEY_UDP_MAIN_SERVER_PORT, port);
	}

	/** 移动注册短信号码；未保存时为 Constants 中的当前号码 */
	public String getRegToicpCMCC() {
		// While nothing is saved, the number returned follows the Constants value of the running
		// build. Once a number is saved, it stays fixed until it is overwritten.
		return preferences.getString(KEY_REG_TO_ICP_CMCC,
				Constants.REGIST_SEND_MESSAGE_PHONENUM_CMCC);
	}

	public void setRegToicpCMCC(String number) {
		savePreference(KEY_REG_TO_ICP_CMCC, number);
	}

	public String getRegToicpUNICOM() {
		return preferences.getString(KEY_REG_TO_ICP_UNICOM,
				Constants.REGIST_SEND_MESSAGE_PHONENUM_UNICOM);
	}

	public void setRegToicpUNICOM(String number) {
		savePreference(KEY_REG_TO_ICP_UNICOM, number);
	}

	public String getRegToicpTELECOM() {
		// Falls back to Constants.REGIST_SEND_MESSAGE_PHONENUM_NOTCMCC, not to a telecom-named
		// constant.
		return preferences.getString(KEY_REG_TO_ICP_TELECOM,
				Constants.REGIST_SEND_MESSAGE_PHONENUM_NOTCMCC);
	}

	public void setRegToicpTELECOM(String number) {
		savePreference(KEY_REG_TO_ICP_TELECOM, number);
	}

	/** 消息轮询时间规则 "HH:mm,HH:mm,间隔分钟|..." */
	public String getHttpPullTimeRule() {
		// The default applies only when the key is absent. If setHttpPullTimeRule stored "", this
		// returns "" and not DEFAULT_HTTP_PULL_TIME_RULE.
		return preferences.getString(KEY_HTTP_PULL_TIME_RULE, DEFAULT_HTTP_PULL_TIME_RULE);
	}

	public void setHttpPullTimeRule(String rule) {
		savePreference(KEY_HTTP_PULL_TIME_RULE, rule);
	}

	// ------------------------------------------------------------ 推送消息

	/** 是否发送回执 */
	public boolean getSendReportStatus() {
		// Defaults to false, so no receipts are sent until setSendReportStatus(true) has been
		// called.
		return preferences.getBoolean(KEY_SEND_REPORT_STATUS, false);
	}

	public void setSendReportStatus(boolean status) {
		savePreference(KEY_SEND_REPORT_STATUS, status);
	}

	/** 是否全屏查看消息 */
	public boolean getViewMsgFullScreenStatus() {
		return preferences.getBoolean(KEY_VIEW_MSG_FULLSCREEN, false);
	}

	public void setViewMsgFullScreenStatus(boolean status) {
		savePreference(KEY_VIEW_MSG_FULLSCREEN, status);
	}

	/** 用户手动刷新收件箱的标志 */
	public boolean getPushBRefresh() {
		return preferences.getBoolean(KEY_PUSHB_REFRESH, false);
	}

	public void setPushBRefresh(boolean refresh) {
		savePreference(KEY_PUSHB_REFRESH, refresh);
	}

	public void setLastScanTime(long time) {
		// Stored as a long through the private overload; reading it back needs getLong, because
		// getInt or getString on this key would throw ClassCastException.
		savePreference(KEY_LAST_SCAN_TIME, time);
	}

	public void setLastSynMsgTypeTime(String time) {
		// Stored as a string exactly as given; formatting the time is up to the caller.
		savePreference(KEY_LAST_SYN_MSGTYPE_TIME, time);
	}

	public void setLastUploadUserlogTime(String time) {
		// Also stored as a string exactly as given, like the message-type sync time above.
		savePreference(KEY_LAST_UPLOAD_USERLOG_TIME, time);
	}

	// ------------------------------------------------------------ 个人中心 / 其它

	public boolean getSinaShareStatue() {
		// The share flags each default to false and are kept under separate keys, so setting one
		// leaves the others unchanged.
		return preferences.getBoolean(KEY_SINA_SHARE_STATUE, false);
	}

	public void setSinaShareStatue(boolean shared) {
		savePreference(KEY_SINA_SHARE_STATUE, shared);
	}

	public boolean getWeiXinShareStatue() {
		return preferences.getBoolean(KEY_WEIXIN_SHARE_STATUE, false);
	}

	public void setWeiXinShareStatue(boolean shared) {
		savePreference(KEY_WEIXIN_SHARE_STATUE, shared);
	}

	public boolean getMsgShareStatue() {
		return preferences.getBoolean(KEY_MSG_SHARE_STATUE, false);
	}

	public void setMsgShareStatue(boolean shared) {
		savePreference(KEY_MSG_SHARE_STATUE, shared);
	}

	/** 老用户设置密码的提示是否已显示过 */
	public boolean getOldUserTips() {
		// Reads false until setOldUserTips(true), so the tip counts as not yet shown on a new
		// install.
		return preferences.getBoolean(KEY_OLD_USER_TIPS, false);
	}

	public void setOldUserTips(boolean shown) {
		savePreference(KEY_OLD_USER_TIPS, shown);
	}

	/** 用户是否已接受协议 */
	public boolean isShowProtocol() {
		// Returns the stored flag, which stays false until setShowProtocol(true) is called.
		return preferences.getBoolean(KEY_SHOW_PROTOCOL, false);
	}

	public void setShowProtocol(boolean accepted) {
		savePreference(KEY_SHOW_PROTOCOL, accepted);
	}

	/** 登录提示是否已显示过 */
	public boolean getshowloadTipsStatue() {
		// Defaults to false; setShowLoadTipsStatue writes the same key this reads.
		return preferences.getBoolean(KEY_SHOW_LOAD_TIPS, false);
	}

	public void setShowLoadTipsStatue(boolean shown) {
		savePreference(KEY_SHOW_LOAD_TIPS, shown);
	}

	/** 默认模块 id */
	public String getModuleId(String defValue) {
		// Returns the caller's default when no module id has been saved.
		return preferences.getString(KEY_MODULE_ID, defValue);
	}

	public void setModuleId(String moduleId) {
		// The id is stored as given, and later reads return it in place of any default.
		savePreference(KEY_MODULE_ID, moduleId);
	}
}
