/*
 * Builds the shell home screen: a list of tile rows from ShellController, topped by a header
 * holding a cover carousel whose data comes from a POST to the module server. The cover list
 * jsonList is one object shared with MyPageAdapter, so setAdItemRun refills it in place and then
 * notifies the adapter. The handler is the hub on the UI thread: network results, the ten-second
 * carousel tick from threadAutoRun and tile clicks sent by HomePageListAdapter all pass through
 * it. onCreate must run initLayout before initHome, because the pager and indicator are looked up
 * inside the header view that initLayout inflates.
 */
package com.evdazo.f3.android.module.shellh;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.corea.manager.TTModule;
import com.evdazo.f3.android.corea.manager.TTShellItem;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.CirclePageIndicator;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页面
 */
public class HomePage extends UI {

	private static int pageSize = 6;

	private ViewPager mViewPager;

	private CirclePageIndicator mIndicator;

	MyPageAdapter imageAdapter;

	private ListView listView;

	private HomePageListAdapter listAdapter;

	private List<TTShellItem> shellItemList;

	private View headerView;

	private View layoutView;

	private PreferencesManager manager;

	// 模块标识
	public static String ECB_MODULETYPE;

	List<JSONObject> jsonList;

	private int pageIndex = 1;

	private View headView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.module_shellh_home);
		super.onCreate(savedInstanceState);

		// Stores the inherited moduleType as a string in a static field, so it is shared by every
		// instance and holds the value from the latest one created.
		ECB_MODULETYPE = "" + moduleType;

		manager = new PreferencesManager(this);

		initLayout();
		initHome();

		initPersonalCentreEntre(this);
	}

	private void initLayout() {

		// The same list object is handed to the list adapter below, which reads from it directly.
		shellItemList = ShellController.getShellItemList(getApplicationContext());

		headerView = LayoutInflater.from(this).inflate(R.layout.module_shellh_home_header, null);
		layoutView = headerView.findViewById(R.id.layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutView.getLayoutParams();
		// The header area is sized to the full screen width and half that in height, a 2:1 box; a
		// 720-pixel-wide screen gives 720 by 360.
		params.width = screenWidth;
		params.height = screenWidth / 2;
		layoutView.setLayoutParams(params);

		listView = (ListView) findViewById(R.id.lv_home);
		// The header is added before setAdapter; on older platform versions ListView rejects
		// addHeaderView once an adapter is set.
		listView.addHeaderView(headerView);
		listAdapter = new HomePageListAdapter(this, screenWidth);
		listAdapter.setShellList(shellItemList);
		listView.setAdapter(listAdapter);
	}

	/** 设置主页 */
	private void initHome() {

		getDefaultCoverImage();

		initViewPager();
		// 请求数据
		setAd();

		// The thread is started once here and is stopped only by the interrupt in onDestroy.
		threadAutoRun.start();
	}

	/** 获取默认封面大小 */
	private void getDefaultCoverImage() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 不加载bitmap到内存中
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.module_ecb_home_default_img, options);
	}

	private void initViewPager() {
		// 展示封面
		jsonList = new ArrayList<JSONObject>();

		mViewPager = (ViewPager) headerView.findViewById(R.id.viewPager);
		imageAdapter = new MyPageAdapter(this, jsonList);
		mViewPager.setAdapter(imageAdapter);
		mIndicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
	}

	private void loadData() {

	}

	protected void setDateToList(JSONObject data) {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		// Ends the carousel thread, which would otherwise page this screen's pager forever.
		threadAutoRun.interrupt();
		super.onDestroy();
	}

	/**
	 * Tile clicks from HomePageListAdapter and carousel ticks from threadAutoRun both go through
	 * whatever handler this returns, so replacing it with setHandler reroutes both.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Start page passed to the indicator once covers first load; see setAdItemRun.
	 */
	int currentIndex = 0;
	// 自动运行线程,每十秒换下轮播图
	Thread threadAutoRun = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				while (true) {
					// The sleep comes before each post, so the first advance happens ten seconds
					// after start; an interrupt during the sleep throws and ends the loop through
					// the catch.
					Thread.sleep(10000);
					// The scroll is posted to the handler because the pager may only be changed on
					// the UI thread.
					handler.post(scrollViewpagerRunnalbe);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	Runnable scrollViewpagerRunnalbe = new Runnable() {
		@Override
		public void run() {
			// The adapter reports a count above 1 only for two or more covers, and then the count
			// is Integer.MAX_VALUE, so stepping one page forward never runs off the end and cycles
			// through the covers.
			if (imageAdapter.getCount() > 1) {
				int currentPage = mViewPager.getCurrentItem() + 1;
				mViewPager.setCurrentItem(currentPage);
			}
		}
	};

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Every message code takes this branch; goHome in the list adapter sends messages
				// whose obj is the tapped TTShellItem.
				case 0:
				default:
					TTShellItem tab = (TTShellItem) msg.obj;

					int moduleId = tab.getPlugId();
					// The module is opened only when isLogin, given the module id and its entry
					// class name, returns true.
					if (HomePage.this.isLogin(HomePage.this, moduleId, ModuleController.getModule(getApplicationContext())
							.get(moduleId).getModuleEnter())) {
						if (ModuleController.getModule(HomePage.this).containsKey(moduleId)) {
							Intent intent = new Intent();
							intent.setClassName(HomePage.this, ModuleController.getModule(HomePage.this).get(moduleId)
									.getModuleEnter());
							intent.putExtra("title", tab.getTabbarName());
							intent.putExtra("module_type", tab.getModuleType());
							// The url extra is added only when the entry class name contains
							// WebViewUI, compared case-insensitively.
							if (ModuleController.getModule(HomePage.this).get(moduleId).getModuleEnter()
									.toLowerCase().contains("WebViewUI".toLowerCase())) {
								intent.putExtra("url", tab.getInterfaceUrl());
							}
							Engine.startSecondActivity(HomePage.this, intent);

						}
					}
					break;
				}

			} catch (Exception e) {
			}
		}
	};

	/** 轮播图请求数据 */
	private void setAd() {
		ContentValues values = new ContentValues();
		values.put("ecid", "602935");
		values.put("moduleid", manager.getModuleId("38"));
		// Fresh responses and cached ones both go to setAdItem; an empty cache passes null, which
		// falls back to the default cover background.
		ResponseJsonClient.post(ClientConfig.ModuleServer + "/shellh/GetShellHInfo", values, true,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						setAdItem(response);
						super.onSuccess(response);
					}

					@Override
					public void onStart() {
						showLoading();
						super.onStart();
					}

					@Override
					public void onFinish() {
						hideLoading();
						super.onFinish();
					}

					@Override
					public void onCache(String cache) {
						try {
							if (!StringUtil.isNullOrEmpty(cache)) {
								setAdItem(new JSONObject(cache));
							} else {
								setAdItem(null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onCache(cache);
					}
				});
	}

	/** adapter绑定轮播图数据 */
	private void setAdItem(final JSONObject json) {
		// The handler was created on the activity's thread, so posting to it queues the view
		// updates onto the UI thread whichever thread the callback ran on.
		handler.post(new Runnable() {
			@Override
			public void run() {
				setAdItemRun(json);

			}
		});
	}

	/** 轮播图内容设置 */
	private void setAdItemRun(final JSONObject json) {
		try {
			// A null response, or one without info, shows the default image as background and
			// leaves jsonList as it was.
			if (null != json && json.has("info")) {
				JSONArray listvalue = json.getJSONArray("info");
				Log.d("ii", "轮播图：" + json.toString());
				if (listvalue.length() > 0) {
					// The list is cleared and refilled in place rather than replaced, because
					// imageAdapter holds this same list object.
					jsonList.clear();
					for (int i = 0; i < listvalue.length(); i++) {
						JSONObject obj = listvalue.getJSONObject(i);
						jsonList.add(obj);
					}
					imageAdapter.notifyDataSetChanged();
					layoutView.setBackgroundColor(getResources().getColor(R.color.transparent));
				} else {
					layoutView.setBackgroundDrawable(getResources().getDrawable(R.drawable.module_ecb_home_default_img));
				}
			} else {
				layoutView.setBackgroundDrawable(getResources().getDrawable(R.drawable.module_ecb_home_default_img));
			}

			// 当轮播图只有一张时 滚动页标点处于隐藏状态
			if (jsonList.size() <= 1) {
				mIndicator.setVisibility(View.GONE);
			} else {
				mIndicator.setVisibility(View.VISIBLE);
			}
			mIndicator.setItemCount(jsonList.size());
			// Only while the pager is still at page 0, a start index near the middle of the
			// Integer.MAX_VALUE range is rounded down to a multiple of the cover count so it maps
			// to cover 0: with 4 covers, 1073741823 becomes 1073741820, and 1073741820 % 4 is 0.
			if (mViewPager.getCurrentItem() == 0) {
				currentIndex = Integer.MAX_VALUE / 2;
				currentIndex = currentIndex - (currentIndex % jsonList.size());
				mIndicator.setCurrentItem(currentIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
