/*
 * Base activity for the app's pages. It reads the module instance number from the starting Intent,
 * runs the setup hooks in a fixed order and announces creation with a broadcast. It also offers
 * toast, dialog, keyboard and module-launch helpers. Receivers registered through
 * registerUIReceiver are collected in uiReceivers and all unregistered in onDestroy, so pages need
 * not track them.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.TTModule;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.ScreenManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面基类：在 BaseFragmentActivity 的标题栏、加载提示与个人中心入口之上，加上点击处理、提示、
 * 软键盘、广播接收与模块跳转。子类在 super.onCreate 之前（或在 setTopBarAndAction 中）setContentView，
 * onCreate 依次调用 setTopBarAndAction、initUIResource 与 initUIData。
 */
public abstract class UI extends BaseFragmentActivity implements View.OnClickListener {

	/** 子类可复用的 Intent */
	protected Intent intent = new Intent();
	protected Dialog dialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ScreenManager screenManager = ScreenManager.getScreenManager();
	/** 模块的实例号，取自 extra "module_type" */
	protected int moduleType;

	private final List<BroadcastReceiver> uiReceivers = new ArrayList<BroadcastReceiver>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before setTopBarAndAction and super.onCreate so both can already use moduleType; a
		// missing extra gives 0.
		moduleType = getIntent().getIntExtra("module_type", 0);
		setTopBarAndAction();
		super.onCreate(savedInstanceState);
		initUIData();
		// 页面创建完成：嵌入它的主页收到后隐藏加载进度条
		sendBroadcast(new Intent(Constants.BROADCAST_CREATED_ACTIVITY));
	}

	/** 设置布局与标题栏的动作，在 initUIResource 之前调用 */
	public void setTopBarAndAction() {
	}

	public void initUIData() {
	}

	@Override
	public void onClick(View v) {
	}

	public boolean tbSetBarTitleText(int resId) {
		return tbSetBarTitleText(getString(resId));
	}

	/** 右按钮显示为图片，按下时换成 pressedRes */
	public void tbSetButtonRightImg(int normalRes, int pressedRes) {
		// A StateListDrawable uses the first state set that matches, so the pressed image must be
		// added before the empty set, which matches every state and acts as the default.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressedRes));
		drawable.addState(new int[0], getResources().getDrawable(normalRes));
		Button btn = tbGetButtonRight();
		btn.setVisibility(View.VISIBLE);
		// Clearing the text keeps any label from being drawn over the image.
		btn.setText("");
		btn.setBackgroundDrawable(drawable);
	}

	public void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	/** 网络错误提示，确定后关闭本页 */
	public void showNetError(int resId) {
		// Not cancelable, so the dialog can only be left through 确定, which finishes the page.
		new AlertDialog.Builder(this).setMessage(resId)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						finish();
					}
				}).setCancelable(false).show();
	}

	/**
	 * The dialog is returned unshown; the caller decides when to show it.
	 */
	public ProgressDialog onCreateDialogByResId(int resId, boolean cancelable) {
		ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(getString(resId));
		progress.setCancelable(cancelable);
		return progress;
	}

	public void showSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so a
		// second call undoes the first.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void hideSoftKeyBoard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 收到广播时给 handler 发 what=1 的消息（obj 为广播的 Intent），页面销毁时注销 */
	public void registerUIReceiver(final Handler handler, IntentFilter filter) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast Intent rides along as obj, so the handler can read its action and
				// extras; handleMessage runs on the handler's own thread.
				handler.obtainMessage(1, intent).sendToTarget();
			}
		};
		registerReceiver(receiver, filter);
		uiReceivers.add(receiver);
	}

	/** 打开模块的入口页面 */
	public void goModuleEntre(Context context, int moduleId) {
		// When the lookup yields null the request is only logged, and nothing is started.
		TTModule module = ModuleController.getModule(context.getApplicationContext()).get(moduleId);
		if (module == null) {
			LogManager.d("no module " + moduleId);
			return;
		}
		Intent entre = new Intent();
		entre.setClassName(context.getApplicationContext(), module.getModuleEnter());
		context.startActivity(entre);
	}

	@Override
	protected void onDestroy() {
		// Receivers are unregistered before super.onDestroy, and the list is cleared so none is
		// unregistered twice.
		for (BroadcastReceiver receiver : uiReceivers) {
			unregisterReceiver(receiver);
		}
		uiReceivers.clear();
		super.onDestroy();
	}
}
