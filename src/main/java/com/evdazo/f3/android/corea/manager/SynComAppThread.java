package com.evdazo.f3.android.corea.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 同步企业应用：向模块服务器 (Constants.INTERFACE_ASYNC_COMAPP) 取本企业的应用列表，与本地保存的
 * 列表不同时替换本地列表并发出 Constants.BROADCAST_REFRESH_COMPANYAPP_LIST 广播。
 * <p>
 * Runs on the caller's thread (CompanyAppUI calls it from an AsyncTask). The reply is the XML
 * Response with one &lt;ComApp&gt; per app: AppID, AppName, IconKey, Url, NativeType, ModuleID,
 * InterfaceUrl, ModuleType, Version, Order. The server's list is the whole list, so an app it no
 * longer sends is removed.
 */
public class SynComAppThread {

	private Context context;
	private PreferencesManager preferenceManager;

	public SynComAppThread(Context context) {
		this.context = context;
		this.preferenceManager = new PreferencesManager(context);
	}

	/**
	 * @return true when the server's list differs from the stored one and has replaced it; false
	 *         when nothing changed or the server could not be asked
	 */
	public boolean getApp() {
		// Filled from inside parseXML during execute; it is final so the anonymous Response can
		// add to it.
		final List<TTCompanyApp> serverApps = new ArrayList<TTCompanyApp>();
		Response response = new Response() {
			@Override
			public Response parseXML(Document document) {
				Response parsed = new Response();
				// Apps are read only when getDefaultNode returns true; otherwise the list stays
				// empty.
				if (getDefaultNode(document, parsed)) {
					NodeList appNodes = document.getElementsByTagName("ComApp");
					for (int i = 0; i < appNodes.getLength(); i++) {
						TTCompanyApp app = parseApp(appNodes.item(i));
						// A ComApp element with no children is skipped.
						if (app != null) {
							serverApps.add(app);
						}
					}
				}
				return parsed;
			}
		};
		ContentValues values = new ContentValues();
		values.put("LoginMsisdn", preferenceManager.getUserId(""));
		values.put("ECID", "602935");
		values.put("MD5Verify", "602935");
		// A network or parse exception counts as "could not be asked": the local list is left as
		// it is.
		try {
			response = response.execute(Constants.getModuleInterfaceServer(context)
					+ Constants.INTERFACE_ASYNC_COMAPP, values);
		} catch (Exception e) {
			LogManager.logEx(e);
			return false;
		}
		// A failed result also leaves the local list untouched.
		if (response == null || !response.isResult()) {
			return false;
		}
		// A successful answer with no apps still differs from a non-empty local list, so the local
		// list is emptied.
		List<TTCompanyApp> localApps = TTCompanyAppMananger.getComAppList(context, null);
		if (same(localApps, serverApps)) {
			return false;
		}
		if (!TTCompanyAppMananger.saveComAppList(context, serverApps)) {
			return false;
		}
		// The broadcast goes out only after the new list is stored, so receivers read the new one.
		context.sendBroadcast(new Intent(Constants.BROADCAST_REFRESH_COMPANYAPP_LIST));
		return true;
	}

	/** 一个 ComApp 节点；没有子节点时为 null */
	private TTCompanyApp parseApp(Node appNode) {
		NodeList children = appNode.getChildNodes();
		if (children == null || children.getLength() == 0) {
			return null;
		}
		TTCompanyApp app = new TTCompanyApp();
		for (int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);
			String name = child.getNodeName();
			// Whitespace text nodes match no tag name and are ignored. Tags are matched
			// case-insensitively. A missing tag keeps the field's default ("" or 0), and numbers
			// fall back to 0.
			String value = child.getTextContent() == null ? "" : child.getTextContent().trim();
			if ("AppID".equalsIgnoreCase(name)) {
				app.setId(StringUtil.convertToInt(value, 0));
			} else if ("AppName".equalsIgnoreCase(name)) {
				app.setAppName(value);
			} else if ("IconKey".equalsIgnoreCase(name)) {
				app.setIconKey(value);
			} else if ("Url".equalsIgnoreCase(name)) {
				app.setUrl(value);
			} else if ("NativeType".equalsIgnoreCase(name)) {
				app.setNativeType(value);
			} else if ("ModuleID".equalsIgnoreCase(name)) {
				app.setModuleId(StringUtil.convertToInt(value, 0));
			} else if ("InterfaceUrl".equalsIgnoreCase(name)) {
				app.setInterfaceUrl(value);
			} else if ("ModuleType".equalsIgnoreCase(name)) {
				app.setModuleType(value);
			} else if ("Version".equalsIgnoreCase(name)) {
				app.setVersion(StringUtil.convertToInt(value, 0));
			} else if ("Order".equalsIgnoreCase(name)) {
				app.setOrder(StringUtil.convertToInt(value, 0));
			}
		}
		return app;
	}

	/** 两个列表的应用相同 (顺序不计，本地列表按 Order 排序) */
	private static boolean same(List<TTCompanyApp> localApps, List<TTCompanyApp> serverApps) {
		// Each local app can match only one server app, so duplicates count. For example, server
		// [A, A] against local [A, B] has the same size, but the second A finds no match.
		if (localApps.size() != serverApps.size()) {
			return false;
		}
		// A copy, so removing matched apps leaves the caller's list unchanged.
		List<TTCompanyApp> rest = new ArrayList<TTCompanyApp>(localApps);
		for (TTCompanyApp app : serverApps) {
			TTCompanyApp match = null;
			for (TTCompanyApp local : rest) {
				if (local.sameAs(app)) {
					match = local;
					break;
				}
			}
			if (match == null) {
				return false;
			}
			rest.remove(match);
		}
		return true;
	}
}
