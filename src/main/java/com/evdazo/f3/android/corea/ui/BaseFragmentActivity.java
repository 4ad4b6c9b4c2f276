/*
 * Base activity that sets up a shared title bar from the launching intent's extras. It also
 * supplies helpers for the loading indicator, toasts, dialogs, login checks and a personal-centre
 * avatar entry. onCreate calls initUIResource, which decides whether the screen is a first-level
 * page (extra activity_level equal to 0); that flag later picks how the back key leaves the
 * screen. Login state is read from PreferencesManager as a non-empty getUserNewId value. The
 * avatar entry posts two APIClient requests, and their responses load the avatar and choose
 * between the centre screen and a one-time password tip.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.corea.personalcentre.APIClient;
import com.evdazo.f3.android.corea.personalcentre.CentreUI;
import com.evdazo.f3.android.corea.personalcentre.InCheckPassword;
import com.evdazo.f3.android.corea.personalcentre.InGetUserInfo;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.corea.personalcentre.OldUserTipsToSetPassword;
import com.evdazo.f3.android.corea.personalcentre.OutCheckPassword;
import com.evdazo.f3.android.corea.personalcentre.OutGetUserInfo;
import com.evdazo.f3.android.module.shellh.HomeUI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

public abstract class BaseFragmentActivity extends FragmentActivity{

	/**
	 * Display size in pixels, read from the default display each time initUIResource runs.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Bottom bar height reported by HomeUI for first-level pages and 0 for nested ones; it stays 0
	 * when the layout has no title_bar view.
	 */
	public int bottomBarHeight = 0;
	private boolean isFirstLevel = false;
	private PreferencesManager manager;
    private ImageView entre_personal_centre;     //个人中心入口
	/**
	 * Runs from onCreate after super.onCreate, so a subclass must set its content view before
	 * calling super.onCreate; otherwise every findViewById here returns null and only the screen
	 * size is set.
	 */
	public void initUIResource() {
		Bundle bundle = (getIntent() == null) ? null : getIntent().getExtras();
		// Missing extras, a missing key or any other level counts as nested: activity_level 0
		// gives true, while 1 or an absent key gives false.
		isFirstLevel = (bundle != null && bundle.containsKey("activity_level") && bundle
				.getInt("activity_level") == 0) ? true : false;
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		final View title_bar_view = findViewById(R.id.title_bar);
		if (title_bar_view != null) {
			// First-level pages hide the exit button and leave the title bar's visibility as the
			// layout set it.
			if (isFirstLevel) {
				if (findViewById(R.id.btn_exit) != null)
					findViewById(R.id.btn_exit).setVisibility(View.GONE);
				bottomBarHeight = HomeUI.getBottomeBarHeight();
			} else {
				bottomBarHeight = 0;
				// Nested pages force the title bar on and make the exit button close this
				// activity.
				title_bar_view.setVisibility(View.VISIBLE);
				Button btn_title = (Button) title_bar_view
						.findViewById(R.id.btn_exit);
				if (btn_title != null)
					btn_title.setOnClickListener(backClick);
				// A title extra replaces the image title with text.
				if (bundle != null && bundle.containsKey("title")) {
					findViewById(R.id.content_title_img)
							.setVisibility(View.GONE);
					((TextView) findViewById(R.id.content_tv_title))
							.setText(bundle.getString("title"));
				}
				if (btn_title != null && bundle != null && bundle.containsKey("source")) {
					// The "source" extra labels the exit button, when the title bar has one.
					btn_title.setText(bundle.getString("source"));
				}

			}
		}

	}

	/** 是否为 tab 内的一级页面 */
	public boolean isFirstLevel() {
		return isFirstLevel;
	}

	/**
	 * Only ever calls finish, unlike the back key on first-level pages, which goes through the
	 * engine's activity manager.
	 */
	View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 显示Loading
	 */
	View loadingView;
	/**
	 * Looks up top_progressbar once and caches it; when the layout has no such view the exception
	 * is printed instead of thrown, and the lookup is tried again on the next call because the
	 * field stays null.
	 */
	public void showLoading() {
		try {
			if (loadingView == null) {
				loadingView = findViewById(R.id.top_progressbar);
			}

			loadingView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏Loading
	 */
	public void hideLoading() {
		try {
			if (loadingView == null) {
				loadingView = findViewById(R.id.top_progressbar);
			}

			loadingView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the image title even when no text view exists; returns false only when
	 * content_tv_title is absent, so the caller knows the text was not shown.
	 */
	public boolean tbSetBarTitleText(String title) {
		View title_img = findViewById(R.id.content_title_img);
		if (title_img != null)
			title_img.setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.content_tv_title);
		if (title_tv != null) {
			title_tv.setText(title);
			return true;
		} else {
			return false;
		}
	}

	public Button tbGetButtonLeft() {
		return (Button) findViewById(R.id.btn_exit);
	}

	public void tbShowButtonLeft(boolean isShow) {
		Button btn = tbGetButtonLeft();
		if (btn != null) {
			if (!isShow) {
				// INVISIBLE keeps the button's space, so the rest of the title bar does not shift.
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
	}

	public void tbShowButtonRight(boolean isShow) {
		Button btn = tbGetButtonRight();
		if (btn != null) {
			if (!isShow) {
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
	}

	public Button tbGetButtonRight() {
		return (Button) findViewById(R.id.btn_top_right);
	}

	/**
	 * 设置右按钮文字，右按钮必须在界面初始化时ID为btn_top_right
	 * 
	 * @param text
	 */
	public void tbSetButtonRightText(String text) {
		// Requires btn_top_right in the layout with LinearLayout parameters, otherwise this
		// throws.
		Button btn = tbGetButtonRight();
		btn.setVisibility(View.VISIBLE);
		// Text longer than 3 characters, such as "abcd", switches both dimensions to wrap content
		// so it fits; shorter text keeps the size the layout gave.
		if (text.length() > 3) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn
					.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			btn.setLayoutParams(params);
		}
		tbGetButtonRight().setText(text);
	}

	public void showShortToast(String msg) {
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();
	}

	public void showLongToast(String msg) {
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed in both branches, so the default back handling never runs:
		// first-level pages hand control to the engine's activity manager, and nested ones just
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFirstLevel) {
				Engine.getInstance().getActivityManager().goBack();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Confirm finishes this activity; cancel only dismisses the dialog.
	 */
	public void showExitPannel() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle("提示")
				.setMessage("确定退出？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUIResource();
	}

	/**
	 * 
	 * 详细描述：是否登陆
	 * 
	 * @param context
	 * @return 是否登陆
	 */
	public boolean isLogin(Context context) {
		// Being logged out also opens the login screen before returning false, so callers only
		// need to stop their own work.
		PreferencesManager manager = new PreferencesManager(context);
		if (TextUtils.isEmpty(manager.getUserNewId())) {
			LoginUI.goToLogin(context);
			return false;
		}
		return true;
	}
	public boolean isLogin(Context context,int what,String className) {
		// Only the what values 22, 2, 8, 4 and 6 need a login; any other value returns true
		// without reading preferences.
		switch(what){
		case 22:
		case 2:
		case 8:
		case 4:
		case 6:
			PreferencesManager manager = new PreferencesManager(context);
			if (TextUtils.isEmpty(manager.getUserNewId())) {
				LoginUI.goToLoginWithClassName(context,className);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 
	 * 详细描述：初始化个人中心入口
	 * 
	 * @param context
	 */
	public void initPersonalCentreEntre(final Context context) {
		// Kept in a field so the click listener reads login state at click time, not at setup.
		manager = new PreferencesManager(context);
		entre_personal_centre = ((ImageView) findViewById(R.id.headPhoto_entre));
		if (entre_personal_centre != null) {
			entre_personal_centre.setVisibility(View.VISIBLE);
			// The default head shows first; for a logged-in user the returned icon replaces it
			// once getUserInfo succeeds.
			entre_personal_centre
					.setImageResource(R.drawable.framework_usercentre_main_default_head);
			if (!TextUtils.isEmpty(manager.getUserNewId())) {
				getUserInfo(manager,entre_personal_centre);
			}
		    
			entre_personal_centre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 进入个人中心
					if (TextUtils.isEmpty(manager.getUserNewId())) {
						CentreUI.goCentreUI(context);
					} else {
						hasPassword(manager, context,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											String content) {
										try {
											OutCheckPassword checkPassword = JSON
													.parseObject(
															content,
															OutCheckPassword.class);
											// Status 1 shows the set-password tip only once: the
											// stored flag becomes true, so the next click with the
											// same status opens the centre. A parse error is only
											// logged and opens nothing.
											if (1 == checkPassword.getStatus().intValue()
													&& !manager.getOldUserTips()) {
												// 提示老用户设置密码
												OldUserTipsToSetPassword
														.goTips(context);
												manager.setOldUserTips(true);
											} else {
												CentreUI.goCentreUI(context);
											}
										} catch (Exception e) {
											LogUtil.d("e--->" + e.getMessage());
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										// A failed check still opens the centre.
										CentreUI.goCentreUI(context);
									}
								});
					}
				}
			});
		}
	}

	/**
	 * 
	 * 详细描述：判断用户是否设置密码
	 * 
	 * @param handler
	 */
	public void hasPassword(PreferencesManager manager, Context context,
			AsyncHttpResponseHandler handler) {
		// Builds the request from the stored phone and id plus the device IMEI and posts it; all
		// response handling belongs to the caller's handler.
		InCheckPassword inCheckPassword = new InCheckPassword();
		inCheckPassword.setECID("602935");
		inCheckPassword.setIMEI(Engine.getIMEI(context));
		inCheckPassword.setMsisdn(manager.getUserNewPhone());
		inCheckPassword.setUserId(manager.getUserNewId());
		APIClient.post("app/app_terminal_login!hasPwd.action", inCheckPassword, handler);

	}
    /**
     * 
     * 详细描述：获取用户信息
     *
     */
	private void getUserInfo(PreferencesManager manager,
			final ImageView entre_personal_centre) {
		// The loading indicator spans the request; on success the avatar view loads the returned
		// icon URL, while a failure, an unsuccessful result or a parse error leaves the default
		// head in place.
		InGetUserInfo inGetUserInfo = new InGetUserInfo();
		inGetUserInfo.setECID("602935");
		inGetUserInfo.setMsisdn(manager.getUserNewPhone());
		inGetUserInfo.setPlatform(Constants.platform);
		inGetUserInfo.setUserId(manager.getUserNewId());
		APIClient.post("app/app_terminal_user!getUserInfo.action",
				inGetUserInfo, new AsyncHttpResponseHandler() {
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
						try {
							OutGetUserInfo outGetUserInfo = JSON.parseObject(
									content, OutGetUserInfo.class);
							if (outGetUserInfo.isSuccess()) {
								ImageLoader.getInstance().displayImage(
										outGetUserInfo.getBean().getIcon(),
										entre_personal_centre);
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}

	public void showCover() {
		// The cover id arrives as text: "12" gives 12, while an empty, non-numeric or "0" value
		// leaves coverId at 0 and the method returns without opening anything.
		String cid = ShellController.getCoverIDByShellConfig(getApplicationContext());
		int coverId = 0;
		try {
			if (!StringUtil.isNullOrEmpty(cid))
				coverId = Integer.parseInt(cid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(coverId == 0)
			return;
		// Only a cover id found in the module map launches its entry activity, with request code
		// 1; a launch error is printed.
		if (ModuleController.getModule(getApplicationContext()).containsKey(
				coverId)) {
			try {
				Intent i = new Intent();
				i.setClassName(getApplicationContext(),
						ModuleController.getModule(getApplicationContext()).get(coverId).getModuleEnter());
				startActivityForResult(i, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showMsg(String msg) {
		// Null or empty text shows nothing.
		if (msg == null || "".equals(msg)) {
			return;
		}
		try {
			final Dialog dialog = new MessageDesDialog(this, msg);
			dialog.show();
			// The dialog closes itself after 2000 ms, and the isShowing check skips it if it is
			// already closed. new Handler() binds to the calling thread's looper, so this must run
			// on a thread that has one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}, 2000);
		} catch (Exception e) {
			// If the dialog cannot be created or shown, the same text falls back to a short toast.
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Inner dialog with the MsgDialog style and the framework_message layout; the text given at
	 * construction is put into the view in onCreate.
	 */
	class MessageDesDialog extends Dialog {
		Context context;
		String msg = "";

		public MessageDesDialog(Context context, String msg) {
			super(context, R.style.MsgDialog);
			this.context = context;
			this.msg = msg;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.framework_message);
			if (!StringUtil.isNullOrEmpty(msg)) {
				TextView v = (TextView) findViewById(R.id.framework_message_tv);
				v.setText(msg);
			}
		}

		@Override
		public String toString() {
			return "EditTitDesDialog";
		}
	}
}
