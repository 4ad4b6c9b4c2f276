/*
 * Prompts a returning user who has no login password to set one, showing the stored phone number
 * and head photo. Either choice first records that the prompt was shown, then opens the personal
 * centre or the verification screen and closes this one.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;

/**
 * 提示老用户设置登录密码
 */
public class OldUserTipsToSetPassword extends UI{
	private PreferencesManager manager;
	private TextView phoneTv;
	private ImageView headPhoto;

	public static void goTips(Context context) {
		context.startActivity(new Intent(context, OldUserTipsToSetPassword.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.framework_usercentre_olduser_tips);
		manager=new PreferencesManager(this);
		initViews();
		initData();
	}

	private void initData() {
		phoneTv.setText(manager.getUserNewPhone());
		// The photo is loaded only when a URL is stored; otherwise the layout's own image stays.
		if(!TextUtils.isEmpty(manager.getUserHeadPhotourl())){
			imageLoader.displayImage(manager.getUserHeadPhotourl(), headPhoto);
		}
		
	}

	private void initViews() {
		phoneTv=(TextView) findViewById(R.id.phoneTv);
		headPhoto=(ImageView) findViewById(R.id.headPhoto);
	}
	public void setLater(View v){
		manager.setOldUserTips(true);
		CentreUI.goCentreUI(this, "密码未设置");
		finish();
	}
	public void setNow(View v){
		manager.setOldUserTips(true);
		// Opertype 2 and the stored phone are passed, so the verification screen locks the phone
		// field, and the 修改 title makes it open its confirm step for a result.
		ResigerUI.goRegistWithPhone(this, "修改密码", 2,manager.getUserNewPhone());
		finish();
	}

}
