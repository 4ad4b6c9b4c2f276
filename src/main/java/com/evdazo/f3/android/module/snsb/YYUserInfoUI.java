/*
 * Shows one contact's details, taken from a YYUser passed as the "user" extra or, when only
 * "user_id" is given, from the GetUserByUID request made by getUserInfoTask. setUserInfo copies
 * the user into the views, loads the avatar asynchronously and decides whether the invite button
 * and the call/SMS row are visible. The task hands its result to setUserInfo through message 1 of
 * the handler, while message -1 shows a no-network toast. Call, SMS and invite open the system
 * dialer or messaging screen for the user's Msisdn.
 */
package com.evdazo.f3.android.module.snsb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.android.util.DialogUtils;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.ec602935.android.R;

import org.json.JSONObject;

/**
 * 说明 - 个人基本信息
 */
public class YYUserInfoUI extends UI {

	private TextView address = null;

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	private Button headBtn;
	private TextView company = null;
	private LinearLayout call_sms_layout;

    private ProgressDialog dialog = null;
	private TextView email = null;
	/**
	 * Runs on the UI thread: 1 fills the views from user, -1 reports a network failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					setUserInfo();
					break;

				case -1:
					Toast.makeText(getApplicationContext(), R.string.not_net, Toast.LENGTH_SHORT).show();

					break;
			}
		}
	};

	private ImageView imgAvatar = null;

	private ImageView imgGender = null;

	private TextView name = null;
	private TextView profession = null;
	private TextView qq = null;
	private TextView tel = null;
	private YYUser user;

	@Override
	public void initUIData() {
		super.initUIData();
		Bundle b = getIntent().getExtras();
		// With "user" present, "user_id" is ignored; with neither, the views stay empty and call
		// and SMS do nothing.
		if (b != null) {
			if (b.containsKey("user")) {
				user = (YYUser) b.getSerializable("user");
				if (user != null) {
					setUserInfo();
				}
			} else if (b.containsKey("user_id")){
				new getUserInfoTask().execute(b.getInt("user_id"));
			}
		}
	}

	@Override
	public void initUIResource() {
		super.initUIResource();
		findViewById(R.id.btn_call).setOnClickListener(this);
		findViewById(R.id.btn_sms).setOnClickListener(this);
		tel = (TextView) findViewById(R.id.tv_msisdn);
		address = (TextView) findViewById(R.id.tv_address);
		company = (TextView) findViewById(R.id.tv_company);
		call_sms_layout = (LinearLayout) findViewById(R.id.call_sms_layout);
		profession = (TextView) findViewById(R.id.tv_profession);
		qq = (TextView) findViewById(R.id.tv_qq);
		name = (TextView) findViewById(R.id.tv_name);
		email = (TextView) findViewById(R.id.tv_email);
		imgGender = (ImageView) findViewById(R.id.img_gender);
		// The gender tag defaults to true until setUserInfo stores the user's value.
		imgGender.setTag(true);
		imgAvatar = (ImageView) findViewById(R.id.img_avatar);
		// Not cancelable; getUserInfoTask shows it before the request and cancels it when the
		// reply arrives.
		dialog = DialogUtils.getProgressDialog(this, R.string.loadingdata, false);
	}

	private void loadImage(String url, final ImageView img) {
		// A null bitmap from the loader falls back to the default avatar.
		asyncImageLoader.loadDrawable(url, false, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap imageBitmap) {
			if (imageBitmap != null) {
					img.setImageBitmap(imageBitmap);
				} else {
					img.setImageResource(R.drawable.module_snsb_default_avatar);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Call and SMS need the user, which is still loading or failed to load while it is null.
		if (user == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_call: {
			Intent intent = new Intent();
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + user.getMsisdn()));
			startActivity(intent);
			break;
		}
		case R.id.btn_sms:
			// The try keeps the screen open when no app handles the smsto intent.
			try{
				Uri uri = Uri.parse("smsto:" + user.getMsisdn());  
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", "");
				startActivity(intent);
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void setTopBarAndAction() {
		setContentView(R.layout.module_snsb_user_info);
		tbSetBarTitleText("联系人详情");
		tbShowButtonLeft(true);
		tbGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headBtn = (Button) findViewById(R.id.btn_top_right);
		headBtn.setVisibility(View.VISIBLE);
		headBtn.setText("邀请");
		headBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any failure here, such as no app for smsto, shows the no-SMS-support toast
				// instead.
				try {
					Uri smsToUri = Uri.parse("smsto:" + user.getMsisdn());
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body",getResources().getString(R.string.Setting_SMSRecommendMessage));
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(YYUserInfoUI.this, "抱歉，系统检测到您的设备不支持短信功能",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setUserInfo() {
		name.setText(user.getNew_UserName());
		tel.setText(user.getMsisdn());
		address.setText(user.getNew_Address());
		company.setText(user.getCompany());
		profession.setText(user.getPosition());
		qq.setText(user.getQq());
		email.setText(user.getNew_Signature());
		imgGender.setTag(user.isGender());
		// New_Gender 0 picks the female switch image and any other value the male one, while the
		// tag holds the separate boolean from isGender.
		if(user.getNew_Gender()==0){
			imgGender.setImageResource(R.drawable.module_snsb_switch_famale);
		}else{
			imgGender.setImageResource(R.drawable.module_snsb_switch_male);
		}
		// The tag records getUserAvatar while the image is loaded from getNew_AvatarImgUrl.
		imgAvatar.setTag(user.getUserAvatar());
		loadImage(user.getNew_AvatarImgUrl(), imgAvatar);
		// The invite button shows only for users who are not client users, and the call/SMS row
		// only when New_ispublic is true.
		if(user.isClient()){
			headBtn.setVisibility(View.GONE);	
		}else{
			headBtn.setVisibility(View.VISIBLE);
		}		
		call_sms_layout.setVisibility((user.getNew_ispublic())?View.VISIBLE:View.GONE);
	}

	class getUserInfoTask extends AsyncTask {
		JSONObject jsonObject = null;

		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		/**
		 * params[0] is the id from the "user_id" extra, sent as a string, so 42 becomes "42".
		 */
		protected Object doInBackground(Object... params) {
			JSONObject json = null;
			try {
				Response response = new Response();
				jsonObject = new JSONObject();
				jsonObject.put("ECID", "602935");
				jsonObject.put("UID", params[0].toString());
				json = response.execute(Constants.SNSB_SERVER_DOMAIN + "GetUserByUID", jsonObject);
				if (json == null) {
					Toast.makeText(getApplicationContext(), "网络连接失败了~",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		protected void onPostExecute(Object obj) {
			dialog.cancel();
			JSONObject json = (JSONObject)obj;
			if (json != null) {
				try {
					// Only these fields come from the reply; ispublic counts as true only at 1,
					// and Gender as true above 0.
					user = new YYUser();
					user.setId(json.getInt("UID"));
					user.setUserName(json.getString("UserName"));
					user.setCity(json.getString("City"));
					user.setCompany(json.getString("Company"));
					user.setAddress(json.getString("Address"));
					user.setUserAvatar(json.getString("ImgUrl"));
					user.setPosition(json.getString("Position"));
					user.setEmail(json.getString("Email"));
					user.setQq(json.getString("QQ"));
					user.setIspublic((json.getInt("ispublic")==1)?true:false);
					if(json.getInt("Gender")>0){
						user.setGender(true);
					}else{
						user.setGender(false);
					}
					if (user != null) {
						// The handler runs setUserInfo after this method returns, so its isClient
						// check overrides the VISIBLE set on the next line.
						handler.sendEmptyMessage(1);
						headBtn.setVisibility(View.VISIBLE);
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.global_request_nodata),Toast.LENGTH_SHORT).show();
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Message -1 makes the handler show the not_net toast.
				handler.sendEmptyMessage(-1);
			}
		}
	}

}
