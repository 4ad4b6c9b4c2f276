package com.evdazo.f3.android.corea.personalcentre;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * 用户中心接口: posts a request bean to ClientConfig.ModuleServer + "/" + relativePath (e.g.
 * "app/app_terminal_login!login.action"), as an application/x-www-form-urlencoded body (UTF-8)
 * with one field per property of the bean, named as its getter/setter (getECID gives ECID,
 * getMsisdn gives Msisdn); properties that are null are not sent. The answer is JSON
 * {code, notice, ...} that the handler's callers bind with fastjson (see BaseResponse).
 */
public class APIClient {

	/**
	 * One client shared by every user-centre call.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String relativePath, Object requestBean, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> e : fields(requestBean).entrySet()) {
			params.put(e.getKey(), e.getValue());
		}
		client.post(ClientConfig.ModuleServer + "/" + relativePath, params, handler);
	}

	/** The fields a bean is sent as, by name: each public getter's (or is-) property that is not null. */
	static Map<String, String> fields(Object bean) {
		// A TreeMap keeps the fields sorted by name, so the toString output of the In* beans is in
		// a stable order.
		Map<String, String> fields = new TreeMap<String, String>();
		if (bean == null) {
			return fields;
		}
		for (Method m : bean.getClass().getMethods()) {
			String name = m.getName();
			// For example, getECID gives ECID and isX gives X. A method named just "get" or "is"
			// is skipped by the length check, and getClass is skipped because Object declares it.
			int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
			if (prefix == 0 || name.length() == prefix || m.getParameterTypes().length != 0
					|| Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
				continue;
			}
			try {
				Object value = m.invoke(bean);
				if (value != null) {
					// Getters that return a primitive never return null, so those fields are
					// always sent, as 0 when never set.
					fields.put(name.substring(prefix), String.valueOf(value));
				}
			} catch (Exception e) {
				// a getter that fails is not sent
			}
		}
		return fields;
	}
}
