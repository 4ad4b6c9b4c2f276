/*
 * Screen that shows company apps in a grid. It first fills the grid from TTCompanyAppMananger's
 * stored list, then syncs in the background with SynComAppThread. A successful sync posts message
 * 1, which reloads the list and sets a fresh adapter, while message 0 only hides the loading
 * indicator. The same handler is passed to registerUIReceiver with the refresh-company-app-list
 * filter.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.MenuManager;
import com.evdazo.f3.android.corea.manager.SynComAppThread;
import com.evdazo.f3.android.corea.manager.TTCompanyApp;
import com.evdazo.f3.android.corea.manager.TTCompanyAppMananger;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用软件界面
 */
public class CompanyAppUI extends UI {

	GridView mGrid;

	private List<TTCompanyApp> itemList = null;
	
	CommpanyAppAdapter appAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.framework_companyapp_icon);
		super.onCreate(savedInstanceState);
		mGrid = (GridView)findViewById(R.id.gv_companyapp_icons);
		itemList = new ArrayList<TTCompanyApp>();
		appAdapter = new CommpanyAppAdapter(this, itemList, screenWidth, screenHeight);
		// Loads the stored apps before the sync, so the grid has content while the sync runs.
		setItemList();
		appAdapter.notifyDataSetChanged();
		mGrid.setAdapter(appAdapter);
		new GetAppTask().execute("");
		
		IntentFilter filter = new IntentFilter(Constants.BROADCAST_REFRESH_COMPANYAPP_LIST);
		this.registerUIReceiver(handler, filter);
	}
	
	private void setItemList() {
		itemList = TTCompanyAppMananger.getComAppList(this, itemList);
	}
	
	class GetAppTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {

			try {
				SynComAppThread thread = new SynComAppThread(
						getApplicationContext());
				// Results go through the handler so the grid changes on the main thread; if getApp
				// throws, no message is sent and loading is never hidden.
				if (thread.getApp()) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				LogManager.logEx(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// setItemList may return a different list object than the current adapter holds,
				// so a new adapter is set instead of notifying the old one; any other message only
				// hides loading.
				setItemList();
				appAdapter =  new CommpanyAppAdapter(getApplicationContext(), itemList, screenWidth, screenHeight);
				mGrid.setAdapter(appAdapter);
				break;
			}
			hideLoading();
		}
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds settings and exit items; only settings is handled below, and exit and all other
		// items go to the superclass.
		MenuManager.addMenuItem(menu, MenuManager.MENU_SETTING);
		MenuManager.addMenuItem(menu, MenuManager.MENU_EXIT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {// 响应每个菜单项(MenuItem)的onClick事件
		switch (item.getItemId()) {
		case MenuManager.MENU_SETTING:
			Intent intent = new Intent();
			intent.setClass(this, SettingListUI.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
