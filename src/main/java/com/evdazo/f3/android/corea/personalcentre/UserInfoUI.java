/*
 * Shows the signed-in user's profile and sends single-field edits to the server. onCreate fetches
 * the profile with getUserInfo, and bindData fills the views and caches it in bean. Text fields
 * are edited in ChangeUserInfoUI and come back through onActivityResult. Birthday uses a date
 * picker, gender a toggle, and the photo a take/pick → crop → upload chain. Every edit builds a
 * request from initUpdateUserInfo and posts it with updateUserInfo, which re-fetches the profile
 * on success. The uri field carries the camera output into the crop step, then holds the crop
 * output for the upload step.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Task_finder;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.ec602935.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人中心页面
 */
public class UserInfoUI extends UI {

	private TextView nickNameTv;// 昵称
	private TextView accountTv;// 帐号
	private TextView birthdayTv; // 生日
	private TextView addressTv;// 地址
	private TextView signatureTv;// 个性签名
	private ToggleButton genderBtn;// 性别
	private ImageView headPhotoImg;// 头像

	private LinearLayout signatureLayout;
	private LinearLayout addressLayout;
	private LinearLayout nickNameLayout;
	private LinearLayout headPhotoLayout;
	private LinearLayout birthdayLayout;

	/**
	 * Created by buildDialog. The take_photo, pick_photo and cancel ids exist only inside that
	 * dialog's layout, so onClick reaches those cases only after the dialog exists.
	 */
	private Dialog dialog;
	/**
	 * First set by takePhoto to the camera output file. startPhotoZoom then overwrites it with the
	 * crop target, which the CROP_PHOTO branch reads.
	 */
	private Uri uri;
	private PreferencesManager manager;
	/**
	 * The last profile given to bindData, possibly null. createDatPickDialog reads its birthday to
	 * preset the picker.
	 */
	private OutGetUserInfo.OutGetUserInfoBean bean;
	private String strImgName;

	/**
	 * Extra keys shared with ChangeUserInfoUI. EXTRA_STRING carries the text in both directions,
	 * and REQUEST_CODE tells it which field is being edited.
	 */
	public static final String EXTRA_STRING = "extra_string";
	public static final String REQUEST_CODE = "request_code";

	/**
	 * Also used as the startActivityForResult request codes. Codes 1–3 are text fields, 4–5 are
	 * image sources and 6 is the crop step, and onActivityResult switches on them.
	 */
	public static final int SIGNATURELAYOUT_UPDATE = 1;
	public static final int ADDRESSLAYOUT_UPDATE = 2;
	public static final int NICKNAMELAYOUT_UPDATE = 3;
	public static final int SELECT_PIC_BY_TACK_PHOTO = 4;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 5;
	public static final int CROP_PHOTO = 6;

	public static int gv_item_width = 60;
	public static int gv_item_height = 60;

	private boolean isMaunal = true;
	/**
	 * Kept in a field so updateUserInfo can detach it and reattach it around a programmatic revert
	 * of the toggle.
	 */
	private CompoundButton.OnCheckedChangeListener genderListener;

	/**
	 * 打开个人中心
	 * 
	 * @param context
	 *            :上下文
	 */
	public static void goUserInfo(Context context) {
		Intent i = new Intent(context, UserInfoUI.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.framework_usercentre_userinfo);
		super.onCreate(savedInstanceState);
		// Must be created before getUserInfo, which reads the phone and user id from it.
		manager = new PreferencesManager(this);
		tbSetBarTitleText(R.string.messagetype_personal);
		initViews();
		// Runs after initViews because bindData writes into the views found there.
		getUserInfo();
	}

	private void initViews() {
		nickNameTv = (TextView) findViewById(R.id.nickNameTv);
		accountTv = (TextView) findViewById(R.id.accountTv);
		birthdayTv = (TextView) findViewById(R.id.birthdayTv);
		addressTv = (TextView) findViewById(R.id.addressTv);
		signatureTv = (TextView) findViewById(R.id.signatureTv);

		genderBtn = (ToggleButton) findViewById(R.id.genderBtn);
		headPhotoImg = (ImageView) findViewById(R.id.headPhotoImg);

		signatureLayout = (LinearLayout) findViewById(R.id.signatureLayout);
		addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
		nickNameLayout = (LinearLayout) findViewById(R.id.nickNameLayout);
		headPhotoLayout = (LinearLayout) findViewById(R.id.headPhotoLayout);
		birthdayLayout = (LinearLayout) findViewById(R.id.birthdayLayout);

		findViewById(R.id.btn_exit).setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		headPhotoLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		nickNameLayout.setOnClickListener(this);
		signatureLayout.setOnClickListener(this);
		// bindData's setChecked also fires this listener when the state flips, which posts the
		// bound value back to the server once.
		genderBtn.setOnCheckedChangeListener(genderListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked maps to 1 and unchecked to 2, the same mapping bindData uses when
				// reading sex.
				int sex = isChecked ? 1 : 2;
				InUpdateUserInfo inUpdateUserInfo = initUpdateUserInfo();
				inUpdateUserInfo.setSex(sex);
				updateUserInfo(inUpdateUserInfo);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			setReturn();
			break;
		// These three ids belong to the photo dialog's buttons. Each choice closes the dialog
		// after starting its activity.
		case R.id.take_photo:
			takePhoto(SELECT_PIC_BY_TACK_PHOTO);
			dialog.dismiss();
			break;
		case R.id.pick_photo:
			pickPhoto(SELECT_PIC_BY_PICK_PHOTO);
			dialog.dismiss();
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		case R.id.headPhotoLayout:
			buildDialog();
			break;
		case R.id.nickNameLayout:
			// Passes the text as displayed. For address and signature, a blank value is the
			// placeholder string set by bindData.
			updateUserInfoRequest(NICKNAMELAYOUT_UPDATE, nickNameTv.getText()
					.toString().trim());
			break;
		case R.id.birthdayLayout:
			createDatPickDialog();
			break;
		case R.id.addressLayout:
			updateUserInfoRequest(ADDRESSLAYOUT_UPDATE, addressTv.getText()
					.toString().trim());
			break;
		case R.id.signatureLayout:
			updateUserInfoRequest(SIGNATURELAYOUT_UPDATE, signatureTv.getText()
					.toString().trim());
			break;
		}
	}

	private void setReturn() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		LogUtil.d("onBackPressed");
		setReturn();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.d("onKeyDown");
		// Routes the hardware Back key through onBackPressed, so every exit path returns
		// RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 个人中心资料更改
	 * 
	 * @param request_code
	 *            :请求跳转的页面标识
	 */
	private void updateUserInfoRequest(int request_code, String content) {
		Intent intent = new Intent(this, ChangeUserInfoUI.class);
		intent.putExtra(EXTRA_STRING, content);
		intent.putExtra(REQUEST_CODE, request_code);
		// The field code doubles as the request code, letting onActivityResult tell which field
		// the reply belongs to.
		startActivityForResult(intent, request_code);
	}

	/**
	 * 更新用户资料
	 */
	protected void updateUserInfo(InUpdateUserInfo param) {
		APIClient.post("app/app_terminal_user!updateUserInfo.action", param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						showLoading();
					};

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
					};

					@Override
					public void onSuccess(int statusCode, String body) {
						super.onSuccess(statusCode, body);
						try {
							BaseResponse response = JSON.parseObject(body,
									BaseResponse.class);
							// On success the whole profile is re-fetched, so the views show the
							// server's state rather than a local patch.
							if (response.isSuccess()) {
								getUserInfo();
							} else if (param.getSex() != null) {
								// 性别更新失败时把性别开关切回去 (listener off: the reverted value is not sent)
								genderBtn.setOnCheckedChangeListener(null);
								genderBtn.toggle();
								genderBtn.setOnCheckedChangeListener(genderListener);
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A transport failure only shows a toast. The gender revert above runs
						// only when the server answers with a rejection.
						showToast(R.string.loading_server_failure);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child activities are ignored.
		if (resultCode == RESULT_OK) {
			String content = null;
			// An empty reply is sent as the literal word empty. If data is null the exception is
			// caught and content stays null.
			try {
				content = data.getStringExtra(EXTRA_STRING);
				if (TextUtils.isEmpty(content)) {
					content = "empty";
				}
			} catch (Exception e) {
			}
			// Built for every code, but only the three text cases use it.
			InUpdateUserInfo up = initUpdateUserInfo();
			switch (requestCode) {
			case SIGNATURELAYOUT_UPDATE:
				up.setSignature(content);
				updateUserInfo(up);
				break;
			case ADDRESSLAYOUT_UPDATE:
				up.setAddress(content);
				updateUserInfo(up);
				break;
			case NICKNAMELAYOUT_UPDATE:
				up.setName(content);
				updateUserInfo(up);
				break;
			case SELECT_PIC_BY_TACK_PHOTO:
				// The camera wrote its image to the uri set in takePhoto.
				startPhotoZoom(uri);
				break;
			case SELECT_PIC_BY_PICK_PHOTO:
				// The gallery returns the chosen image's uri in the result intent.
				startPhotoZoom(data.getData());
				LogUtil.d("-----userInfo----相册Uri-----------" + data.getData());
				break;
			case CROP_PHOTO:
				// Here uri is the crop output set by startPhotoZoom.
				if (uri != null) {
					Bitmap bt = decodeUriAsBitmap(uri);
					try {
						upLoadeImg(bt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast("uri is empty");
				}
				break;
			}
		}
	}

	private void upLoadeImg(Bitmap bt) {
		// Identity is sent as query parameters: a fixed ECID, the phone and user id from
		// preferences, and platform 5.
		String url = ClientConfig.ModuleServer + "/app/upload!index.action?";
		String params = "";
		params += "ECID=602935";
		params += "&Msisdn=" + manager.getUserNewPhone();
		params += "&UserId=" + manager.getUserNewId();
		params += "&Platform=5";
		// The uploaded file is the temporary picture under TT_DOWNLOAD_ROOT named TEMPPIC, the
		// same name used as the crop target.
		File file = new File(Constants.TT_DOWNLOAD_ROOT, Constants.TEMPPIC);
		new Task_finder(url, params, file, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			};

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoading();
			};

			@Override
			public void onSuccess(int statusCode, String body) {
				super.onSuccess(statusCode, body);
				LogUtil.d("onSuccess---->" + body);
				try {
					OutUploadPic response = JSON.parseObject(body,
							OutUploadPic.class);
					// After a successful upload, a second request stores the returned icon URL on
					// the profile. That request's success re-fetches the profile, which shows the
					// new head photo.
					if (response.isSuccess()) {
						InUpdateUserInfo inUpdateUserInfo = new InUpdateUserInfo();
						inUpdateUserInfo.setECID("602935");
						inUpdateUserInfo.setMsisdn(manager.getUserNewPhone());
						inUpdateUserInfo.setUserId(manager.getUserNewId());
						inUpdateUserInfo.setPlatform(Constants.platform);
						inUpdateUserInfo.setIcon(response.getBean().getIcon());
						updateUserInfo(inUpdateUserInfo);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast(R.string.loading_server_failure);
			}
		}).execute();
	}

	/**
	 * Returns null when the uri cannot be opened, so callers may receive null.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Holds only the identity fields. Each caller then sets the one profile field it changes
	 * before posting.
	 */
	protected InUpdateUserInfo initUpdateUserInfo() {
		InUpdateUserInfo inUpdateUserInfo = new InUpdateUserInfo();
		inUpdateUserInfo.setECID("602935");
		inUpdateUserInfo.setMsisdn(manager.getUserNewPhone());
		inUpdateUserInfo.setUserId(manager.getUserNewId());
		inUpdateUserInfo.setPlatform(Constants.platform);
		return inUpdateUserInfo;
	}

	/**
	 * 个人中心资料获取
	 */
	private void getUserInfo() {
		InGetUserInfo inUserInfo = new InGetUserInfo();
		inUserInfo.setECID("602935"); // 设置参数
		inUserInfo.setMsisdn(manager.getUserNewPhone());
		inUserInfo.setPlatform(Constants.platform);
		inUserInfo.setUserId(manager.getUserNewId());
		APIClient.post("app/app_terminal_user!getUserInfo.action", inUserInfo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						showLoading();
					};

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
					};

					@Override
					public void onSuccess(String body) {
						super.onSuccess(body);
						try {
							OutGetUserInfo response = JSON.parseObject(body,
									OutGetUserInfo.class);
							// On a server-side failure, the server's notice text is shown instead.
							if (response.isSuccess()) {
								bindData(response.getBean());
							} else {
								showToast(response.getNotice());
							}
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

	/**
	 * 绑定数据
	 */
	protected void bindData(OutGetUserInfo.OutGetUserInfoBean bean) {
		// The bean is stored before the null check, so a null response clears the cache and makes
		// the date picker default to today.
		this.bean = bean;
		if (bean == null)
			return;
		nickNameTv.setText(bean.getName());
		accountTv.setText(bean.getMsisdn());
		// A birthday of 0 means unset and shows the placeholder.
		if (0 == bean.getBirthday()) {
			birthdayTv.setText(getString(R.string.usercenre_userinfo_signature_empty));
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			// Birthday is stored in seconds and only month-day is shown. For example, 946728000 s
			// becomes 946728000000 ms, noon UTC on 1 January 2000, displayed as 01-01.
			birthdayTv.setText(sdf.format(new Date(bean.getBirthday() * 1000L)));
		}

		if (TextUtils.isEmpty(bean.getAddress())) {
			addressTv
					.setText(getString(R.string.usercenre_userinfo_signature_empty));
		} else {
			addressTv.setText(bean.getAddress());
		}

		if (TextUtils.isEmpty(bean.getSignature())) {
			signatureTv
					.setText(getString(R.string.usercenre_userinfo_signature_empty));
		} else {
			signatureTv.setText(bean.getSignature());
		}
		// Sex values other than 1 and 2 leave the toggle as it is.
		switch (bean.getSex()) {
		case 1:
			genderBtn.setChecked(true);
			break;
		case 2:
			genderBtn.setChecked(false);
			break;
		}
		// An empty icon keeps whatever image is already shown.
		if (!TextUtils.isEmpty(bean.getIcon())) {
			imageLoader.displayImage(bean.getIcon(), headPhotoImg);
		}

	}

	/**
	 * A new dialog is inflated on every tap. Its three buttons use this activity as their click
	 * listener.
	 */
	private void buildDialog() {
		View v = LayoutInflater.from(UserInfoUI.this).inflate(
				R.layout.framework_usercentre_select_photo, null);
		v.findViewById(R.id.pick_photo).setOnClickListener(this);
		v.findViewById(R.id.take_photo).setOnClickListener(this);
		v.findViewById(R.id.cancel).setOnClickListener(this);
		dialog = new Dialog(UserInfoUI.this, R.style.MyDialog);
		dialog.setContentView(v);
		dialog.show();
		dialog.setCancelable(true);
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 640×640 image. return-data false means the
		// result is written to EXTRA_OUTPUT rather than returned in the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		// Replaces the camera uri with the fixed temporary crop file that the CROP_PHOTO branch
		// decodes.
		this.uri = Uri.parse("file://" + Constants.TT_DOWNLOAD_ROOT + Constants.TEMPPIC);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.uri);
		startActivityForResult(intent, CROP_PHOTO);
	}

	private void pickPhoto(int requestCode) {
		// Limits the gallery pick to images from external storage.
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(i, requestCode);
	}

	private void takePhoto(int requestCode) {
		// Without an SD card nothing happens and no message is shown.
		if (Engine.hasSDCard()) {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String folderPath = Constants.TT_DOWNLOAD_ROOT;
			// Names the file IMG_ followed by date and time digits, with .jpg appended below.
			SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
			strImgName = sdf.format(new Date()) + ".jpg";

			File folder = new File(folderPath);
			// The camera app cannot write into a missing folder, so the folder is created first.
			if (!folder.exists())
				folder.mkdirs();
			uri = Uri.fromFile(new File(folderPath, strImgName));
			i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, requestCode);
			startActivityForResult(i, requestCode);
		}
	}

	private void createDatPickDialog() {
		int[] tArr;
		// Presets the picker to today when there is no profile or the birthday is unset, otherwise
		// to the stored birthday.
		if (this.bean == null || 0 == this.bean.getBirthday()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Splitting the yyyy-MM-dd string on "-" yields {year, month, day}, with month
			// 1-based. A July date gives 7.
			String[] s = sdf.format(System.currentTimeMillis()).split("[-]");
			tArr = new int[s.length];
			for (int i = 0; i < s.length; i++) {
				tArr[i] = Integer.parseInt(s[i]);
			}
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String[] s = sdf.format(
					this.bean.getBirthday() * 1000L).split("[-]");
			tArr = new int[s.length];
			for (int i = 0; i < s.length; i++) {
				tArr[i] = Integer.parseInt(s[i]);
			}
		}

		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				try {
					// Acts only while the picker view is on screen.
					if (view.isShown()) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						// 生日以秒为单位提交
						long time = sdf.parse(
								year + "-" + (monthOfYear + 1) + "-"
										+ dayOfMonth).getTime() / 1000L;

						// Converts back to milliseconds and rejects dates after now. The parsed
						// time is local midnight of the chosen day, so today itself is accepted.
						if ((time * 1000 - System.currentTimeMillis()) > 0) {
							showToast(R.string.usercenre_userinfo_birthday_wrong);
						} else {
							InUpdateUserInfo inUpdateUserInfo = initUpdateUserInfo();
							// Sent as the decimal string of seconds.
							inUpdateUserInfo.setBirthday(time + "");
							updateUserInfo(inUpdateUserInfo);
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}, tArr[0], tArr[1] - 1, tArr[2]).show();
	}

}
