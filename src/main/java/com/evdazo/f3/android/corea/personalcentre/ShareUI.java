/*
 * Shows a share screen for SMS, Weibo, WeChat friend and WeChat moments, starts the chosen share,
 * and afterwards reports it to the server to earn points. onCreate reads the points text from the
 * intent and builds the views. It hides the Weibo and WeChat rows when their client keys are
 * empty, then composes shareText. SMS reports right after the editor opens, while Weibo and WeChat
 * report only from their success callbacks. A reply with code CODE_SUCCESS or 2 sets that
 * channel's flag in PreferencesManager, and on the next visit initViews reads the flag to hide the
 * channel's points hint. The back key and the exit button both finish with RESULT_OK.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.ShareActivity;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.SmsUtil;
import com.evdazo.f3.android.util.share.sinaweibo.SinaWeiboManagerV2;
import com.evdazo.f3.android.util.share.weixin.WeiXinManager;
import com.evdazo.f3.ec602935.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUI extends UI implements
		WeiXinManager.WeiXinShareCallBack,
		SinaWeiboManagerV2.ShareSinaCallBack {
	/**
	 * Extra key; its value is placed between the two tips strings in each hint label.
	 */
	public static final String SHARETOGETPOINT = "sharetogetpoint";
	/**
	 * Sent as pointType, and used in the reply switch to pick which preference flag to set.
	 */
	private static final int SHARE_MSG_TYPE = 4;
	private static final int SHARE_SINA_TYPE = 5;
	private static final int SHARE_WEIXIN_TYPE = 6;

	private PreferencesManager manager;
	private String shareValue;
	private String shareText = "";
	private LinearLayout shareByMsgLayout;
	private LinearLayout sinaShareLayout;
	private LinearLayout weinShareToFriendLayout;
	private LinearLayout weinShareToCircleLayout;
	private TextView shareWeixinCircle;
	private TextView shareWeixin;
	private TextView shareSina;
	private TextView shareMsg;
	private View sinaShareLayout_line;
	private View weinShareToFriendLayout_line;
	private View weinShareToCircleLayout_line;

	public static void goShareUI(Context mContext, String sharetogetpoint) {
		Intent i = new Intent(mContext, ShareUI.class);
		i.putExtra(SHARETOGETPOINT, sharetogetpoint);
		mContext.startActivity(i);
	}

	/**
	 * Shared by the exit button and the back key, so the caller gets RESULT_OK either way.
	 */
	private void setBack() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.framework_usercentre_shareui);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText(R.string.usercenre_main_account_share);
		manager = new PreferencesManager(this);
		getExtra();
		initViews();

		// Must follow initViews, because it uses the layouts and divider views found there.
		setStatueWithClientParames();

		// shareText stays "" until this line; the SMS, Weibo and WeChat shares all use it.
		shareText = getString(R.string.share_url_new,
				getString(R.string.Global_AppName), "602935");

	}

	/**
	 * Posts the point type with the user id and phone stored in preferences at registration or
	 * password reset.
	 */
	private void shareGetPonit(final int operType) {
		InUpdatePoint inUpdatePoint = new InUpdatePoint();
		inUpdatePoint.setECID("602935");
		inUpdatePoint.setMsisdn(manager.getUserNewPhone());
		inUpdatePoint.setPlatform(Constants.platform);
		inUpdatePoint.setPointType(operType);
		inUpdatePoint.setUserId(manager.getUserNewId());
		APIClient.post("app/point!updatePoint.action", inUpdatePoint,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showLoading();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
					}

					@Override
					public void onSuccess(final int statusCode,
							final String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// Code 2 sets the flag just as CODE_SUCCESS does. The notice is
							// toasted for any code. Malformed JSON or a missing "code" field only
							// prints the stack trace and shows no toast.
							if (jsonObject.getInt("code") == BaseResponse.CODE_SUCCESS
									|| jsonObject.getInt("code") == 2) {
								switch (operType) {
								case SHARE_MSG_TYPE:
									manager.setMsgShareStatue(true);
									break;
								case SHARE_SINA_TYPE:
									manager.setSinaShareStatue(true);
									break;
								case SHARE_WEIXIN_TYPE:
									manager.setWeiXinShareStatue(true);
									break;
								}
							}
							showToast(jsonObject.optString("notice"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(final Throwable error,
							final String content) {
						super.onFailure(error, content);
						showToast(R.string.loading_server_failure);
					}
				});
	}

	private void getExtra() {
		try {
			// A missing extra leaves shareValue null.
			shareValue = getIntent().getStringExtra(SHARETOGETPOINT);
		} catch (Exception e) {
		}
	}

	private void setStatueWithClientParames() {
		// A null or empty key hides the row together with its divider line.
		if (TextUtils.isEmpty(ClientConfig.SINA_WEIBO_KEY)) {
			sinaShareLayout_line.setVisibility(View.GONE);
			sinaShareLayout.setVisibility(View.GONE);
		} else {
			sinaShareLayout_line.setVisibility(View.VISIBLE);
			sinaShareLayout.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(ClientConfig.WEIXIN_APP_ID)) {
			weinShareToFriendLayout_line.setVisibility(View.GONE);
			weinShareToCircleLayout_line.setVisibility(View.GONE);
			weinShareToCircleLayout.setVisibility(View.GONE);
			weinShareToFriendLayout.setVisibility(View.GONE);
		} else {
			weinShareToFriendLayout_line.setVisibility(View.VISIBLE);
			weinShareToCircleLayout_line.setVisibility(View.VISIBLE);
			weinShareToCircleLayout.setVisibility(View.VISIBLE);
			weinShareToFriendLayout.setVisibility(View.VISIBLE);
		}

	}

	private void initViews() {
		shareByMsgLayout = (LinearLayout) findViewById(R.id.shareByMsgLayout);
		sinaShareLayout = (LinearLayout) findViewById(R.id.sinaShareLayout);
		weinShareToFriendLayout = (LinearLayout) findViewById(R.id.weinShareToFriendLayout);
		weinShareToCircleLayout = (LinearLayout) findViewById(R.id.weinShareToCircleLayout);

		sinaShareLayout_line = findViewById(R.id.sinaShareLayout_line);
		weinShareToFriendLayout_line = findViewById(R.id.weinShareToFriendLayout_line);
		weinShareToCircleLayout_line = findViewById(R.id.weinShareToCircleLayout_line);

		shareWeixinCircle = (TextView) findViewById(R.id.shareWeixinCircle);
		shareWeixin = (TextView) findViewById(R.id.shareWeixin);
		shareSina = (TextView) findViewById(R.id.shareSina);
		shareMsg = (TextView) findViewById(R.id.shareMsg);

		// The same hint text goes on all four labels; the flags below decide which labels show.
		String text = getString(R.string.usercenre_main_account_share_tips_start)
				+ shareValue
				+ getString(R.string.usercenre_main_account_share_tips_end);

		shareWeixinCircle.setText(text);
		shareWeixin.setText(text);
		shareSina.setText(text);
		shareMsg.setText(text);

		shareByMsgLayout.setOnClickListener(this);
		sinaShareLayout.setOnClickListener(this);
		weinShareToFriendLayout.setOnClickListener(this);
		weinShareToCircleLayout.setOnClickListener(this);

		// A true flag means an earlier report for this channel was accepted, so its hint is
		// hidden.
		if (manager.getMsgShareStatue()) {
			shareMsg.setVisibility(View.GONE);
		} else {
			shareMsg.setVisibility(View.VISIBLE);
		}
		if (manager.getSinaShareStatue()) {
			shareSina.setVisibility(View.GONE);
		} else {
			shareSina.setVisibility(View.VISIBLE);
		}
		// A single WeChat flag hides the hints for both friend and moments.
		if (manager.getWeiXinShareStatue()) {
			shareWeixin.setVisibility(View.GONE);
			shareWeixinCircle.setVisibility(View.GONE);
		} else {
			shareWeixin.setVisibility(View.VISIBLE);
			shareWeixinCircle.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			setBack();
			break;
		case R.id.shareByMsgLayout:
			SmsUtil.openSmsEdit(this, shareText);
			// The hint is hidden and points are requested as soon as the SMS editor opens, without
			// waiting for the message to be sent.
			shareMsg.setVisibility(View.GONE);
			shareGetPonit(SHARE_MSG_TYPE);
			break;
		case R.id.sinaShareLayout:
			// Weibo points are requested only when onShareSinaSucess is called back.
			ShareUI.this.share(1);
			break;
		case R.id.weinShareToFriendLayout:
			// 0: share to a friend, 1: share to the moments timeline
			shareWeiXin(0);
			break;
		case R.id.weinShareToCircleLayout:
			shareWeiXin(1);
			break;
		default:
			break;
		}
	}

	private void shareWeiXin(final int scene) {
		// Shares a link built from share_url, with the app icon decoded as the image on each call;
		// scene passes 0 or 1 straight through.
		new WeiXinManager(this).share2Weixin(
				this,
				getString(R.string.Global_AppName),
				shareText,
				getString(R.string.share_url, "602935"),
				BitmapFactory.decodeResource(this.getResources(),
						R.drawable.icon), WeiXinManager.ShareType.LINK, scene);
	}

	private void share(final int type) {
		ShareActivity.goShareAcitivity(shareText, this, this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		// Returns true to consume the back key, so the default handling does not run; setBack
		// finishes instead.
		case KeyEvent.KEYCODE_BACK:
			setBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSuccess() {
		shareGetPonit(SHARE_WEIXIN_TYPE);
	}

	@Override
	public void onShareSinaSucess() {
		shareGetPonit(SHARE_SINA_TYPE);
	}
}
