/*
 * Screen that posts a message, and optionally an image URL, to Tencent Weibo, taking them from the
 * "msg" and "imageUrl" intent extras. onCreate drops empty messages, trims long ones and calls
 * shareMsg. Without a saved access token, shareMsg starts sign-in through AuthHelper, and
 * onAuthPassed stores the token values and calls shareMsg again with the kept message and URL.
 * With a token it posts text only or text with a picture URL, and the reply comes back to
 * onResult, which shows the outcome, closes the screen on success and clears the token when it has
 * expired.
 */
package com.evdazo.f3.android.util.share.tencentweibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.ec602935.android.R;

public class ShareTencentWeiboActivity extends UI implements HttpCallback {

	private final String AUTH_CALLBACK = ClientConfig.TENCENT_WEIBO_AUTH_CALLBACK;
	private final String APP_CONSUME_KEY = ClientConfig.TENCENT_WEIBO_CONSUME_KEY;
	private final String APP_CONSUME_SECRET = ClientConfig.TENCENT_WEIBO_CONSUME_SECRET;

	private final static String PREF_OPENID = "token_openid";
	public final static String PREF_FILE_NAME = "tencent_weibo_preferences";
	public final static String PREF_TOKEN = "token";
	public final static String PREF_TOKEN_SECRET = "token_secret";
	private final int MSG_MAX_LENGTH = 140;
	private final int REQUEST_CODE_LOGIN = 0;

	private static final String TAG = ShareTencentWeiboActivity.class
			.getSimpleName();
	/**
	 * Static, so it is shared by every instance and replaced on each onCreate.
	 */
	private static String mImageUrl = "";
	private OAuthV1 oAuth;
	private String accessToken;

	private WeiboAPI weiboAPI;

	/**
	 * Kept after trimming so onAuthPassed can resend the same text.
	 */
	private String mMessage;

	/**
	 * Without a saved token this only starts authorization; onAuthPassed then shares the message
	 * of this screen again.
	 */
	public void shareMsg(Activity activity, String msg, String imageUrl,
			int type) {
		// The "ACCESS_TOKEN" key is written by onAuthPassed and emptied by onResult when the
		// server reports expiry.
		accessToken = Util.getSharePersistent(getApplicationContext(),
				"ACCESS_TOKEN");
		if (TextUtils.isEmpty(accessToken)) {
			// The consumer key is parsed as a number; a value that is not numeric throws
			// NumberFormatException.
			auth(Long.valueOf(APP_CONSUME_KEY), APP_CONSUME_SECRET);
		} else {
			AccountModel accountModel = new AccountModel(accessToken);
			weiboAPI = new WeiboAPI(accountModel);

			// A null or empty URL posts plain text; otherwise the URL is sent as the picture.
			if (TextUtils.isEmpty(imageUrl)) {
				weiboAPI.addWeibo(
						ShareTencentWeiboActivity.this, // Activity Object
						msg, // 内容
						"json", // 返回参数类型
						0.0, // clat:纬度
						0.0, // clon:经度
						0,
						0,
						this, // HttpCallback 回调接口
						null, // 返回参数类
						4
				);
			} else {
				weiboAPI.addPicUrl(
						ShareTencentWeiboActivity.this, // Activity Object
						msg, // 内容
						"json", // 返回参数类型
						0.0, // clat:纬度
						0.0, // clon:经度
						imageUrl, // 图片URL
						0,
						0,
						this, // HttpCallback 回调接口
						null, // 返回参数类
						4
				);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d("onCreate");
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mMessage = intent.getStringExtra("msg");
		mImageUrl = intent.getStringExtra("imageUrl");
		if (TextUtils.isEmpty(mMessage)) {
			showToast(this.getResources().getString(
					R.string.share_tencent_weibo_no_content));
			this.finish();
		} else {
			// Example: a 150-character message becomes its first 137 characters plus "...", 140 in
			// all.
			if (mMessage.length() > MSG_MAX_LENGTH) {
				mMessage = mMessage.substring(0, MSG_MAX_LENGTH - 3) + "...";
			}
			shareMsg(this, mMessage, mImageUrl, 0);
		}
	}

	/**
	 * The listener is registered before AuthHelper.auth starts sign-in, so every outcome reaches
	 * one of its four callbacks.
	 */
	private void auth(long appid, String secrect) {
		final Context mContext = getApplicationContext();
		AuthHelper.register(ShareTencentWeiboActivity.this, appid, secrect,
				new OnAuthListener() {

					@Override
					public void onWeiBoNotInstalled() {
						Toast.makeText(ShareTencentWeiboActivity.this,
								"onWeiBoNotInstalled", 1000)
								.show();
						AuthHelper.unregister(ShareTencentWeiboActivity.this);

						// When the Weibo app is missing, the browser-based Authorize screen is
						// opened instead.
						Intent i = new Intent(ShareTencentWeiboActivity.this,
								Authorize.class);
						startActivity(i);
					}

					@Override
					public void onWeiboVersionMisMatch() {
						Toast.makeText(ShareTencentWeiboActivity.this,
								"onWeiboVersionMisMatch", 1000)
								.show();
						AuthHelper.unregister(ShareTencentWeiboActivity.this);

						// A mismatched app version falls back to the same Authorize screen.
						Intent i = new Intent(ShareTencentWeiboActivity.this,
								Authorize.class);
						startActivity(i);
					}

					@Override
					public void onAuthFail(int result, String err) {
						// Failure shows only the result code and does not retry, so the message is
						// not sent.
						Toast.makeText(ShareTencentWeiboActivity.this,
								"result : " + result, 1000).show();
						AuthHelper.unregister(ShareTencentWeiboActivity.this);
					}

					@Override
					public void onAuthPassed(String name, WeiboToken token) {
						showToast("授权成功");
						Util.saveSharePersistent(mContext, "ACCESS_TOKEN",
								token.accessToken);
						Util.saveSharePersistent(mContext, "EXPIRES_IN",
								String.valueOf(token.expiresIn));
						Util.saveSharePersistent(mContext, "OPEN_ID",
								token.openID);
						// The refresh token is stored as empty, and the authorization time is
						// saved in seconds.
						Util.saveSharePersistent(mContext, "REFRESH_TOKEN", "");
						Util.saveSharePersistent(mContext, "CLIENT_ID",
								APP_CONSUME_KEY);
						Util.saveSharePersistent(mContext, "AUTHORIZETIME",
								String.valueOf(System.currentTimeMillis() / 1000L));

						// The listener is removed before sharing so that later sign-ins begin with
						// a fresh registration.
						AuthHelper.unregister(ShareTencentWeiboActivity.this);
						shareMsg(ShareTencentWeiboActivity.this, mMessage, mImageUrl, 0);
					}

				});
		AuthHelper.auth(ShareTencentWeiboActivity.this, "");

	}


	@Override
	public void onResult(Object object) {
		// A null reply is ignored and the screen stays open.
		if (object != null) {
			ModelResult result = (ModelResult) object;
			// Expiry is checked before success, so an expired token reports the server's error
			// text instead of a send result, and is dropped so the next share authorizes again.
			if (result.isExpires()) {
				showToast(result.getError_message());
				Util.saveSharePersistent(getApplicationContext(), "ACCESS_TOKEN", "");
			} else {
				if (result.isSuccess()) {
					showToast("发送成功");
					finish();
				} else {
					// A failed post shows the server's error text and leaves the screen open.
					showToast(result.getError_message());
				}
			}
		}

	}

}
