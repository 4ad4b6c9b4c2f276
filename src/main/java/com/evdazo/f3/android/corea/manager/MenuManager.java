package com.evdazo.f3.android.corea.manager;

import android.view.Menu;

/**
 * 选项菜单：按菜单项 ID 加入统一的标题与图标。页面在 onCreateOptionsMenu 中加入，在 onMenuItemSelected
 * 中按同一 ID 处理 (例如 TTViewUI: 5 删除、7 分享；CompanyAppUI: 10 设置)。
 */
public class MenuManager {

	/** 退出 */
	public static final int MENU_EXIT = 3;
	/** 删除 */
	public static final int MENU_DELETE = 5;
	/** 新消息 */
	public static final int MENU_NEW_MESSAGE = 6;
	/** 分享 */
	public static final int MENU_SHARE = 7;
	/** 设置 */
	public static final int MENU_SETTING = 10;

	/**
	 * 加入一个菜单项，其 itemId 即所给的 ID，菜单按 ID 排序。未知的 ID 不加入。
	 */
	public static void addMenuItem(Menu menu, int itemId) {
		String title;
		int icon;
		switch (itemId) {
		case MENU_EXIT:
			title = "退出";
			icon = android.R.drawable.ic_menu_close_clear_cancel;
			break;
		case MENU_DELETE:
			title = "删除";
			icon = android.R.drawable.ic_menu_delete;
			break;
		case MENU_NEW_MESSAGE:
			title = "新消息";
			icon = android.R.drawable.ic_menu_add;
			break;
		case MENU_SHARE:
			title = "分享";
			icon = android.R.drawable.ic_menu_share;
			break;
		case MENU_SETTING:
			title = "设置";
			icon = android.R.drawable.ic_menu_preferences;
			break;
		default:
			return;
		}
		// The ID is also the order, so items sort as exit 3, delete 5, new message 6, share 7,
		// settings 10, in whatever order they are added.
		menu.add(Menu.NONE, itemId, itemId, title).setIcon(icon);
	}
}
