package com.evdazo.f3.android.corea.ui;

import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

public class SettingAboutUI extends UI {
	private TextView versionName;
	private TextView tvProtocol;
	public int screenHeight;
	public int screenWidth;
	private LinearLayout llBottom;
	private TextView support,supportTitle;
	private TextView copyright;
	private String aboutUrl;
	private TextView tvWapUrl;
	@Override
	public void initUIResource() {
		setContentView(R.layout.module_setting_about);
		super.initUIResource();
		
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		llBottom = (LinearLayout) findViewById(R.id.ll_settting_bottom);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llBottom
				.getLayoutParams();
		// E.g. a 720 px wide screen gives 648 px; the int cast drops any fraction.
		params.width = (int) (screenWidth * 0.9);
		llBottom.setLayoutParams(params);
		versionName = (TextView) findViewById(R.id.setting_about_version_name);
		tvProtocol = (TextView) findViewById(R.id.protocol);
		support = (TextView) findViewById(R.id.setting_about_support);
		supportTitle = (TextView) findViewById(R.id.title_setting_about_support);
		copyright = (TextView) findViewById(R.id.copyright);
		tvWapUrl = (TextView) findViewById(R.id.tv_wapurl);
		aboutUrl = getIntent().getStringExtra("aboutUrl");

		// 将“服务条款”设为可点击的链接
		SpannableString msp = new SpannableString("服务条款");
		// The span covers the whole text, and the LinkMovementMethod set below is what lets it
		// receive clicks.
		msp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				startActivity(new Intent(SettingAboutUI.this, ProtocolUI.class));
			}

		}, 0, "服务条款".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvProtocol.setText(msp);
		tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void initUIData() {
		super.initUIData();
		versionName.setText("版本：" + Engine.getVersionName(getApplicationContext()));
		// aboutUrl is read as "wapUrl,support". Null or empty gives an empty wap URL and hides the
		// support row, as a value without a comma does.
		tvWapUrl.setText(getWapUrl(aboutUrl));
		if (!StringUtil.isNullOrEmpty(getSupport(aboutUrl))) {
			// Support text is parsed as HTML, and the link movement method makes its anchors
			// clickable.
			support.setText(Html.fromHtml(getSupport(aboutUrl)));
			support.setMovementMethod(LinkMovementMethod.getInstance());
		}else {
			support.setVisibility(View.GONE);
			supportTitle.setVisibility(View.GONE);
		}
		copyright.setText(Html.fromHtml(getResources().getString(R.string.setting_about_row1)));
		copyright.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Returns text before the first comma, so "a,b,c" gives "a"; a value without a comma is
	 * returned whole.
	 */
	private String getWapUrl(String string){
		// The split limit of 2 stops after the first comma; ",b" gives an empty site URL.
		return !StringUtil.isNullOrEmpty(string)?string.split(",", 2)[0]:"";
	}
	
	
	/**
	 * Returns everything after the first comma, so "a,b,c" gives "b,c". Without a comma there is
	 * no support text, and "" is returned.
	 */
	private String getSupport(String string){
		// "a," gives an empty string, so the support row is hidden, as it is when there is no
		// comma.
		return !StringUtil.isNullOrEmpty(string) && string.contains(",")?string.substring(string.indexOf(",")+1, string.length()):"";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean action = false;
		// Back closes the screen directly; other keys go to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			action = true;
		} else {
			action = super.onKeyDown(keyCode, event);
		}
		return action;
	}
	
}
