/*
 * Supplies the carousel pages for the home header from a list of cover JSON objects that the
 * caller owns and refills. With two or more covers it reports Integer.MAX_VALUE pages and maps
 * each page to a cover by remainder, so paging forward loops through the covers without end.
 * Removed pages are pushed onto a stack and reused by instantiateItem, and each page loads its
 * image from ad_imgurl and opens ad_linkurl on tap.
 */
package com.evdazo.f3.android.module.shellh;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.ec602935.android.R;

import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPageAdapter extends PagerAdapter {

	private List<JSONObject> mCoverList;

	private Stack<View> mPageViews = new Stack<View>();

	private ImageLoadingListener animateFirstListener;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	private Context mContext;

	public MyPageAdapter() {
		super();
	}

	public MyPageAdapter(Context context, List<JSONObject> list) {
		this.mContext = context;
		setmCoverList(list);
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.framework_img_loading_430_330)
				.showImageForEmptyUri(R.drawable.framework_img_loading_430_330)
				.showImageOnFail(R.drawable.framework_img_loading_430_330)
				.cacheInMemory().cacheOnDisc().build();
	}

	public boolean isViewFromObject(View view, Object obj) {
		// 判断object是否为View的标志
		return view == obj;
	}

	public int getCount() {

		// One cover gives a single fixed page, two or more give Integer.MAX_VALUE pages for
		// endless paging, and none gives 0.
		if (getmCoverList().size() == 1) {

			return 1;
		} else if (getmCoverList().size() > 0) {

			return Integer.MAX_VALUE;
		} else {

			return 0;
		}
	}

	public int getItemPosition(Object object) {
		// On notifyDataSetChanged every shown page is made again, so none keeps a replaced cover.
		return POSITION_NONE;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {

		View page = (View) object;
		// The removed page goes on the stack so the next instantiateItem can reuse it instead of
		// inflating a new one.
		mPageViews.push(page);
		container.removeView(page);
	}

	public Object instantiateItem(ViewGroup container, int position) {

		// The page position wraps onto the cover list: with 4 covers, position 1073741821 gives
		// index 1.
		int index = position % getmCoverList().size();

		View view = null;
		if (mPageViews.size() > 0) {
			view = mPageViews.pop();
		}

		if (view == null) {
			view = getPageView(container);
		}
		container.addView(view);

		view.setVisibility(View.VISIBLE);

		final JSONObject bean = getmCoverList().get(index);

		// Every page, new or reused, carries the ViewHolder that getPageView set as its tag.
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		String imageUrl;
		try {
			// A cover without ad_imgurl throws here and skips the image load, but the click
			// listener below is still set.
			imageUrl = bean.getString("ad_imgurl");
			imageLoader.displayImage(imageUrl, viewHolder.bgImageView, options,
					animateFirstListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		viewHolder.contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// optString yields an empty string for a missing key, so covers without a link
					// do nothing on tap.
					String ad_linkurl = bean.optString("ad_linkurl");
					if (!TextUtils.isEmpty(ad_linkurl)) {
						Engine.viewUrl(mContext, ad_linkurl, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The page view itself serves as the key object, matching the identity check in
		// isViewFromObject.
		return view;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Fades in every bitmap that finishes loading, over 1000 ms; a null bitmap is left as
			// it is displayed.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				FadeInBitmapDisplayer.animate(imageView, 1000);
			}
		}
	}

	class ViewHolder {

		ImageView bgImageView;
		View contentView;
	}

	private View getPageView(ViewGroup container) {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.module_shellh_cover_item, container, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.contentView = view;
		viewHolder.bgImageView = (ImageView) view
				.findViewById(R.id.bg_imageView);
		view.setTag(viewHolder);
		return view;
	}

	public List<JSONObject> getmCoverList() {
		return mCoverList;
	}

	public void setmCoverList(List<JSONObject> mCoverList) {
		this.mCoverList = mCoverList;
	}
}
