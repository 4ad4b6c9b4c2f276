/*
 * Shows a list of JSON cover entries as an image carousel that scrolls without end. With two or
 * more entries getCount reports Integer.MAX_VALUE, and instantiateItem maps each virtual position
 * back to an entry with a modulo. Pages removed in destroyItem go onto a stack, and
 * instantiateItem takes from that stack before it inflates a new layout. Each page loads its
 * "carouselurl" image through the shared ImageLoader with placeholder images and memory and disc
 * caching. Tapping a page opens the image viewer with the url list that is built whenever the
 * cover list is set.
 */
package com.evdazo.f3.android.module.ecb;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evdazo.f3.android.corea.ui.ScanImageUI;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopShowBannerAdapter extends PagerAdapter{

	private List<JSONObject> mCoverList;
	/**
	 * Detached page views kept for reuse, so only as many layouts are inflated as the pager holds
	 * at once.
	 */
	private Stack<View> mPageViews = new Stack<View>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private Context mContext;
	private ArrayList<String> urlList;
	
	public ShopShowBannerAdapter(){}
	
	/**
	 * urlList must exist before setmCoverList, because setmCoverList calls initUrlList, which
	 * clears and refills it.
	 */
	public ShopShowBannerAdapter(Context context,List<JSONObject> mCoverList){
		this.mContext = context;
		urlList = new ArrayList<String>();
		setmCoverList(mCoverList);
		animateFirstListener = new AnimateFirstDisplayListener();
        options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.module_ecb_home_default_img1)
		.showImageForEmptyUri(R.drawable.module_ecb_home_default_img1)
		.showImageOnFail(R.drawable.module_ecb_home_default_img1)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
    
	}
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == obj;
	}
	
	private void initUrlList(){
		LogUtil.d("initUrlList");
		urlList.clear();
		if(urlList.size()==0){
			// optString does not throw on a missing key, so every cover adds one entry and urlList
			// indexes line up with mCoverList.
			for(int i =0;i<mCoverList.size();i++){
				urlList.add(mCoverList.get(i).optString("carouselurl"));
			}
		}
	
	}

	@Override
	public int getCount() {
		// One cover stays a single static page; with more, e.g. 3 covers, virtual position 7 later
		// resolves to entry 7 % 3 = 1.
		if(getmCoverList().size()==1){
			return 1;
		}else if(getmCoverList().size()>0){
			return Integer.MAX_VALUE;
		}else{
			return 0;
		}
		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		// The view is pushed before it is detached so the next instantiateItem can pop and
		// reattach it.
		mPageViews.push(view);
		container.removeView(view);
	} 
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// getCount is 0 for an empty list, so the pager never calls this with a zero size.
		final int listPosition = position%getmCoverList().size();
		View view = mPageViews.size() > 0 ? mPageViews.pop() : null;
		if (view == null) {
			view = getPageView(container);
		}
		container.addView(view);
		view.setVisibility(View.VISIBLE);
		JSONObject data = getmCoverList().get(listPosition);
		ViewHolder holder = (ViewHolder) view.getTag();
		try {
			// getString throws on a missing key; the exception is caught and the page is still
			// returned without starting a load.
			imageLoader.displayImage(data.getString("carouselurl"), holder.bgImageView,options,animateFirstListener);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The listener is set again on every bind because recycled views keep the old one; every
		// page opens the viewer with the full url list.
		holder.contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanImageUI.goScanImage(mContext, urlList);
			}
		});
		
		return view;
	}
	
	class ViewHolder {
		View contentView;
		ImageView bgImageView;
	}
	

	private View getPageView(ViewGroup parent) {
		// The parent supplies layout params, but the view is not attached here because
		// instantiateItem adds it itself.
		View view = LayoutInflater.from(mContext).inflate(R.layout.module_ecb_shopcover_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.contentView = view;
		holder.bgImageView = (ImageView) view.findViewById(R.id.bg_imageView);
		view.setTag(holder);
		return view;
	}

	public List<JSONObject> getmCoverList() {
		return mCoverList;
	}

	public void setmCoverList(List<JSONObject> mCoverList) {
		LogUtil.d("mCoverList--->"+mCoverList);
		this.mCoverList = mCoverList;
		initUrlList();
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Fades in for 1000 ms only when a bitmap was actually obtained.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                FadeInBitmapDisplayer.animate(imageView, 1000);
            }
        }
    }
}
