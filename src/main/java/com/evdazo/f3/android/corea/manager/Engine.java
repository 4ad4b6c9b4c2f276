/*
 * Groups static helpers the client calls for device identity (IMEI, IMSI, model), installed
 * version, network, SIM and external-storage state, and for opening pages. It also keeps a
 * singleton holding an activity manager set by other code. startNewActivity goes through that
 * manager, so it must be set first. Several lookups catch failures and return a fallback (0, an
 * empty string or ANDROID_ID) instead of throwing.
 */
package com.evdazo.f3.android.corea.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evdazo.f3.android.corea.ui.IActivtyManager;
import com.evdazo.f3.android.corea.ui.ImageViewUI;
import com.evdazo.f3.android.corea.ui.WebViewUIForOnLineModule;
import com.evdazo.f3.android.util.BroadcastSender;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;

/**
 * 客户端引擎：设备与版本信息、网络与存储状态、页面跳转，以及主页的页面管理器。
 */
public class Engine {

	private static Engine instance;

	private IActivtyManager activityManager;

	public static synchronized Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	public IActivtyManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(IActivtyManager activityManager) {
		this.activityManager = activityManager;
	}

	public BroadcastSender getBroadcastSender(Context context) {
		return new BroadcastSender(context);
	}

	/** 建立客户端的存储目录 */
	public static void init(Context context) {
		// Directories are only created when external storage is mounted. mkdirs results are
		// ignored, so an existing or failed directory goes unreported.
		if (hasSDCard()) {
			String[] dirs = { Constants.TT_STORE, Constants.TT_CRASH, Constants.TT_TEMP, Constants.TT_DOWNLOAD_ROOT,
					Constants.TT_IMG_CACHE_FOLDE, Constants.TT_LOCAL_CACHE };
			for (String dir : dirs) {
				new java.io.File(dir).mkdirs();
			}
		}
	}

	public static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and having no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 设备号；读不到时用 ANDROID_ID */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			LogManager.logEx(e);
		}
		// Falls back to ANDROID_ID when the device id is empty or unreadable (for example without
		// permission). If both are missing the result is an empty string, never null.
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/** 本机用户：登录用户的号码，未登录时为同步得到的号码 */
	public static OClientUser getMe(Context context) {
		String imsi = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			LogManager.logEx(e);
		}
		PreferencesManager pm = new PreferencesManager(context);
		// A new phone number saved in preferences takes priority over the synced user id.
		String msisdn = pm.getUserNewPhone();
		if (TextUtils.isEmpty(msisdn)) {
			msisdn = pm.getUserId("");
		}
		return new OClientUser(imsi == null ? "" : imsi, getIMEI(context), msisdn);
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Returns 0 when the package info cannot be read, which makes any positive server version
		// look newer in CheckVersionTask.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			LogManager.logEx(e);
			return null;
		}
	}

	/** 机型 */
	public static String getUa() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean IsCanUseSdCard() {
		return hasSDCard() && Environment.getExternalStorageDirectory().canWrite();
	}

	/** SD 卡可用空间（字节） */
	public static long getAvailaleSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	public static boolean isCanUseSim(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** 给在线模块的地址加上客户端参数 */
	public static String getUrlWithClientPar(String url, int width, int height) {
		if (url == null) {
			return null;
		}
		return url + (url.contains("?") ? "&" : "?") + "ecid=602935&clienttype=a&width=" + width + "&height=" + height;
	}

	/** 按名称取 drawable 的资源 id，没有时为 0 */
	public static int getDrawableResourceIdByName(String name) {
		try {
			// Looks up the field by reflection on the generated R.drawable class; an unknown name
			// or any reflection error gives 0.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 用客户端的浏览页打开地址 */
	public static void viewUrl(Context context, String url, String title) {
		startSecondActivity(context, webIntent(context, url, title));
	}

	/** 同上，isShowBar：是否显示浏览工具栏 */
	public static void viewUrl(Context context, String url, String title, boolean isShowBar) {
		startSecondActivity(context, webIntent(context, url, title).putExtra("isshowbar", isShowBar));
	}

	private static Intent webIntent(Context context, String url, String title) {
		return new Intent(context, WebViewUIForOnLineModule.class).putExtra("url", url).putExtra("title", title);
	}

	/** 查看网络图片，imgPath 为本地缓存文件 */
	public static void viewImage(Context context, String imgUrl, String imgPath) {
		Intent intent = new Intent(context, ImageViewUI.class);
		intent.putExtra("imgUrl", imgUrl);
		intent.putExtra("imgPath", imgPath);
		startSecondActivity(context, intent);
	}

	/** 打开二级页面（不在 tab 内） */
	public static void startSecondActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an Activity requires the new-task
			// flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 在当前 tab 内打开页面 */
	public static void startNewActivity(Class<?> classType, Intent intent) {
		// Throws NullPointerException if no activity manager has been set.
		getInstance().getActivityManager().startNewActivity(classType, intent);
	}
}
