/*
 * Shows three help images in a gallery, followed by one extra, empty position; rendering that
 * extra position closes the hosting activity with a slide transition. Rendering any image position
 * broadcasts whether it is the last image. The most recently requested position is kept so callers
 * can read it through getCurrentPosition.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evdazo.f3.ec602935.android.R;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private int[] mImageIds = {
		R.drawable.framework_help1,
		R.drawable.framework_help2,
		R.drawable.framework_help3
	};
	/**
	 * Overwritten on every getView call, so it holds the position of the most recent render
	 * request.
	 */
	private int currentPostion = 0;
	private Activity mActivty;
	public ImageAdapter(Activity activity, Gallery g) {
		this.mContext = activity;
		this.mActivty = activity;
				
	}
	/**
	 * 返回当前滑动位置
	 */
	public int getCurrentPosition(){
		return currentPostion;
	}
	public int getCount() {
		// 多出的一项用于滑过最后一页时关闭界面
		return mImageIds.length +1;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		try {
			currentPostion = position;
			// Position 3, equal to the image count, is the extra item added by getCount; it has no
			// drawable, so an empty ImageView is returned while the activity finishes.
			if (position == mImageIds.length) {
				mActivty.finish();
				mActivty.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				Intent intent = new Intent("broadcast_602935_HelpClose");
				Bundle b = new Bundle();
				// With three images, is_end is 1 for position 2 and 0 for positions 0 and 1.
				if(position == mImageIds.length-1){
					b.putInt("is_end", 1);
				}else {
					b.putInt("is_end", 0);
				}
				intent.putExtras(b);
				mActivty.sendBroadcast(intent);
				if (mImageIds != null) {
					imageView.setImageResource(mImageIds[position]);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageView;
	}

}
