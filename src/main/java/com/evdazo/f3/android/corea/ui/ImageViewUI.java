/*
 * Shows one image that is downloaded to a local path when needed, fitted to the screen, zoomable
 * with buttons and draggable by touch. onCreate reads imgPath and imgUrl from the intent and
 * starts GetPictureTask, which signals the handler before and after its work. The loading dialog
 * therefore shows, then dismisses, and loadImg decodes the file. setImageSize and zoomImage each
 * build a fresh matrix from the image size and the screen size and share the scale field, which
 * the zoom buttons multiply. The share and save buttons act on the same local file.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.NetworkUtils;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.ec602935.android.R;

import java.io.File;

public class ImageViewUI extends UI implements View.OnTouchListener {
	ImageView img;
	ZoomControls zoom;
	String imgPath="";
	String imgUrl="";
	int imageWidth=0;
	int imageHeight=0;
	int viewWidth=0;
	int viewHeight=0;
	float difX=0;
	float difY=0;
	PointF start=new PointF();
	PointF mid=new PointF();
	ProgressDialog loadingDialog=null;
	/**
	 * Shared zoom factor: setImageSize replaces it with the fit ratio when the image is larger
	 * than the screen, and the zoom buttons multiply it, e.g. 1.5 × 1.125 = 1.6875, then × 0.8 =
	 * 1.35.
	 */
	float scale=1.5f;
	Matrix matrix=null;
	Matrix savedMatrix=new Matrix();
	
	private static final int MSG_LOADING_START = 101;
	private static final int MSG_LOADING_FINISH = 102;
	/**
	 * MSG_LOADING_FINISH is sent from onPostExecute, after the download has returned, so loadImg
	 * reads a finished file.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOADING_START:
				loadingDialog.show();
				break;
			case MSG_LOADING_FINISH:
				loadingDialog.dismiss();
				loadImg();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.framework_image_view);
		
		try {
			matrix=new Matrix();
			img=(ImageView) findViewById(R.id.imageview_img);
			loadingDialog=onCreateDialogByResId(R.string.loadingdata, true);
			
			findViewById(R.id.imageview_btnshare).setOnClickListener(this);
			findViewById(R.id.imageview_btnsave).setOnClickListener(this);
			
			 zoom=(ZoomControls) findViewById(R.id.img_zoom);
			 zoom.setOnZoomInClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					scale*=1.125f;
					zoomImage(scale);
				}
			});
			 
			 zoom.setOnZoomOutClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					scale*=0.8f;
					zoomImage(scale);
					
				}
			});
			
			 Bundle b=getIntent().getExtras();
			
			img.setOnTouchListener( new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					LogUtil.d("Action:"+event.getAction());
					switch(event.getAction()){
						case MotionEvent.ACTION_DOWN://按下操作
							LogUtil.d(event.getX()+"---"+event.getY());
							// On press the current image matrix becomes the baseline in
							// savedMatrix and the press point is saved, so each move translates
							// from that baseline rather than adding to earlier moves.
							matrix.set(img.getImageMatrix());
							savedMatrix.set(matrix);
							start.set(event.getX(), event.getY());
							break;
						case MotionEvent.ACTION_MOVE://拖拽移动操作
							matrix.set(savedMatrix);
							matrix.postTranslate(event.getX()-start.x, event.getY()-start.y);
							// These add the offset from the press point on every move event and
							// are only written to the log.
							difX+=(event.getX()-start.x);
							difY+=(event.getY()-start.y);
							LogUtil.d("move:"+difX+"---"+difY);
							
							img.setImageMatrix(matrix);
							break;
						default:
							break;
					}
					// Returning true consumes the press, so the following MOVE events reach this
					// listener.
					return true;
				}
				
			});
			
			
			// Loading starts only when imgUrl is present; imgPath from the same bundle is where
			// the file is saved and decoded from.
			if(b!=null&&b.containsKey("imgUrl")){
				imgPath=b.getString("imgPath");
				imgUrl=b.getString("imgUrl");
				new GetPictureTask().execute("");
			}
			
		}catch (Exception e) {
			LogManager.logEx(e);
		}
	}
	
	public void loadImg(){
		try {
			// decodeFile yields null when the file is missing or is not an image, as after a
			// failed download, so a toast is shown instead.
			Bitmap bitmap=BitmapFactory.decodeFile(imgPath);
			if(bitmap!=null){
				imageWidth=bitmap.getWidth();
				imageHeight=bitmap.getHeight();
				
				
				img.setImageBitmap(bitmap);
				
			    setImageSize();
			    // zoomImage replaces the fitted matrix with a centred one at the current scale,
			    // which stays at 1.5 when the image already fits the screen.
			    zoomImage(scale);
				
			}else{
				Toast.makeText(this, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Uses per-axis ratios of screen to image; e.g. screen 720x1280 with image 1440x1440 gives
	 * scaleX 0.5 and scaleY 0.889, so 0.5 is used and the image is shifted down by 640 - 360 = 280
	 * to centre it vertically.
	 */
	public void setImageSize(){
		Matrix matrix=new Matrix();
		float scaleX=(float) (1.0*screenWidth/(imageWidth*1.0));
		float scaleY=(float) (1.0*screenHeight/(imageHeight*1.0));
		
		if(scaleX>=1&&scaleY>=1){
			matrix.postTranslate((screenWidth-imageWidth)/2, (screenHeight-imageHeight)/2);	
		}else if(scaleX<scaleY){
			scale=scaleX;
			matrix.postScale(scaleX, scaleX);
			matrix.postTranslate(0, screenHeight/2-scaleX*imageHeight/2);
		}else{
			scale=scaleY;
			matrix.postScale(scaleY, scaleY);
			matrix.postTranslate(screenWidth/2-scaleY*imageWidth/2, 0);
		}
		
		img.setImageMatrix(matrix);
		
	}
	
	/**
	 * Scales about the origin, then shifts so the scaled image's centre sits at the screen centre;
	 * e.g. f 0.5, image 1440 wide and screen 720 wide give an x offset of 360 - 360 = 0.
	 */
	public void zoomImage(float f){
		Matrix matrix=new Matrix();
		matrix.postScale(f,f);
		matrix.postTranslate(screenWidth/2-f*imageWidth/2, screenHeight/2-f*imageHeight/2);
		img.setImageMatrix(matrix);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		  // After rotation the screen size is re-read so the refit uses the new dimensions.
		  DisplayMetrics dm = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(dm);     
	      
	         screenWidth = dm.widthPixels;  
	        screenHeight = dm.heightPixels;
	        
	        setImageSize();
	        
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}
	
	/**
	 * Downloads only when the file is absent or shorter than 2 bytes, otherwise it reuses the
	 * stored file. Exceptions are printed, and onPostExecute still sends the finish message, so
	 * the dialog is dismissed either way.
	 */
	private class GetPictureTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			try {
				File file=new File(imgPath);
				if (!file.exists()||file.length()<2) {
					NetworkUtils.getRemoteFile(imgUrl, imgPath);
				}
					
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			mHandler.sendEmptyMessage(MSG_LOADING_FINISH);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// UI Thread
			mHandler.sendEmptyMessage(MSG_LOADING_START);
			super.onPreExecute();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returning true for every key means keys other than back are consumed without further
		// handling.
		return true;
	}
	
	public void shareImg(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT,"分享");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		

		// The chooser is given a file URI pointing to imgPath, the same file that was downloaded
		// and decoded.
		intent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(imgPath)));
		startActivity(Intent.createChooser(intent,getTitle()));
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_btnshare:
			shareImg();
			break;
		case R.id.imageview_btnsave:
			// Only reports the path, because the download already stored the image at imgPath.
			Toast.makeText(this, "图片已保存至:"+imgPath, Toast.LENGTH_LONG).show();
			break;
		}
		
		super.onClick(v);
	}
}
