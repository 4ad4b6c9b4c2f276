/*
 * Lets the user edit a preset text and post it to Sina Weibo or Tencent Weibo, chosen by an int
 * extra. goShareAcitivity keeps the caller's callback in a static field and starts this screen
 * with Sina as the channel. onCreate reads the extras, wires the title-bar send button and a
 * length watcher capped at 140 characters. On send, the text goes either to SinaWeiboManagerV2 or,
 * for Tencent, to the SDK's post call with a stored access token. With no stored token, the SDK
 * authorization runs and saves the token instead, so the text is posted on the next press; Tencent
 * outcomes arrive in onResult.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.share.sinaweibo.SinaWeiboManagerV2;
import com.evdazo.f3.ec602935.android.R;

/**
 * 活动介绍 分享
 */
public class ShareActivity extends UI implements View.OnClickListener, HttpCallback {

	/** 分享到新浪微博 */
	public static final int SHARE_TO_SINA_WEIBO = 1;
	/** 分享到腾讯微博 */
	public static final int SHARE_TO_TENCENT_WEIBO = 2;
	/**
	 * 成功回调
	 */
	private static SinaWeiboManagerV2.ShareSinaCallBack mCallBack;
	/** 分享到哪里的标志 */
	private int mShareWay;
	/** 原本的分享内容 */
	private String mPrimeShareText;
	/** 分享的图片地址 */
	private String mImageUrl = "";
	/** 新浪微博管理类V2 */
	private SinaWeiboManagerV2 sinaWeiboManagerV2;

	/**
	 * The callback is held statically and read when a Sina share is made; the image URL is set
	 * empty, so this entry point never supplies a picture.
	 */
	public static void goShareAcitivity(String shareText, Context context,
	                             SinaWeiboManagerV2.ShareSinaCallBack callBack) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("share_text", shareText);
		intent.putExtra("imageUrl", "");
		intent.putExtra("share_way", SHARE_TO_SINA_WEIBO);
		ShareActivity.mCallBack = callBack;
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shared);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mPrimeShareText = intent.getStringExtra("share_text");
		// -1 marks a missing extra; that case shows a toast and closes the screen before any view
		// is wired.
		mShareWay = intent.getIntExtra("share_way", -1);
		mImageUrl = intent.getStringExtra("imageUrl");
		if (mShareWay == -1) {
			Toast.makeText(getApplicationContext(), "缺少分享方式的参数", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			init();
			setLisenter();
			// setText runs the watcher, so preset text longer than 140 characters is trimmed here
			// and the remaining-count label is filled in.
			et_sharedContent.setText(mPrimeShareText);
			// This puts the cursor after the preset text, which the watcher has cut to 140.
			et_sharedContent.setSelection(et_sharedContent.length());
		}
	}

	/** 分享的内容 */
	private EditText et_sharedContent;
	/** 剩余字数 */
	private TextView tv_remainWord;

	/**
	 * 初始化
	 */
	private void init() {
		tbGetButtonRight().setText("发送");
		tbSetBarTitleText("分享");
		// The send button's clicks arrive in onClick under the btn_top_right case.
		tbGetButtonRight().setOnClickListener(this);
		et_sharedContent = (EditText) findViewById(R.id.et_shared_content);
		tv_remainWord = (TextView) findViewById(R.id.tv_sharedContent_wordNumber);
	}

	/**
	 * 设置监听
	 */
	private void setLisenter() {
		MyTextWatcher textWatcher = new MyTextWatcher();
		et_sharedContent.addTextChangedListener(textWatcher);
	}

	/**
	 * 获取编辑框中的内容
	 */
	public String getEditContent() {
		return et_sharedContent.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			this.finish();
			break;
		case R.id.btn_top_right:
			String nowText = getEditContent();
			// An empty edit box stops both channels; nothing is sent.
			if (TextUtils.isEmpty(nowText)) {
				this.showMsg("分享内容不能为空");
			} else {
				switch (mShareWay) {
				case SHARE_TO_SINA_WEIBO:
					// 新浪微博
					sinaWeiboManagerV2 = new SinaWeiboManagerV2(this, null,
							mCallBack);
					// A new manager is built on each press, carrying the static callback, so Sina
					// success reporting goes through it rather than onResult.
					sinaWeiboManagerV2.share(this, nowText);
					break;
				case SHARE_TO_TENCENT_WEIBO:
					// 腾讯微博
					showLoading();
					LogUtil.d("tenxun authon");
					LogUtil.d("mPrimeShareText--->" + mPrimeShareText
							+ "---imageUrl->" + mImageUrl);
					// The configured key must parse as a decimal long, or Long.valueOf throws
					// here.
					long appKey = Long.valueOf(APP_CONSUME_KEY);
					accessToken = Util.getSharePersistent(
							getApplicationContext(), "ACCESS_TOKEN");
					// A missing or cleared token leads to authorization; the loading indicator
					// stays up until one of the auth callbacks hides it.
					if (TextUtils.isEmpty(accessToken)) {
						auth(appKey, APP_CONSUME_SECRET);
					} else {
						AccountModel account = new AccountModel(accessToken);
						weiboAPI = new WeiboAPI(account);
						// Without an image URL a plain text post is made, otherwise a post with
						// the picture URL; both pass this activity as HttpCallback, so the outcome
						// comes to onResult.
						if (TextUtils.isEmpty(mImageUrl)) {
							weiboAPI.addWeibo(this, nowText, "json",
									0.0, 0.0, 0, 0, this,
									null, 4);
						} else {
							weiboAPI.addPicUrl(this, nowText, "json",
									0.0, 0.0, mImageUrl, 0,
									0, this, null,
									4);
						}
					}
					break;

				default:
					break;
				}
			}
			break;

		default:
			break;
		}

	}

	/** 腾讯微博管理类 */
	private WeiboAPI weiboAPI;
	/** 腾讯微博授权后的key */
	private String accessToken;
	/** 腾讯微博的请求码 */
	private final int REQUEST_CODE_SHARE_TO_TENCENT_WEIBO = 0;
	/** 腾讯微博的app_key值 */
	private final String APP_CONSUME_KEY = ClientConfig.TENCENT_WEIBO_CONSUME_KEY;
	/** 腾讯微博的app_Secret值 */
	private final String APP_CONSUME_SECRET = ClientConfig.TENCENT_WEIBO_CONSUME_SECRET;
	/** 最大字数 */
	private final int MAX_WORDNUMBER = 140;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SHARE_TO_TENCENT_WEIBO) {
			// Only an OK result whose data has share_succeed true closes the screen; other request
			// codes go to the base class.
			if (resultCode == RESULT_OK) {
				if (data.getBooleanExtra("share_succeed", false)) {
					finish();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// The inherited dialog is dismissed before destruction so no window is left attached to a
		// finished activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 分享和授权处理
	 */
	private void auth(long appkey, String appSecret) {
		LogUtil.d("auth");
		final Context context = getApplicationContext();
		LogUtil.d("auth----");

		// The listener must be registered before AuthHelper.auth below starts the flow; the fail,
		// mismatch and passed callbacks each unregister it.
		AuthHelper.register(this, appkey, appSecret, new OnAuthListener() {

			@Override
			public void onWeiBoNotInstalled() {
				hideLoading();
				LogUtil.d("auonWeiBoNotInstalledth----");
				Toast.makeText(ShareActivity.this, "请先安装腾讯微博客户端",
						1000).show();

			}

			@Override
			public void onWeiboVersionMisMatch() {
				hideLoading();
				LogUtil.d("onWeiboVersionMisMatch----");
				Toast.makeText(ShareActivity.this,
						"onWeiboVersionMisMatch",
						1000).show();
				// On a client version mismatch it falls back to starting the SDK's Authorize
				// screen.
				AuthHelper.unregister(ShareActivity.this);

				Intent i = new Intent(ShareActivity.this, Authorize.class);
				startActivity(i);

			}

			@Override
			public void onAuthFail(int result, String err) {
				hideLoading();
				LogUtil.d("onAuthFail----");
				Toast.makeText(ShareActivity.this, "result : " + result,
						1000).show();
				AuthHelper.unregister(ShareActivity.this);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				hideLoading();
				LogUtil.d("onAuthPassed----");
				showToast("授权成功");
				// These keys are what the send path reads back; only ACCESS_TOKEN is checked
				// before posting.
				Util.saveSharePersistent(context, "ACCESS_TOKEN",
						token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN",
						String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				// No refresh token is kept, so an expired token means a fresh authorization.
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", APP_CONSUME_KEY);
				Util.saveSharePersistent(context, "AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000l));
				AuthHelper.unregister(ShareActivity.this);

			}

		});

		// Starts authorization using the listener registered above.
		AuthHelper.auth(this, "");

	}

	@Override
	public void onResult(Object object) {
		hideLoading();
		// A null result only hides the loading indicator and leaves the screen open.
		if (object != null) {
			ModelResult result = (ModelResult) object;
			// An expired result is checked before success: it shows its error message, keeps the
			// screen open and drops the stored token, so the next send authorizes again.
			if (result.isExpires()) {
				showToast(result.getError_message());
				Util.saveSharePersistent(getApplicationContext(), "ACCESS_TOKEN", "");
			} else {
				if (result.isSuccess()) {
					showToast("发送成功");
					// Success is the only outcome that closes the screen.
					ShareActivity.this.finish();
				} else {
					showToast(result.getError_message());
				}
			}
		}
	}

	/**
	 * Function:监听字数的TextWatcher
	 */
	public class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Logs every edit; length handling is done after the change.
			LogUtil.d("shared+" + s);
		}

		@Override
		public void afterTextChanged(Editable s) {
			int len = s.length();
			// Example: pasting to 150 characters gives -10, so the text is cut to its first 140
			// and the cursor moved to the end; that setText reruns this method with length 140,
			// and the label then shows 0.
			int remainNumber = MAX_WORDNUMBER - len;
			if (remainNumber < 0) {
				et_sharedContent.setText(s.toString().substring(0,
						MAX_WORDNUMBER));
				et_sharedContent.setSelection(MAX_WORDNUMBER);
			} else {
				tv_remainWord.setText(getString(R.string.share_left_text_number,
						remainNumber));
			}
		}

	}

}
