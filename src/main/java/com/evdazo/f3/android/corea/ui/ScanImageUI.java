/*
 * Takes an ArrayList of image URLs through goScanImage and shows them in a ViewPager backed by
 * ScanImageAdapter with a circle page indicator. onCreate reads the list and finds the views
 * before loadData, which needs both. Without a list no adapter is set and the layout background
 * shows the default image.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evdazo.f3.android.util.udview.CirclePageIndicator;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看多张图片界面：有左右滑动功能
 * 传入：url_extra 多张图片url的展示列表数据，是ArrayList<String>集合
 */
public class ScanImageUI extends UI {

	private ViewPager mViewPager;
	private CirclePageIndicator pageIndicator;
	private ImageView ivBannerBg;
	private ScanImageAdapter pageAdapter;
	private List<String> urlList;
	private View layoutView;

	/**
	 * Key shared by goScanImage, which writes the list, and initUrlList, which reads it.
	 */
	private static final String URL_EXTRA = "url_extra";
	int currentIndex = 0;

	public static void goScanImage(Context context,ArrayList<String> urlList) {
		Intent intent = new Intent(context, ScanImageUI.class);
		intent.putStringArrayListExtra(URL_EXTRA, urlList);
		context.startActivity(intent);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.framework_scanimage);
		super.onCreate(savedInstanceState);
		initUrlList();
		initViews();
		loadData();
	}

	private void loadData() {
		if (urlList != null) {
			layoutView.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
			pageAdapter = new ScanImageAdapter(this,urlList);
			mViewPager.setAdapter(pageAdapter);
			pageIndicator.setViewPager(mViewPager);
			// With zero or one URL there is nothing to page through, so the indicator and its
			// banner background are hidden.
			if (urlList.size() <= 1) {
				ivBannerBg.setVisibility(View.GONE);
				pageIndicator.setVisibility(View.GONE);
			}else{
				ivBannerBg.setVisibility(View.VISIBLE);
				pageIndicator.setVisibility(View.VISIBLE);
			}
			// For several URLs the adapter reports Integer.MAX_VALUE pages, so the indicator is
			// given the real URL count instead, e.g. 3 dots for 3 URLs.
			pageIndicator.setItemCount(urlList.size());
			if (mViewPager.getCurrentItem() == 0) {
			}
		}else {
			layoutView.setBackgroundDrawable(getResources().getDrawable(R.drawable.framework_scanimage_default_img));
		}
	}

	private void initUrlList() {
		Intent intent = getIntent();
		urlList = intent.getStringArrayListExtra(URL_EXTRA);
	}
	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		ivBannerBg = (ImageView) findViewById(R.id.iv_banner_bg);
		layoutView = findViewById(R.id.layout);
	}
}
