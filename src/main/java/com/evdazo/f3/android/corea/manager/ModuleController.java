/*
 * On the first call, builds a map from module id to TTModule by scanning the bundled f3_config XML
 * resource for module tags and reading their id and enter attributes. The map is then cached for
 * the life of the process. The method is synchronized so the parse runs only once.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.ec602935.android.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块配置：res/xml/f3_config.xml 中的 module 项，按模块 id 取入口。
 */
public class ModuleController {

	private static Map<Integer, TTModule> modules;

	public static synchronized Map<Integer, TTModule> getModule(Context context) {
		if (modules == null) {
			Map<Integer, TTModule> map = new HashMap<Integer, TTModule>();
			XmlResourceParser parser = context.getResources().getXml(R.xml.f3_config);
			try {
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && "module".equals(parser.getName())) {
						// A missing or non-numeric id throws and ends the scan, so only modules
						// read before it are kept. A repeated id keeps the last entry.
						int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
						map.put(id, new TTModule(id, parser.getAttributeValue(null, "enter")));
					}
				}
			} catch (Exception e) {
				LogManager.logEx(e);
			} finally {
				parser.close();
			}
			// The map is cached even if parsing stopped early, so the resource is not read again.
			modules = map;
		}
		return modules;
	}
}
