/*
 * Pages through a list of image URLs, loading each into a TouchImageView through Universal Image
 * Loader with memory and disk caching, a default placeholder and a one-second fade-in. With more
 * than one URL the page count is Integer.MAX_VALUE and positions wrap by modulo, so scrolling
 * appears endless. Destroyed page views are pushed onto a stack and popped for reuse, and each
 * carries the ViewHolder tag set when it was inflated.
 */
package com.evdazo.f3.android.corea.ui;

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
import com.evdazo.f3.android.util.udview.TouchImageView;
import com.evdazo.f3.ec602935.android.R;

import java.util.List;
import java.util.Stack;

public class ScanImageAdapter extends PagerAdapter {

    private List<String> urlList;
    /**
     * Every view pushed here was inflated by getPageView, so its tag is a ViewHolder that
     * instantiateItem can cast.
     */
    private Stack<View> mPageViews = new Stack<View>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;
    private Context mContext;
    
    

    public ScanImageAdapter() {
    }
    public ScanImageAdapter(Context context, List<String> urlList) {
    	this.mContext = context;
		setmCoverList(urlList);
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.framework_scanimage_default_img)
				.showImageForEmptyUri(R.drawable.framework_scanimage_default_img)
				.showImageOnFail(R.drawable.framework_scanimage_default_img)
				.cacheInMemory().cacheOnDisc().build();
	}

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
    	// 多张图片时循环滚动，页数设为最大值
    	int count = getmCoverList().size();
        // Zero URLs give 0 pages, one gives 1, and two or more give Integer.MAX_VALUE so positions
        // can wrap.
        return count == 1 ? 1 : count > 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        View mPageView = (View) view;
        mPageViews.push(mPageView);
        container.removeView(mPageView);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //可循环滚动
        int index =  position % getmCoverList().size();

        View mPageView = null;

        if (mPageViews.size() > 0) {
            // get last selection to avoid create a new View
            mPageView = mPageViews.pop();
        }
        // if first loading, create a new view
        if (mPageView == null) {
            mPageView = getPageView(container);
        }

        // A recycled view was removed from the container in destroyItem, so it is added back here
        // and made visible.
        container.addView(mPageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPageView.setVisibility(View.VISIBLE);

        ViewHolder wrapper = (ViewHolder) mPageView.getTag();
        String url = getmCoverList().get(index);
        // displayImage replaces whatever a recycled view showed; the options show the default
        // drawable while loading, for an empty URI and on failure.
        imageLoader.displayImage(url, wrapper.bgImageView, options, animateFirstListener);
        return mPageView;
    }

    private View getPageView(ViewGroup container) {
        View pageView = LayoutInflater.from(mContext).inflate(R.layout.framework_scanimage_item, container, false);
        ViewHolder wrapper = new ViewHolder();
        wrapper.contentView = pageView;
        wrapper.bgImageView = (TouchImageView) pageView.findViewById(R.id.bg_imageView);
        pageView.setTag(wrapper);
        return pageView;
    }

    class ViewHolder {
    	View contentView;
        TouchImageView bgImageView;
        
    }

	public List<String> getmCoverList() {
		return urlList;
	}

	public void setmCoverList(List<String> coverList) {
		this.urlList = coverList;
	}
 private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Only a completed load with a bitmap fades in over 1000 ms.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				FadeInBitmapDisplayer.animate(imageView, 1000);
				
			}
		}
	}
}
