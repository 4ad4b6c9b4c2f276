/*
 * Reads the shell element of the f3_config XML resource once per process and serves its id, cover,
 * help flag, bottom tabs and home icons from static fields. Each public getter first calls load.
 * Load is synchronized and returns at once when tabbarList is already set, so the first caller of
 * any getter parses the file and later callers read the cached values. Each tab and item element
 * becomes a TTShellItem through readItem.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;

import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 壳配置：res/xml/f3_config.xml 中的 shell 项（壳 id、封面、帮助、底部 tab 与首页图标）。
 */
public class ShellController {

	private static String shellId;
	private static String coverId;
	private static boolean showHelp;
	private static List<TTShellItem> tabbarList;
	private static List<TTShellItem> itemList;

	private static synchronized void load(Context context) {
		// tabbarList is assigned last in load, even after a parse failure, so a non-null value
		// means loading is over and the file is never read again; a failed parse keeps whatever
		// tabs and items were read before it.
		if (tabbarList != null) {
			return;
		}
		List<TTShellItem> tabs = new ArrayList<TTShellItem>();
		List<TTShellItem> items = new ArrayList<TTShellItem>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.f3_config);
		try {
			// Visits every start tag in the document at any depth, so tab and item elements are
			// collected in document order wherever they sit.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("shell".equals(parser.getName())) {
					// A second shell element would overwrite these three values; a missing
					// showhelp attribute reads as false.
					shellId = parser.getAttributeValue(null, "id");
					coverId = parser.getAttributeValue(null, "cover");
					showHelp = parser.getAttributeBooleanValue(null, "showhelp", false);
				} else if ("tab".equals(parser.getName())) {
					tabs.add(readItem(parser));
				} else if ("item".equals(parser.getName())) {
					items.add(readItem(parser));
				}
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			parser.close();
		}
		itemList = items;
		tabbarList = tabs;
	}

	private static TTShellItem readItem(XmlResourceParser parser) {
		String url = parser.getAttributeValue(null, "url");
		// A relative url such as /page.html becomes ClientConfig.ModuleServer + "/page.html";
		// other urls stay as written, and a missing url becomes an empty string.
		if (url != null && url.startsWith("/")) {
			url = ClientConfig.ModuleServer + url;
		}
		// A missing textcolor falls back to Color.BLACK. A present value goes to Color.parseColor,
		// which throws on a string it cannot parse, and that exception ends the loop in load.
		// Missing plug and moduletype read as 0.
		String color = parser.getAttributeValue(null, "textcolor");
		return new TTShellItem(parser.getAttributeValue(null, "name"),
				parser.getAttributeIntValue(null, "plug", 0),
				parser.getAttributeIntValue(null, "moduletype", 0),
				url == null ? "" : url,
				color == null ? Color.BLACK : Color.parseColor(color));
	}

	public static String getShellIDByShellConfig(Context context) {
		load(context);
		return shellId;
	}

	public static String getCoverIDByShellConfig(Context context) {
		load(context);
		return coverId;
	}

	/** 配置要求显示帮助，且当前版本还没显示过 */
	public static boolean isShowHelpByShellConfig(Context context) {
		load(context);
		// Help shows when the config asks for it and the code stored under
		// SHELL_SHOWHELP_VERSIONCODE differs from the current version code; this method only reads
		// that key and never writes it.
		return showHelp && new PreferencesManager(context).getInt("SHELL_SHOWHELP_VERSIONCODE") != Engine.getVersionCode(context);
	}

	/** 底部 tab */
	public static List<TTShellItem> getShellTabbarList(Context context) {
		load(context);
		return tabbarList;
	}

	/** 首页图标 */
	public static List<TTShellItem> getShellItemList(Context context) {
		load(context);
		return itemList;
	}
}
