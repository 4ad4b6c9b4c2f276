/*
 * Posts a text message to Sina Weibo through the installed Weibo app, signing in first if needed.
 * shareToWeibo rejects empty text, trims it to the length limit and checks for a stored, unexpired
 * token with hasLogin. Without one it opens the authorization dialog, and
 * AuthLoginListener.onComplete saves the new token and calls share. share runs an AsyncTask that
 * checks the app, its API support and registration off the UI thread, then sends a multi-message
 * or single-message request depending on the app's reported API level. share relies on mIWeiboAPI,
 * which only the constructors taking a response handler create.
 */
package com.evdazo.f3.android.util.share.sinaweibo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.ec602935.android.R;

import java.util.Date;

public class SinaWeiboManagerV2 {

	private String TAG = SinaWeiboManagerV2.class.getSimpleName();
	private final String CONSUMER_KEY = ClientConfig.SINA_WEIBO_KEY;// 微博应用的consumer_key

	private final String REDIRECT_URL = ClientConfig.SINA_WEIBO_CALLBACK_URL;// 表示新浪那边提供的回调url
	/**
	 * Comma-separated permission list handed to Weibo.getInstance together with the key and
	 * callback URL for the authorization dialog.
	 */
	private final String SCOPE = "email," + "direct_messages_read,"
			+ "direct_messages_write," + "friendships_groups_read,"
			+ "friendships_groups_write," + "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";// 微博应用权限

	/**
	 * Used by getLengthLimitedString, which keeps the result at exactly this many characters when
	 * it has to cut.
	 */
	private final int MAX_WEIBO_LEGNTH = 140;// 微博长度限制

	private UI activity;

	public IWeiboAPI mIWeiboAPI;

	private ShareSinaCallBack mCallBack;

	/**
	 * Sets only activity; mIWeiboAPI and mCallBack stay null with this constructor.
	 */
	public SinaWeiboManagerV2(UI activity) {
		this.activity = activity;
	}

	public SinaWeiboManagerV2(UI ui, IWeiboHandler.Response response) {
		LogManager.d(TAG, "sinaWeiboManagerV2 create");
		mIWeiboAPI = WeiboSDK.createWeiboAPI(ui, CONSUMER_KEY);
		// Registers response with the SDK together with the intent the UI was started with.
		mIWeiboAPI.responseListener(ui.getIntent(), response);
	}

	public SinaWeiboManagerV2(UI ui, IWeiboHandler.Response response,
			ShareSinaCallBack callBack) {
		LogManager.d(TAG, "sinaWeiboManagerV2 create");
		mIWeiboAPI = WeiboSDK.createWeiboAPI(ui, CONSUMER_KEY);
		mIWeiboAPI.responseListener(ui.getIntent(), response);
		// Called from onPostExecute only when the send request returned true.
		mCallBack = callBack;
	}

	/**
	 * Any exception thrown while preparing the share is printed and swallowed, so callers get no
	 * failure signal.
	 */
	public void shareToWeibo(UI ui, String msg) {
		try {
			if (TextUtils.isEmpty(msg)) {
				ui.showMsg("分享内容不能为空");
			} else {
				msg = getLengthLimitedString(msg);

				Weibo weibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL,
						SCOPE);

				// True only when a saved token is non-empty and its expiry time is still in the
				// future.
				boolean hasAccessToken = hasLogin(ui);
				if (!hasAccessToken) {
					// 第一次授权
					weibo.anthorize(ui, new AuthLoginListener(ui, msg));
				} else {
					// A valid token skips authorization and sends straight away.
					share(ui, msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both message builders read mIWeiboAPI, so it must have been created by a constructor that
	 * takes a response handler.
	 */
	public void share(final UI activity, final String shareMsg) {
		AsyncTask<String, String, Boolean> loginSuccessDo = new AsyncTask<String, String, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				boolean result;
				// 判断用户是否安装微博
				if (!mIWeiboAPI.isWeiboAppInstalled()) {
					LogManager.d(TAG, "没有安装微博");
					// publishProgress hands the text to onProgressUpdate, which shows it on the UI
					// thread; the background thread must not touch the UI itself.
					publishProgress(activity
							.getString(R.string.share_sina_weibo_not_installed));
					result = false;
				} else if (!mIWeiboAPI.isWeiboAppSupportAPI()) {
					// 判断当前微博版本是否支持分享功能
					LogManager.d(TAG, "微博版本不支持分享功能");
					publishProgress(activity
							.getString(R.string.share_sina_weibo_not_supported));
					result = false;
				} else if (!mIWeiboAPI.registerApp()) {
					LogManager.d(TAG, "微博注册失败");
					publishProgress(activity
							.getString(R.string.share_sina_weibo_register_failed));
					result = false;
				} else if (mIWeiboAPI.getWeiboAppSupportAPI() >= 10351) {
					LogManager.d(TAG, "当前微博版本支持多条消息分享");
					// The image view is null, so the multi message carries text only.
					result = reqMultiMsg(activity, shareMsg, null);
				} else {
					LogManager.d(TAG, "当前微博版本仅支持单条消息分享");
					result = reqSingleMsg(activity, shareMsg);
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				activity.showMsg(activity.getResources().getString(
						R.string.loading_please_wait));
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				activity.hideLoading();
				super.onPostExecute(result);
				// A false result, from any failed check or a rejected request, ends silently here
				// apart from the message already shown.
				if (result) {
					if (mCallBack != null) {
						mCallBack.onShareSinaSucess();
					}

				}
			}

			@Override
			protected void onProgressUpdate(String... values) {
				activity.showMsg(values[0]);
				super.onProgressUpdate(values);
			}
		};
		// No parameters are passed; the task reads activity and shareMsg captured from this
		// method.
		loginSuccessDo.execute();
	}

	/**
	 * 分享多条消息（分享图片跟文字）
	 */
	private boolean reqMultiMsg(UI activity, String msg, ImageView imageView) {
		boolean flag = false;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
		weiboMessage.textObject = getTextObj(msg); // 设置文字
		if (imageView != null) {
			weiboMessage.imageObject = getImageObj(imageView); // 设置图片
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction string.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		flag = mIWeiboAPI.sendRequest(activity, request);
		LogManager.d(TAG, "flag:" + flag);
		return flag;
	}

	/**
	 * 分享单条消息（只分享文字）
	 */
	private boolean reqSingleMsg(UI activity, String msg) {
		boolean flag = false;
		WeiboMessage weiboMessage = new WeiboMessage(); // 初始化微博的分享消息
		weiboMessage.mediaObject = getTextObj(msg); // 设置文字

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		flag = mIWeiboAPI.sendRequest(activity, request);
		LogManager.d(TAG, "flag:" + flag);
		return flag;
	}

	/**
	 * 创建文字消息对象。
	 * 
	 * @return 文字消息对象。
	 */
	private TextObject getTextObj(String text) {
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj(ImageView imageView) {
		ImageObject imageObject = new ImageObject();
		// The cast requires the view to hold a BitmapDrawable; any other drawable throws
		// ClassCastException.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView
				.getDrawable();
		Bitmap bitmap = bitmapDrawable.getBitmap();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/**
	 * 微博认证授权回调类。授权成功后保存access_token、expires_in，然后继续分享。
	 */
	private class AuthLoginListener implements WeiboAuthListener {
		private UI activity;
		private String shareMsg;

		public AuthLoginListener(UI activity, String shareMsg) {
			this.activity = activity;
			this.shareMsg = shareMsg;
		}

		@Override
		public void onCancel() {
			LogManager.d(TAG, "onCancel");
		}

		@Override
		public void onComplete(Bundle bundle) {
			LogManager.d(TAG, "onComplete");
			String token = bundle.getString("access_token");
			String expires_in = bundle.getString("expires_in");

			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			// Saved so that the next hasLogin call finds this token and skips authorization.
			AccessTokenKeeper.keepAccessToken(activity, accessToken);

			// Resumes the share that was waiting on authorization.
			if ((activity != null) && (!TextUtils.isEmpty(shareMsg))) {
				share(activity, shareMsg);
			}

		}

		@Override
		public void onError(WeiboDialogError weiboDialogError) {
			LogManager.d(TAG, "onError");
			LogManager.d(TAG, weiboDialogError.getMessage());
		}

		@Override
		public void onWeiboException(WeiboException weiboException) {
			LogManager.d(TAG, "onWeiboException");
			LogManager.d(TAG, weiboException.getMessage());
		}
	}

	/**
	 * Example: a token expiring one minute from now gives true, and one that expired a second ago
	 * gives false.
	 */
	public boolean hasLogin(UI ui) {
		boolean hasAccessToken = false;
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(ui);
		if (!TextUtils.isEmpty(accessToken.getToken())) {
			long expiresTime = accessToken.getExpiresTime();
			Date expiresDate = new Date(expiresTime);
			Date currentDate = new Date();
			if (currentDate.before(expiresDate)) {
				hasAccessToken = true;
			}
		}

		return hasAccessToken;
	}

	/**
	 * Example: a 200-character message becomes its first 137 characters plus "...", 140 in all; a
	 * null message throws here, which is why shareToWeibo checks for empty text first.
	 */
	public String getLengthLimitedString(String msg) {
		if (msg.length() > MAX_WEIBO_LEGNTH) {
			msg = msg.substring(0, MAX_WEIBO_LEGNTH - 3) + "...";
		}

		return msg;
	}

	public interface ShareSinaCallBack {
		public void onShareSinaSucess();
	}

	public interface Listener {
		public void onShareSucceed();

		public void onShareFailed();
	}
}
