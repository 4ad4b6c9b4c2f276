/*
 * Serializable delivery address holding an id, recipient name, phone and address. Instances are
 * built from the server's address list by parseJsonDate and passed between screens as an intent
 * extra.
 */
package com.evdazo.f3.android.module.ecb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址：收货人、手机号码与地址；id 为 0 表示还没有保存到服务器的新地址。
 */
public class EcbReceiveGoodsAddressBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only parseJsonDate sets these fields; beans from the no-arg constructor keep id 0 and empty
	 * strings because there are no setters.
	 */
	private int id;
	private String name = "";
	private String telNum = "";
	private String address = "";

	public EcbReceiveGoodsAddressBean() {
	}

	/**
	 * 解析地址列表：{"result":true,"info":[{"addressid","username","mobile","address"}...]}，默认地址在前。
	 * result 不为 true 时返回 null。
	 */
	public static List<EcbReceiveGoodsAddressBean> parseJsonDate(JSONObject json) throws JSONException {
		// A null return means the server did not report success; this differs from an empty list,
		// which comes back when "info" is missing or empty.
		if (json == null || !json.optBoolean("result", false)) {
			return null;
		}
		List<EcbReceiveGoodsAddressBean> list = new ArrayList<EcbReceiveGoodsAddressBean>();
		JSONArray info = json.optJSONArray("info");
		for (int i = 0; info != null && i < info.length(); i++) {
			// getJSONObject throws JSONException when an element is not an object, which aborts
			// the whole parse.
			JSONObject o = info.getJSONObject(i);
			EcbReceiveGoodsAddressBean bean = new EcbReceiveGoodsAddressBean();
			bean.id = o.optInt("addressid", 0);
			bean.name = o.optString("username", "");
			bean.telNum = o.optString("mobile", "");
			bean.address = o.optString("address", "");
			list.add(bean);
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTelNum() {
		return telNum;
	}

	public String getAddress() {
		return address;
	}
}
