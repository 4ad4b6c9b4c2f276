/*
 * Shows the product category screen. It first lists the first-level categories already in the
 * module's local table. A worker thread then refreshes the categories and fetches the carousel,
 * and both are redrawn back on the UI thread. A tap on a first-level row arrives through the
 * adapter's CallBack as a category id, and toggleSecondCategory fills that row's tagged container
 * with second-level names. openCategoryID is the state kept between taps, where "" means no row is
 * open.
 */
package com.evdazo.f3.android.module.eca;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.videob.CallBack;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品分类：extra "module_type"（UI 读入 moduleType）。上方为轮播图（点开为 EcaDetailUI），下方为一级分类；
 * 点一个一级分类展开或收起它的二级分类。先显示本地表里的分类，再从服务器更新。
 */
public class EcaCategoryUI extends UI {

	private Gallery gallery;
	private ListView lvCategory;
	private TextView tvNoContent;
	private EcaCategoryAdapter categoryAdapter;
	private EcaCategoryCarouselAdapter carouselAdapter;
	/** 当前展开的一级分类 */
	private String openCategoryID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_eca_category);
		super.onCreate(savedInstanceState);
		// Only when no "title" extra is given is the default title set here.
		if (getIntent().getStringExtra("title") == null) {
			tbSetBarTitleText("商品分类");
		}
		gallery = (Gallery) findViewById(R.id.gallery_eca_carousel);
		lvCategory = (ListView) findViewById(R.id.lv_eca_category);
		tvNoContent = (TextView) findViewById(R.id.tv_no_content);

		int width = screenWidth;
		// The carousel keeps a 640:212 shape at full screen width; e.g. width 720 gives 720 * 212
		// / 640 = 238 after integer division.
		int height = screenWidth * 212 / 640;
		gallery.getLayoutParams().height = height;
		carouselAdapter = new EcaCategoryCarouselAdapter(this, width, height, moduleType);
		gallery.setVisibility(View.GONE);

		categoryAdapter = new EcaCategoryAdapter(this, new CallBack() {
			@Override
			public void doCallBack(Object data) {
				toggleSecondCategory((String) data);
			}
		});
		lvCategory.setAdapter(categoryAdapter);

		// The table is created before showCategory so the first local read has a table to query.
		EcaCategoryManager.createCategoryTable(this, "" + moduleType);
		showCategory();
		loadFromServer();
	}

	/** 一级分类（来自本地表） */
	private void showCategory() {
		List<EcaCategoryBean> list = EcaCategoryManager.getFirstCategoryList(this, "" + moduleType);
		categoryAdapter.setCategoryList(list);
		categoryAdapter.notifyDataSetChanged();
		tvNoContent.setVisibility(list == null || list.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void showCarousel(List<EcaCarouselBean> list) {
		if (list.size() == 0) {
			gallery.setVisibility(View.GONE);
			return;
		}
		carouselAdapter.setCarouselList(list);
		gallery.setAdapter(carouselAdapter);
		// 从中间开始，左右都能滑；起点是条数的整倍数，所以先显示第一张
		int start = Integer.MAX_VALUE / 2;
		// E.g. with 4 entries: start is 1073741823, 1073741823 % 4 = 3, so the selection is
		// 1073741820, a multiple of 4.
		gallery.setSelection(start - start % list.size());
		gallery.setVisibility(View.VISIBLE);
	}

	private void loadFromServer() {
		showLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject para = new JSONObject();
				try {
					para.put("ECID", "602935");
				} catch (Exception e) {
				}
				// Both requests run one after the other on this worker thread; views are touched
				// only inside runOnUiThread.
				EcaCategoryManager.getCategoryFromServer(EcaCategoryUI.this, para, moduleType);
				final List<EcaCarouselBean> carousels = getCarouselFromServer(para);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						// showCategory re-reads the local table here, after getCategoryFromServer
						// has run.
						showCategory();
						showCarousel(carousels);
					}
				});
			}
		}).start();
	}

	/** 轮播图：{"Result":true,"Info":[{"CarouselUrl","ProductID"}]} */
	private List<EcaCarouselBean> getCarouselFromServer(JSONObject para) {
		List<EcaCarouselBean> list = new ArrayList<EcaCarouselBean>();
		try {
			JSONObject jo = new Response().execute(Constants.GET_ECA_Carousel_PATH + "?ModuleType=" + moduleType, para);
			// A reply without Result or Info, or an entry that is not an object, throws into the
			// catch below; entries added before the failure stay in the list.
			if (jo != null && jo.getBoolean("Result")) {
				JSONArray info = jo.getJSONArray("Info");
				for (int i = 0; i < info.length(); i++) {
					JSONObject o = info.getJSONObject(i);
					list.add(new EcaCarouselBean(o.optString("CarouselUrl"), o.optString("ProductID")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 展开或收起一级分类下的二级分类 */
	private void toggleSecondCategory(String categoryID) {
		// Any open row is closed first, so this method leaves at most one row marked open.
		if (!openCategoryID.equals("")) {
			setOpen(openCategoryID, false);
		}
		// Tapping the open row again only closes it. E.g. with "5" open, tapping "5" hides row 5
		// and resets openCategoryID to "". Tapping "7" instead hides row 5, then fills and shows
		// row 7.
		if (openCategoryID.equals(categoryID)) {
			openCategoryID = "";
			return;
		}
		openCategoryID = categoryID;
		ViewGroup secondView = (ViewGroup) lvCategory.findViewWithTag("eca_category_secondview_" + categoryID);
		// The container is found by its tag only while the row's view exists in the list; if it is
		// not found, the id is still recorded as open but nothing is shown.
		if (secondView == null) {
			return;
		}
		// Children are rebuilt on every open, so the container is cleared first to avoid
		// duplicates.
		secondView.removeAllViews();
		List<EcaCategoryBean> seconds = null;
		try {
			seconds = EcaCategoryManager.getSecondCategoryList(this, "" + moduleType, Integer.parseInt(categoryID));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (seconds == null || seconds.size() == 0) {
			showToast("该分类下暂无子分类");
		} else {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (EcaCategoryBean bean : seconds) {
				TextView tv = (TextView) inflater.inflate(R.layout.module_eca_category_second_item, secondView, false);
				tv.setText(bean.getCategoryName());
				secondView.addView(tv);
			}
		}
		setOpen(categoryID, true);
	}

	private void setOpen(String categoryID, boolean open) {
		View secondView = lvCategory.findViewWithTag("eca_category_secondview_" + categoryID);
		if (secondView != null) {
			secondView.setVisibility(open ? View.VISIBLE : View.GONE);
		}
		View selectIcon = lvCategory.findViewWithTag("eca_category_selecticon_" + categoryID);
		if (selectIcon != null) {
			selectIcon.setSelected(open);
		}
	}
}
