/*
 * Shows the personal-centre screen. On creation it reads the stored user id from
 * PreferencesManager and treats a non-empty id as logged in. It then switches between the
 * logged-in and logged-out view groups and, for a logged-in user, fetches the profile and point
 * balance through APIClient. A single onClick handles every tap: entries that need a login send
 * the user to LoginUI while isLogin is false, and the others open sub-screens or web pages. The
 * fields out and getPointResponse keep the last parsed profile and point replies for later clicks,
 * and onActivityResult refreshes state when a child screen returns RESULT_OK.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.manager.CheckVersionTask;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.SettingAboutUI;
import com.evdazo.f3.android.corea.ui.SettingAdviceUI;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.DialogUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.RequestParams;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

/**
 * 个人中心
 */
public class CentreUI extends UI {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 * USERINOFREQUEST is shared by user info, account manager and notification settings, so a
	 * return from any of the three reloads both the profile and the points.
	 */
	private final static int REQUEST_TO_LOGIN = 100,USERINOFREQUEST = 101,SHARE_REQUEST=102;
	/**
	 * Intent extra key for tip text; initViews shows this text in not_set_psd_tv only when it is
	 * non-empty.
	 */
	private final static String TIPS_EXTRA="tips_extra";
	private Button loginBtn, logoutBtn, signInBtn;
	private LinearLayout loginedLayout, accountManager, userInfoLayout,
			shareLayout,checkUpdateLayout, feedbackLayout;
	private LinearLayout jifenLayout, notificationLayout, aboutUsLayout;
	private LinearLayout singnInBtnLayout;
	private TextView userName, userAcount, registTv, point, shareToGetPointTips;
	private TextView signInBtnNotLoginTxt,notLoginTxt;
	private ImageView headPhoto;
	/**
	 * Set in onCreate and after a login result, and cleared by logout; onClick uses it to gate the
	 * entries that need a login.
	 */
	private boolean isLogin = false;
	private TextView not_set_psd_tv;
	private RelativeLayout regis_login_layout;
	public static void goCentreUI(Context act) {
		Intent intent = new Intent(act, CentreUI.class);
		act.startActivity(intent);
	}
	
	/**
	 * pwdstate becomes the tip text at the top of the screen; a null or empty value keeps the tip
	 * hidden.
	 */
	public static void goCentreUI(Context act, String pwdstate) {
		Intent intent = new Intent(act, CentreUI.class);
		intent.putExtra(TIPS_EXTRA, pwdstate);
		act.startActivity(intent);
	}
	/**
	 * 清除上层界面后跳到个人中心
	 */
	public static void goCentreUIClearTop(Context act) {
		Intent intent = new Intent(act, CentreUI.class);
		// With CLEAR_TOP, an existing CentreUI in the task is brought to the front and the
		// activities above it are finished, so no second copy is stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(intent);
	}
	private PreferencesManager manager;
	private String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.framework_usercentre_main);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText(R.string.usercenre_accountmanager_my);
		manager=new PreferencesManager(this);
		// userid must be read before initViews and the login check, because later requests and the
		// points URL use this field.
		userid=manager.getUserNewId();
		initViews();
		// A null or empty stored id counts as logged out.
		isLogin =! TextUtils.isEmpty(userid);
		setViewsStateByFlag(isLogin);
		if (isLogin) {
			getUserInfo();
			getPoint();
		}
		// Runs whether or not the user is logged in, because the tip depends only on configuration
		// and the stored share flags.
		setShareTipsBySetting();
		
	}
	
	private void setShareTipsBySetting(){
		// The tip shows when any channel is still unshared. Weibo counts only if its key is
		// configured, WeChat only if its app id is configured, and message sharing is always
		// checked. Example: Weibo key empty, WeChat configured and shared, message not shared
		// gives VISIBLE.
		if ((!TextUtils.isEmpty(ClientConfig.SINA_WEIBO_KEY) && !manager.getSinaShareStatue())||(!TextUtils.isEmpty(ClientConfig.WEIXIN_APP_ID) && !manager.getWeiXinShareStatue())||(!manager.getMsgShareStatue())) {
			shareToGetPointTips.setVisibility(View.VISIBLE);
		} else {
			shareToGetPointTips.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取用户基本信息
	 */
	private void getUserInfo() {
		// Builds the profile request from the constant ECID, the stored phone, the platform and
		// the current userid field.
		InGetUserInfo req=new InGetUserInfo();
		req.setECID("602935");
		req.setMsisdn(manager.getUserNewPhone());
		req.setPlatform(Constants.platform);
		req.setUserId(userid);
		// The loading indicator is shown in onStart and hidden in onFinish, so it closes on both
		// success and failure.
		APIClient.post("app/app_terminal_user!getUserInfo.action", req, new AsyncHttpResponseHandler(){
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
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Cleared before parsing, so a refused reply or a parse error leaves out null; the
				// notification entry then sends phonePublic 0.
				out=null;
				try {
					out=JSON.parseObject(content,OutGetUserInfo.class);
					// A successful reply is bound to the views. A refused reply shows the server
					// notice and is dropped. Parse exceptions are swallowed and the views stay as
					// they were.
					if(out.isSuccess())
						bindDate(out.getBean());
					else { showToast(out.getNotice()); out=null; }
				} catch (Exception e) {
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast(R.string.loading_server_failure);
			}
		});
	}
	/** 获取用到的返回参数 */
	private OutGetUserInfo out;
	/**
	 * A null bean changes nothing. signIn equal to 1 means already signed in, so the button is
	 * greyed and made unclickable; any other value restores the normal background and
	 * clickability. A non-empty icon URL is both displayed and saved to preferences.
	 */
	protected void bindDate(OutGetUserInfo.OutGetUserInfoBean bean) {
		if (bean != null) {
			userName.setText(bean.getName());
			userAcount.setText(getString(R.string.usercenre_userinfo_account_head)
					+ bean.getMsisdn());
			signInBtn.setText(bean.getSinginStatue());
			if (1 == bean.getSignIn()) {// 已签到
				signInBtn
						.setBackgroundResource(R.drawable.framework_usercentre_getcode_unavalible);
				signInBtn.setClickable(false);
			} else {
				signInBtn
						.setBackgroundResource(R.drawable.framework_usercentre_login_custom_btn_bg);
				signInBtn.setClickable(true);		
			}
			if(!TextUtils.isEmpty(bean.getIcon())){
				imageLoader.displayImage(bean.getIcon(), headPhoto);
				manager.setUserHeadPhotourl(bean.getIcon());
			}
		
		}
	}

	private OutGetPoint getPointResponse;

	/**
	 * Toggles the logged-in and logged-out view groups. When logged out, the register link also
	 * stays hidden if msisdnType equals InnerPhone.
	 */
	private void setViewsStateByFlag(boolean hasLogined) {
		if (hasLogined) {
			// 隐藏登录注册
			regis_login_layout.setVisibility(View.GONE);
			// 显示用户信息
			loginedLayout.setVisibility(View.VISIBLE);
			// 显示积分
			jifenLayout.setVisibility(View.VISIBLE);
			// 显示签到有积分
			notLoginTxt.setVisibility(View.GONE);
			registTv.setVisibility(View.GONE);
			singnInBtnLayout.setVisibility(View.VISIBLE);
			signInBtnNotLoginTxt.setVisibility(View.GONE);
			logoutBtn.setVisibility(View.VISIBLE);
			
		} else {
			// 显示登录注册
			regis_login_layout.setVisibility(View.VISIBLE);
			// 隐藏用户信息
			loginedLayout.setVisibility(View.GONE);
			// 隐藏积分
			jifenLayout.setVisibility(View.GONE);
			// 隐藏签到有积分
			notLoginTxt.setVisibility(View.VISIBLE);
			singnInBtnLayout.setVisibility(View.GONE);
			signInBtnNotLoginTxt.setVisibility(View.VISIBLE);
			logoutBtn.setVisibility(View.GONE);
			if (Constants.InnerPhone == Constants.msisdnType) {// 此号码类型不显示注册入口
				registTv.setVisibility(View.GONE);
			} else {
				registTv.setVisibility(View.VISIBLE);
			}
		}
	}

	/***
	 * 查询积分，显示到分数TextView上
	 */
	private void getPoint() {
		// Reads the user id again from preferences rather than from the field; the two match after
		// onCreate and after a login result.
		InGetPoint req=new InGetPoint();
		req.setECID("602935");
		req.setMsisdn(manager.getUserNewPhone());
		req.setPlatform(Constants.platform);
		req.setUserId(manager.getUserNewId());
		APIClient.post("app/point!getPoint.action", req, new AsyncHttpResponseHandler(){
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
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast(R.string.loading_server_failure);
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Reset before parsing. The point text is updated only on a successful reply;
				// otherwise the previously shown value stays.
				getPointResponse=null;
				try {
					getPointResponse=JSON.parseObject(content, OutGetPoint.class);
					if(getPointResponse.isSuccess())
						point.setText(getPointResponse.getBean().getPointNum());
				} catch (Exception e) {
				}
			}
		});
	}

	/***
	 * 绑定监听事件
	 */
	private void initViews() {
		// Must run before setViewsStateByFlag and setShareTipsBySetting, because both use the
		// views looked up here.
		loginBtn = (Button) findViewById(R.id.loginBtn);
		signInBtn = (Button) findViewById(R.id.signInBtn);
		logoutBtn = (Button) findViewById(R.id.logoutBtn);
		headPhoto = (ImageView) findViewById(R.id.headPhoto);
		accountManager = (LinearLayout) findViewById(R.id.accountManager);
		userInfoLayout = (LinearLayout) findViewById(R.id.userInfoLayout);
		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		checkUpdateLayout = (LinearLayout) findViewById(R.id.checkUpdateLayout);
		feedbackLayout = (LinearLayout) findViewById(R.id.feedbackLayout);
		singnInBtnLayout = (LinearLayout) findViewById(R.id.singnInBtnLayout);
		notificationLayout = (LinearLayout) findViewById(R.id.notificationLayout);
		regis_login_layout=(RelativeLayout) findViewById(R.id.regis_login_layout);
		aboutUsLayout = (LinearLayout) findViewById(R.id.aboutUsLayout);
		jifenLayout = (LinearLayout) findViewById(R.id.jidenLayout);
		loginedLayout = (LinearLayout) findViewById(R.id.loginedLayout);
		notLoginTxt = (TextView) findViewById(R.id.notLoginTxt);
		registTv = (TextView) findViewById(R.id.registTv);
		shareToGetPointTips = (TextView) findViewById(R.id.shareToGetPointTips);
		not_set_psd_tv = (TextView) findViewById(R.id.not_set_psd_tv);
		userAcount = (TextView) findViewById(R.id.userAcount);
		userName = (TextView) findViewById(R.id.userName);
		signInBtnNotLoginTxt = (TextView) findViewById(R.id.signInBtnNotLoginTxt);
		registTv.setText(Html.fromHtml("<u>注册</u>"));
		point = (TextView) findViewById(R.id.point);
		// Every listener is this activity, so all taps go through the single onClick switch.
		jifenLayout.setOnClickListener(this);
		signInBtnNotLoginTxt.setOnClickListener(this);
		notLoginTxt.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
         
		loginBtn.setOnClickListener(this);
		signInBtn.setOnClickListener(this);
		registTv.setOnClickListener(this);
		accountManager.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		notificationLayout.setOnClickListener(this);
		
		try {
			// A missing extra yields null, which the isEmpty check below treats the same as empty
			// text.
			tips_Not_Set_Psd=getIntent().getStringExtra(TIPS_EXTRA);
		} catch (Exception e) {
		}
		
		if (!TextUtils.isEmpty(tips_Not_Set_Psd)) {
			not_set_psd_tv.setVisibility(View.VISIBLE);
			not_set_psd_tv.setText(tips_Not_Set_Psd);
		}
		else{
			not_set_psd_tv.setVisibility(View.GONE);	
		}
		setShareTipsState();
	}
	
	private String tips_Not_Set_Psd;

	private void setShareTipsState() {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Shared by several cases below; the aboutUs case uses the separate this.intent field
		// instead.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.loginBtn:
			goToLogin(this);
			break;
		case R.id.userInfoLayout:
			if (!isLogin)
				goToLogin(this);
			else{
				intent =new Intent(this, UserInfoUI.class);
				startActivityForResult(intent, USERINOFREQUEST);
			}
			break;
		case R.id.registTv: // 注册
			ResigerUI.goRegist(this, "注册",1);
			break;
		case R.id.jidenLayout:
			
			RequestParams requestParams=new RequestParams();
			requestParams.put("ecid", "602935");
			requestParams.put("userId", userid);
			requestParams.put("clientType", "5");
			requestParams.put("msisdn", manager.getUserNewPhone());
		   // The points page URL appends ecid, userId, clientType 5 and msisdn to ModuleServer and
		   // is opened with Engine.viewUrl. This entry is hidden while logged out.
		   String url=ClientConfig.ModuleServer+"/user_center!pointListLayOut.action?ecid=602935&userId="+userid+"&clientType=5&msisdn="+manager.getUserNewPhone();
		   LogUtil.d("url--->"+url);
			Engine.viewUrl(this, url,"我的积分");			
			break;
		case R.id.notLoginTxt:
			goToLogin(this);
			break;
		case R.id.signInBtn:// 签到按钮
			// bindDate makes this button unclickable when the profile reports the user as already
			// signed in today.
			singInGetPonit();
			break;
		case R.id.signInBtnNotLoginTxt:
			goToLogin(this);
			break;
		case R.id.accountManager:
			if (!isLogin)
				goToLogin(this);
			else
			{
				intent=new Intent(this, AccountManagerUI.class);
				startActivityForResult(intent, USERINOFREQUEST);
			}
			break;
		case R.id.shareLayout:
			if (!isLogin){
				goToLogin(this);
			}else{
				intent=new Intent(this, ShareUI.class);
				// Points not loaded (request pending, refused or failed): no share value is passed.
				intent.putExtra("sharetogetpoint", getPointResponse == null || getPointResponse.getBean() == null ? null : getPointResponse.getBean().getSharePoint());
				startActivityForResult(intent, SHARE_REQUEST);
			}
			break;
		case R.id.notificationLayout:
			// Defaults to 0 when the profile has not been loaded or was refused.
			int phonePublic = out == null ? 0 : out.getBean().getPhonePublic();
			Intent intent1=new Intent(this,NotifySettingUI.class);
			intent1.putExtra("phonePublic", phonePublic);
			startActivityForResult(intent1, USERINOFREQUEST);
			break;
		case R.id.feedbackLayout: // 意见反馈
			startActivity(new Intent(this, SettingAdviceUI.class));
			break;
		case R.id.checkUpdateLayout: // 检查更新
			checkUpdate();
			break;
		case R.id.aboutUsLayout: // 关于我们
			String aboutUrl = getResources().getString(R.string.setting_about);
			// The about URL comes from a string resource. A plain http link opens as a web page;
			// anything else is passed to SettingAboutUI as the aboutUrl extra.
			if (getIsLinkWap(aboutUrl)) {
				Engine.viewUrl(this.getApplicationContext(), aboutUrl,
						getString(R.string.about));
			} else {
				this.intent = new Intent();
				this.intent.setClass(this, SettingAboutUI.class);
				this.intent.putExtra("aboutUrl", aboutUrl);
				startActivity(this.intent);
			}
			break;
		case R.id.logoutBtn: // 注销
			logout();
			break;
		default:
			break;
		}
	}
	private ProgressDialog progressDialog;
	/**
	 * The login result comes back to onActivityResult under REQUEST_TO_LOGIN.
	 */
	private void goToLogin(CentreUI ctx){
		 Intent intent1=new Intent(ctx,LoginUI.class);
		 intent1.putExtra(LoginUI.NOTLOGINFLAG, LoginUI.LOGIN);
		 startActivityForResult(intent1, REQUEST_TO_LOGIN);
	}

	private boolean getIsLinkWap(String url) {
		if (StringUtil.isNullOrEmpty(url) || !url.startsWith("http://")
				|| url.contains(","))
			return false;
		else
			return true;
	}

	/***
	 * 检查版本升级
	 */
	private void checkUpdate() {
		// The progress dialog is handed to CheckVersionTask, which receives it together with this
		// activity.
		progressDialog = DialogUtils.getProgressDialog(this,
				getString(R.string.loadingdata), true);
		new CheckVersionTask(this, progressDialog).execute("");
		manager.savePreference("", 0);
	}
	private void singInGetPonit(){
		InUpdatePoint req=new InUpdatePoint();
		req.setECID("602935");
		req.setMsisdn(manager.getUserNewPhone());
		req.setPlatform(Constants.platform);
		// The currently displayed point text is sent as pointNum, with point type 0.
		req.setPointNum(point.getText().toString());
		req.setPointType(0);
		req.setUserId(userid);
		LogUtil.d("InUpdatePoint--->"+req.toString());
		APIClient.post("app/point!updatePoint.action", req, new AsyncHttpResponseHandler(){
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
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
                    // This local out shadows the field, so the stored profile reply is not
                    // replaced.
                    OutUpdatePoint out=JSON.parseObject(content, OutUpdatePoint.class);
                    // The server notice is toasted whether or not the sign-in succeeded.
                    showToast(out.getNotice());
                    // On success the button is greyed and relabelled, a message shows the points
                    // awarded, and getPoint reloads the balance.
                    if(out.isSuccess()){
        				signInBtn.setBackgroundResource(R.drawable.framework_usercentre_getcode_unavalible);
        				signInBtn.setText(getString(R.string.usercenre_login_signed));
        				showMsg("恭喜你获得"+out.getBean().getPointNum()+"积分，明天继续哦！");
        				getPoint();
                    }
				} catch (Exception e) {
					LogUtil.d(e.getMessage());
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast(R.string.loading_server_failure);
			}
		});
	}
	/***
	 * 注销用户的登录，返回登录页面
	 */
	private void logout() {
		// Called before the stored id is cleared, because notifyServer reads the user id and phone
		// from preferences.
		notifyServer();
		isLogin = false;
		setViewsStateByFlag(isLogin);
		manager.setUserNewId("");
		manager.setUserNewPassword("");
		// After finishing, LoginUI opens and every activity tracked by screenManager is popped,
		// unless loginType equals WithoutLoginType.
		finish();
		if(Constants.loginType!=Constants.WithoutLoginType){
			LoginUI.goLoginWihtFlag(this, false);
			
			screenManager.popAllActivity();
		}
		
	}
	private void notifyServer() {
		LogoutRequest req=new LogoutRequest();
		req.setECID("602935");
		req.setIMEI(Engine.getIMEI(this));
		req.setMsisdn(manager.getUserNewPhone());
		req.setUserId(manager.getUserNewId());
		// The reply body is not inspected, and the local logout goes ahead without waiting for it.
		APIClient.post("app/app_terminal_login!logout.action",req ,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so cancelling a child screen leaves this
		// screen unchanged.
		if(resultCode==RESULT_OK)
		switch (requestCode) {
		case REQUEST_TO_LOGIN:
			// The id is reloaded from preferences and login state is recomputed, so a successful
			// login switches the views and fetches the profile and points.
			userid=manager.getUserNewId();
			  isLogin =! TextUtils.isEmpty(userid);
			setViewsStateByFlag(isLogin);
			if (isLogin) {
				getUserInfo();
				getPoint();
			}
			break;
		case USERINOFREQUEST:
			getUserInfo();
			getPoint();
			break;
		// Only the point balance is reloaded after the share screen returns.
		case SHARE_REQUEST:
			getPoint();
			break;
		default:
			break;
		}
	}
}
