/*
 * Builds the settings menu as a two-line list and opens the page or action for the tapped entry.
 * loadItems rebuilds the shared items list on every onResume and on each refresh broadcast, which
 * registerUIReceiver turns into a what=1 message for handler. Each rebuild recomputes the
 * registration summary from the stored user id. onItemClick branches on each entry's own "id"
 * value, so reordering the addItem calls does not change what an entry opens.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evdazo.f3.android.corea.manager.CheckVersionTask;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.module.pushb.SettingUI;
import com.evdazo.f3.android.util.DialogUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.SmsUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置列表（应用软件界面的“设置”菜单）：消息设置、手机号注册、推荐给好友、意见反馈、检查更新、帮助、关于。
 * 手机号注册一项显示注册的号码；注册页发出 Constants.BROADCAST_REFRESH_SETTING_LIST 时列表随之刷新。
 */
public class SettingListUI extends UI implements AdapterView.OnItemClickListener {

	/** 消息设置 (pushb SettingUI) */
	private static final int ITEM_MESSAGE = 1;
	/** 手机号注册 (SettingRegisterUI) */
	private static final int ITEM_REGIST = 2;

	private ListView listView;
	/**
	 * The adapter holds this same list object, so loadItems clears and refills it in place before
	 * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.framework_setting_list);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("设置");
		listView = (ListView) findViewById(R.id.setting_list);
		adapter = new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
				new String[] { "title", "summary" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// handler is a field initialized when the object is constructed, so it is already non-null
		// here even though it is declared further down.
		registerUIReceiver(handler, new IntentFilter(Constants.BROADCAST_REFRESH_SETTING_LIST));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the registration summary after returning from
		// SettingRegisterUI.
		loadItems();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// registerUIReceiver always posts what=1, so each refresh broadcast rebuilds the list.
			if (msg.what == 1) {
				loadItems();
			}
		}
	};

	private void loadItems() {
		items.clear();
		addItem(ITEM_MESSAGE, "消息设置", "提醒方式与流量");
		String userId = new PreferencesManager(this).getUserId("");
		// The summary shows the stored id only when StringUtil.IsUserNumber accepts it; otherwise
		// the entry reads 未注册.
		addItem(ITEM_REGIST, "手机号注册",
				StringUtil.IsUserNumber(userId) ? "已注册：" + userId : "未注册");
		addItem(Constants.SETTING_ITEM_RECOMMEND, "推荐给好友", "");
		addItem(Constants.SETTING_ITEM_SUGGEST, "意见反馈", "");
		addItem(Constants.SETTING_ITEM_UPDATE, "检查更新", "");
		addItem(Constants.SETTING_ITEM_HELP, "帮助", "");
		addItem(Constants.SETTING_ITEM_ABOUT, "关于", "");
		adapter.notifyDataSetChanged();
	}

	private void addItem(int id, String title, String summary) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("id", id);
		item.put("title", title);
		item.put("summary", summary);
		items.add(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// position indexes items in the order loadItems added them; the stored "id" then picks the
		// branch, and an id matching no case does nothing.
		int id = (Integer) items.get(position).get("id");
		Intent intent = new Intent();
		switch (id) {
		case ITEM_MESSAGE:
			intent.setClass(this, SettingUI.class);
			startActivity(intent);
			break;
		case ITEM_REGIST:
			intent.setClass(this, SettingRegisterUI.class);
			intent.putExtra("isCancle", true);
			startActivity(intent);
			break;
		case Constants.SETTING_ITEM_RECOMMEND:
			SmsUtil.openSmsEdit(this, getString(R.string.setting_recommend_text, getString(R.string.app_name)));
			break;
		case Constants.SETTING_ITEM_SUGGEST:
			intent.setClass(this, SettingAdviceUI.class);
			startActivity(intent);
			break;
		case Constants.SETTING_ITEM_UPDATE:
			new CheckVersionTask(this, DialogUtils.getProgressDialog(this,
					getString(R.string.loadingdata), true)).execute("");
			break;
		case Constants.SETTING_ITEM_HELP:
			intent.setClass(this, SettingHelpUI.class);
			startActivity(intent);
			break;
		case Constants.SETTING_ITEM_ABOUT:
			intent.setClass(this, SettingAboutUI.class);
			intent.putExtra("aboutUrl", getString(R.string.setting_about));
			startActivity(intent);
			break;
		}
	}
}
