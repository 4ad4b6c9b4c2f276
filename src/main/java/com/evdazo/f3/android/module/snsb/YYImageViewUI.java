/*
 * Shows one image file, named by the "imgUrl" extra, centered and scaled down to fit the screen,
 * with buttons that copy it into Constants.YY_PICTURE or share it through a chooser. onCreate
 * decodes the file and records its pixel size, and setImageSize combines that size with the screen
 * size into the ImageView's matrix. onConfigurationChanged rereads the screen size and reapplies
 * the matrix, for example after rotation.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.base.FileUtils;
import com.evdazo.f3.ec602935.android.R;

import java.io.File;

/**
 * 说明 - 图片查看
 */
public class YYImageViewUI extends UI {
	
	/**
	 * Decoded pixel size, kept for recomputing the matrix; stays 0 if no image was decoded.
	 */
	int imageHeight = 0,imageWidth = 0;
	String imgPath = "";
	ImageView img;
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.imageview_btnsave:
				// The timestamp name lets repeated saves produce distinct files.
				String newPictureNameSave = System.currentTimeMillis() + ".jpg";
				// The saved toast appears only when the copy was made.
				if (saveFileToSD(imgPath,newPictureNameSave)) {
					Toast.makeText(this, "图片已保存至:"+Constants.YY_PICTURE +newPictureNameSave , Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
				}
				break;
				
			case R.id.imageview_btnshare:
				shareImg();
				break;
		}
		super.onClick(view);
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;		
		setImageSize();
		super.onConfigurationChanged(newConfig);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_snsb_layout_image_view);
		try{
			img = (ImageView)(findViewById(R.id.imageview_img));
			findViewById(R.id.imageview_btnshare).setOnClickListener(this);
			findViewById(R.id.imageview_btnsave).setOnClickListener(this);
			Bundle b = getIntent().getExtras();
			if(b!=null && b.containsKey("imgUrl"))
			{
				imgPath = b.getString("imgUrl");
				// decodeFile returns null for an unreadable path, and the resulting exception is
				// swallowed, leaving the view empty.
				Bitmap bm = BitmapFactory.decodeFile(imgPath);
				imageWidth = bm.getWidth();
				imageHeight = bm.getHeight();				
				img.setImageBitmap(bm);
				setImageSize();				
			}			
		}catch (Exception e) {
		
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True is returned for every key, so no key reaches the default handling; only Back acts,
		// by closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	/** @return whether the copy was made */
	public boolean saveFileToSD(String orgPath,String desPath){
		try{
			FileUtils.createDir(Constants.YY_PICTURE, true);
			return FileUtils.copyFile(orgPath,Constants.YY_PICTURE+desPath,true);
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * When either side is larger than the screen, the smaller factor scales both axes and the
	 * image is centered on the other axis; otherwise it keeps its size and is centered on both.
	 * Example: screen 1080x1920 and image 2160x1920 give xscale 0.5 and yscale 1.0, so it becomes
	 * 1080x960 shifted down by 960 - 480 = 480.
	 */
	public void setImageSize(){
		Matrix m=new Matrix();
		float xscale = (float)((screenWidth*1.00)/(imageWidth*1.00));
		float yscale = (float) ((screenHeight*1.00)/(imageHeight*1.00));
		if(xscale<1||yscale<1)//长或宽超出屏幕范围时
		{
			if(xscale < yscale){
				m.postScale(xscale, xscale);  // 比例
				m.postTranslate(0, (screenHeight/2) - (xscale*imageHeight/2));
			}else{
				m.postScale(yscale, yscale);  // 比例
				m.postTranslate((screenWidth/2) - (yscale*imageWidth/2), 0);
			}
			
		}else
		{						 
			// Example: a 500x400 image on a 1080x1920 screen is moved by 290 and 760.
			m.postTranslate((screenWidth-imageWidth)/2, (screenHeight-imageHeight)/2);
		}
		img.setImageMatrix(m); // 使用Matrix	
	}
	
	public void shareImg(){
		Intent intentSend =new Intent(Intent.ACTION_SEND);
		intentSend.setType("image/*");
		intentSend.putExtra(Intent.EXTRA_SUBJECT,"分享");
		intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file itself is shared as a file Uri in EXTRA_STREAM.
		Uri uri =Uri.fromFile(new File(imgPath));
		intentSend.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(intentSend, getTitle()));
	}
}
