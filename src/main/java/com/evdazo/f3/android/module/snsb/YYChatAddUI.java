/*
 * A posting screen for one circle: it takes up to 140 characters of text plus an optional picture
 * (from the gallery or the camera) and an optional voice recording. Each attachment is uploaded on
 * its own by an AsyncTask as soon as it is picked, and the FileKey returned is kept in imgURL or
 * videoURL. The send button then runs AddCommentTask, which puts the text and those keys into one
 * JSON request. Results come back to the screen as message codes on the handler: -2 for nothing to
 * send, -1 for failure, 1 for success, and DELETE_FILE_PANEL to drop the voice attachment. uri and
 * strImgName carry a camera request over to its result, and the bitmaps are recycled in onDestroy.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.BroadcastSender;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.FileUtils;
import com.evdazo.f3.android.util.base.ImageUtils;
import com.evdazo.f3.ec602935.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class YYChatAddUI extends UI {
	/**
	 * Request codes given to startActivityForResult; onActivityResult switches on them to tell
	 * gallery, camera and voice results apart.
	 */
	private static final int PIC_ALBUM_REQUEST_CODE = 1;
	private static final int PIC_CAMERA_REQUEST_CODE = 2;
	private static final int VOICE_REQUEST_CODE = 4;
	// 隐藏文件面板的消息
	private static final int DELETE_FILE_PANEL = 1000;
	private SNSPreferencesManager prefManager;
	private ImageView ivFile, ivFileDel;
	/**
	 * Read from the launching intent in initUIData; its id is sent as CID, so posting needs a
	 * circle to have been passed in.
	 */
	private YYCircle circle;
	private EditText etEdit; // 输入点滴内容
	private RelativeLayout rlMiddle;
	private TextView tvWordNum; // 剩余可输入文字数量
	private ProgressBar mProgressBar;
	private TextView tvFileName, tvFileSize;
	private ProgressBar progressAddImg;
	private ImageView imgAddView;
	/**
	 * For the camera this holds the file URI chosen before the capture starts, and the result
	 * reads it back; a gallery result overwrites it with the content URI returned.
	 */
	private Uri uri;
	private File voiceFile;
	/**
	 * Both keys stay empty until an upload succeeds; AddCommentTask treats an empty key as no
	 * attachment, and DELETE_FILE_PANEL clears videoURL again.
	 */
	private String imgURL = "";
	private String videoURL = "";

	/**
	 * The bitmap most recently handed to UploadTask; for a gallery pick it is the same object as
	 * imgBitmap.
	 */
	private Bitmap bitmap = null;
	private Bitmap imgBitmap;
	/**
	 * Quality passed to ImageUtils.compressImage when the picked image is turned into upload
	 * bytes.
	 */
	public static final int BITMAP_COMPRESS_HIGH_RATE = 90;

	/**
	 * Camera photos are written to this folder under a timestamped name, and UploadTask later
	 * decodes the same path for its preview.
	 */
	String strImgPath = Constants.SDCARD + "/DCIM/Camera";
	String strImgName = "";

	/**
	 * Sets the layout, creates prefManager (AddCommentTask reads the UID from it) and makes the
	 * left bar button close the screen.
	 */
	@Override
	public void setTopBarAndAction() {
		setContentView(R.layout.module_snsb_msg_add);
		prefManager = new SNSPreferencesManager(getApplicationContext());
		tbSetBarTitleText("发表话题");
		tbShowButtonLeft(true);
		tbGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YYChatAddUI.this.finish();
			}
		});
	}

	// 初始化控件
	@Override
	public void initUIResource() {
		super.initUIResource();
		mProgressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
		progressAddImg = (ProgressBar) this.findViewById(R.id.progress_bar_addimg);
		etEdit = (EditText) this.findViewById(R.id.edit); // 输入点滴内容Edittext
		tvWordNum = (TextView) this.findViewById(R.id.tv_word_count); // 剩余字数
		// This activity is the click listener for send, add-image and voice; onClick acts only on
		// send and add-image, so the voice button falls to its default case.
		this.findViewById(R.id.btnSend).setOnClickListener(this); // 发送点滴
		imgAddView = (ImageView) this.findViewById(R.id.btn_add_img);
		imgAddView.setOnClickListener(this);
		// Registering for a context menu is what lets the performLongClick in onClick open the
		// picture menu.
		imgAddView.setOnCreateContextMenuListener(this);
		this.findViewById(R.id.new_edit_btn_voice).setOnClickListener(this);
		// 弹出面板部分
		rlMiddle = (RelativeLayout) this.findViewById(R.id.middle);
		ivFile = (ImageView) this.findViewById(R.id.file_adapter_icon);
		ivFileDel = (ImageView) this.findViewById(R.id.file_del_img);
		tvFileName = (TextView) this.findViewById(R.id.file_path_text);
		tvFileSize = (TextView) this.findViewById(R.id.file_size_text);
	}

	// 读取传入的圈子并监听输入字数
	@Override
	public void initUIData() {
		super.initUIData();
		// The circle is optional here, but with no extras circle stays null when a post is built.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("circle")) {
				circle = (YYCircle) extras.getSerializable("circle");
				if (circle != null) {
				}
			}
		}
		// Keeps the text at 140 characters and shows how many are left in tvWordNum.
		etEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private boolean isEdit = true; // 是否要改变内容

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					if (!isEdit) {
						Editable edit = etEdit.getText();
						// 设置资源光标，即光标定位到最后一个字符位置
						Selection.setSelection(edit, edit.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Typing a 141st character gives a length of 141, so the last character of the
					// text is removed and the text is set again; setText runs this watcher once
					// more, which finds 140 and trims nothing. The counter then shows 140 - 140 =
					// 0.
					if (temp.length() > 140) {
						// While isEdit is false, onTextChanged moves the cursor to the end, because
						// setText below would otherwise reset the cursor position; later edits keep
						// their cursor again.
						isEdit = false;
						// 去除超出的字符串位置
						s.delete(temp.length() - 1, temp.length());
						// 设置文字
						etEdit.setText(s);
						isEdit = true;
						Toast.makeText(getApplicationContext(), "只可以输入140个字哦",
								Toast.LENGTH_SHORT).show();
					}
					// With 95 characters the counter shows 45; a negative difference is shown as
					// 0.
					int num = 140 - s.length();
					if (num >= 0) {
						tvWordNum.setText("" + num);
					} else {
						tvWordNum.setText("0");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend: // 提交话题
			new AddCommentTask().execute();
			break;
		case R.id.btn_add_img: // 添加图片
			// A plain tap opens the same picture menu as a long press.
			v.performLongClick();
			break;
		default:
			break;
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
			// A menuInfo of any other type makes the method return before adding items; a null
			// menuInfo casts without an exception, so the items are added.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		menu.setHeaderTitle(getString(R.string.plz_select));
		// The item ids 0, 1 and 2 set here are the cases of onContextItemSelected.
		menu.add(0, 0, 0, "从相册选择");
		menu.add(0, 1, 0, "拍摄照片");
		menu.add(0, 2, 0, "取消");
	}

	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;

		try {
			switch (item.getItemId()) {
			case 0: // 从相册选择
				// A generic content picker for images, wrapped in a chooser with no title; its
				// result comes back under PIC_ALBUM_REQUEST_CODE.
				this.intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				this.intent.setType("image/*");
				this.intent.putExtra("return-data", true);
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				this.intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(this.intent, null),
						PIC_ALBUM_REQUEST_CODE);
				break;
			case 1: // 拍摄照片
				// Without a storage card no capture starts and only a toast is shown.
				if (Engine.hasSDCard()) {
					this.intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 设置要保存的文件名
					strImgName = (new SimpleDateFormat(
							"'IMG'_yyyyMMdd_HHmmss")).format(new Date())
							+ ".jpg";
					File file = new File(strImgPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					// The name is the literal IMG followed by the date and time to the second and
					// .jpg, so two shots in the same second get the same file. uri is saved so the
					// result can decode the file the camera wrote.
					uri = Uri.fromFile(new File(strImgPath, strImgName));
					this.intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
					this.intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(this.intent,
							PIC_CAMERA_REQUEST_CODE);
				} else {
					Toast.makeText(getApplicationContext(), "存储卡不可用", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 2: // 取消
				handled = false;
				break;
			default:
				handled = false;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handled = false;
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that is not RESULT_OK, such as a cancelled picker, is ignored in every case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PIC_ALBUM_REQUEST_CODE: // 从相册选择的
				uri = data.getData();

				if (uri != null) {
					try {
						// Decoded at a reduced size (a power of two, at most 600 px wide) as the
						// camera's photo is: a full-size decode of a large photo can run out of memory.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						InputStream in = getContentResolver().openInputStream(uri);
						BitmapFactory.decodeStream(in, null, options);
						in.close();
						options.inSampleSize = 1;
						// For a photo 2400 px wide the loop runs 2400 > 600 to get 2, then 1200 >
						// 600 to get 4, then stops at 600, so it decodes at a quarter scale.
						while (options.outWidth / options.inSampleSize > 600) {
							options.inSampleSize *= 2;
						}
						options.inJustDecodeBounds = false;
						in = getContentResolver().openInputStream(uri);
						imgBitmap = BitmapFactory.decodeStream(in, null, options);
						in.close();
						imgBitmap = SNSImageUtils.fixImage(imgBitmap, 600, 0);

						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						imgBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
								outStream);
						new UploadTask().execute(imgBitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case PIC_CAMERA_REQUEST_CODE: // 拍摄照片
				try {
					// uri lives only in this field; if it is null here, the shot is skipped.
					if (uri != null) {
						imgBitmap = BitmapFactory.decodeFile(uri.getPath(),
								SNSImageUtils.getOptions(uri.getPath(), 600,
								0, false));

						new UploadTask().execute(SNSImageUtils.comp(imgBitmap));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case VOICE_REQUEST_CODE:// 录音
				if (resultCode == RESULT_OK) {
					String path = data.getStringExtra("voicepath");
					String fileSize = data.getStringExtra("fileSize");
					if (path != null) {
						File f = new File(path);
						if (f.exists()) {
							tvFileName.setText(f.getName());
							tvFileSize.setText(fileSize);
							ivFile.setBackgroundResource(R.drawable.module_sns_audio);
							// Giving the panel a click listener makes it clickable, so taps on it
							// are taken by the panel.
							rlMiddle.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
							ivFileDel
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											handler.sendEmptyMessage(DELETE_FILE_PANEL);
										}
									});
							
							// The panel is shown before the upload starts and the delete button is
							// live at once; the key reaches videoURL only when the upload
							// succeeds.
							UploadVideoTask uploadTask = new UploadVideoTask();
							uploadTask.execute(f);
						} else {
							Toast.makeText(this, "程序出现异常，请稍后再试", Toast.LENGTH_LONG).show();
							break;
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
			// For a gallery pick, bitmap and imgBitmap are one object, and the isRecycled checks
			// keep it from being recycled twice.
			if (imgBitmap != null && !imgBitmap.isRecycled()) {
				imgBitmap.recycle();
				imgBitmap = null;
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the send progress bar, DELETE_FILE_PANEL included.
			mProgressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case -2:
				Toast.makeText(getApplicationContext(), "请输入话题、图片或音频",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "发送话题失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 发表话题成功
				Toast.makeText(getApplicationContext(), "发表话题成功~",
						Toast.LENGTH_SHORT).show();
				// Other screens learn of the new post through this broadcast before this screen
				// closes.
				BroadcastSender sender = new BroadcastSender(
						getApplicationContext());
				sender.broadcast("BROADCAST_CHAT_ADD_SUCCESS");
				finish();
				break;
			case DELETE_FILE_PANEL:
				// The voice goes with its panel.
				videoURL = "";
				rlMiddle.setVisibility(View.GONE);
				YYChatAddUI.this.findViewById(R.id.rl_sns_layout)
							.invalidate();
				break;
			}
		}
	};

	// 提交话题
	class AddCommentTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE); // 打开进度
		}

		@Override
		protected Object doInBackground(Object... args) {
			Response response = new Response();
			JSONObject result = null;
			JSONObject json = new JSONObject();
			// With no text and no uploaded key nothing is sent and null is returned, which
			// onPostExecute turns into message -2.
			if (imgURL.equals("") && etEdit.getText().toString().equals("")
					&& videoURL.equals("")) {
				return result;
			} else {
				try {
					json.put("UID", prefManager.getUID());
					json.put("CID", circle.getId());
					json.put("ParentID", 0);
					json.put("ImgUrl", imgURL);
					json.put("VideoUrl", videoURL);
					// With no text, an image takes priority: image plus voice still sends the
					// picture text. Typed text is always sent as it is.
					if (!imgURL.equals("") && etEdit.getText().toString().equals("")) {
						json.put("MContent", "分享了一张图片");
					} else if (!videoURL.equals("") && etEdit.getText().toString().equals("")) {// 音频
						json.put("MContent", "发表了一条语音");
					} else {
						json.put("MContent", etEdit.getText().toString());
					}
					json.put("ECID", "602935");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Failures while filling in the JSON are only logged, so the request still goes
				// out with whatever fields were set.
				result = response.execute(Constants.SNSB_SERVER_DOMAIN
						+ "SendMessage", json);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object obj) {
			Message msg = new Message();
			if (obj != null) {
			JSONObject response = (JSONObject) obj;
				try {
					// A missing or non-boolean Result throws, which is only logged, and then no
					// message is sent.
					boolean success = response.getBoolean("Result");
					if (response != null && success) {
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						msg.what = -1;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// A null from the request is handled in the same way as empty input.
				msg.what = -2;
				handler.sendMessage(msg);
			}
		}
	}

	private class UploadTask extends AsyncTask {
		JSONObject jsonObject = null;
		byte[] cacheData = null;

		@Override
		protected void onPreExecute() {
			imgAddView.setVisibility(View.GONE);
			progressAddImg.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... args) {
			try {
				// Storing the bitmap in the field lets onDestroy recycle it.
				bitmap = (Bitmap) args[0];
				cacheData = ImageUtils.compressImage(
						bitmap, BITMAP_COMPRESS_HIGH_RATE);
				// The file type and user id go in the query string, and the image bytes are sent
				// as the body.
				String param = "Ex=jpg&UID="
						+ SNSUserManager.getInstance(getApplicationContext())
								.getUserID();
				String urlString = Constants.INTERFACE_UPLOAD + "&" + param;
				Response res = new Response();
				StringBuffer sbu = new StringBuffer();
				for (int i = 0; i < cacheData.length; i++) {
					sbu.append(cacheData[i]);
				}
				try {
					// The JSON from the server is handed to onPostExecute; any failure there ends
					// with null.
					return res.execute(urlString, cacheData);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object obj) {
			JSONObject response = (JSONObject) obj;
			// Success is judged only by the presence of FileKey in the reply.
			if (response != null && response.has("FileKey")) {
				try {
					// The server's FileKey becomes imgURL, which AddCommentTask sends as ImgUrl.
					imgURL = response.getString("FileKey");
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							// The preview decodes the file the last camera shot wrote, at a width
							// near 100 px; when that yields no bitmap, the uploaded imgBitmap is
							// shown instead.
							Bitmap photo = BitmapFactory.decodeFile(strImgPath + "/" + strImgName,
									SNSImageUtils.getOptions(strImgPath + "/" + strImgName, 100, 0, false));
							if (photo == null) {
								imgAddView.setImageBitmap(imgBitmap);
							} else {
								imgAddView.setImageBitmap(photo);
							}
							
							imgAddView.setVisibility(View.VISIBLE);
							progressAddImg.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The upload failed: the add button comes back, so that a picture can be chosen again.
				imgAddView.setVisibility(View.VISIBLE);
				progressAddImg.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class UploadVideoTask extends AsyncTask {
		byte[] cacheData = null;

		@Override
		protected void onPreExecute() {
			// The panel appears as the upload starts, and the failure branch in onPostExecute
			// hides it again.
			rlMiddle.setVisibility(View.VISIBLE);
			ivFileDel.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... args) {
			try {
				voiceFile = (File) args[0];
				cacheData = FileUtils.getBytesFromFile(voiceFile);
				// Uses the same query pattern as the image upload, but with the wav type and the
				// file upload endpoint.
				String param = "Ex=wav&UID="
						+ SNSUserManager.getInstance(getApplicationContext())
								.getUserID();
				String urlString = Constants.INTERFACE_UPLOADFILE + "&" + param;
				Response res = new Response();
				StringBuffer sbu = new StringBuffer();
				for (int i = 0; i < cacheData.length; i++) {
					sbu.append(cacheData[i]);
				}
				try {
					return res.execute(urlString, cacheData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object obj) {
			JSONObject response = (JSONObject) obj;
			// The FileKey becomes videoURL, and AddCommentTask sends it as VideoUrl.
			if (response != null && response.has("FileKey")) {
				try {
					videoURL = response.getString("FileKey");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The upload failed: the panel goes, so that no voice shows as attached.
				handler.sendEmptyMessage(DELETE_FILE_PANEL);
				Toast.makeText(getApplicationContext(), "语音上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
