package com.evdazo.f3.android.corea.manager;

/**
 * 客户端配置：服务器地址、分享平台的 key 与各项开关。
 * The server addresses are a setting: the system property "f3.server" when it is set, otherwise the
 * stub backend on this machine. Tests point these fields at their own backend before Constants loads,
 * because Constants builds its paths from them once.
 */
public class ClientConfig {

	/**
	 * Read once when the class loads; setting the property later does not change these defaults.
	 */
	private static final String SERVER = System.getProperty("f3.server", "http://127.0.0.1:8090");

	/** 中心服务器 (FrameworkA)，不以 "/" 结尾 */
	public static String Global_ServerDomain = SERVER;
	/** 模块服务器，不以 "/" 结尾 */
	public static String ModuleServer = SERVER;
	/** 音乐服务器 (videob ServerAPI)，不以 "/" 结尾 */
	public static String MusicServer = SERVER;

	/** 新浪微博 app key，为空时不提供新浪分享 */
	public static String SINA_WEIBO_KEY = "";
	public static String SINA_WEIBO_CALLBACK_URL = "";
	/** 微信 app id，为空时不提供微信分享 */
	public static String WEIXIN_APP_ID = "";
	/** 腾讯微博 key，须为数字 */
	public static String TENCENT_WEIBO_CONSUME_KEY = "0";
	public static String TENCENT_WEIBO_CONSUME_SECRET = "";
	public static String TENCENT_WEIBO_AUTH_CALLBACK = "";

	/** 1：显示新消息（启动时刷新收件箱） */
	public static int GP_Show_NewMessage = 1;
	/** 1：消息可分享到微博 */
	public static int GP_WITH_WEIBO = 1;
	/** 设置页显示的系统设置项 */
	public static String Setting_SystemItems = "sound,vibrate,messageclear,autopush,autodownload,nopicture";
}
