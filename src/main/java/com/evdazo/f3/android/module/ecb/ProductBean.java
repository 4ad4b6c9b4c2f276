/*
 * Read-only order item parsed from a JSON object. Name, price and count are required, so the
 * constructor throws JSONException when any of them is missing; jifenflag defaults to false.
 */
package com.evdazo.f3.android.module.ecb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单里的一件商品：名称、单价、数量，及是否积分换购。
 */
public class ProductBean {

	private String productname;
	private double price;
	private int count;
	private boolean jifenflag;

	public ProductBean(JSONObject json) throws JSONException {
		productname = json.getString("productname");
		price = json.getDouble("price");
		count = json.getInt("count");
		jifenflag = json.optBoolean("jifenflag", false);
	}

	public String getProductname() {
		return productname;
	}

	public double getPrice() {
		return price;
	}

	public int getCount() {
		return count;
	}

	public boolean isJifenflag() {
		return jifenflag;
	}
}
