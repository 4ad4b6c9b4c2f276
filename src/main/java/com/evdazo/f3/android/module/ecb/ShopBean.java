/*
 * Read-only product parsed from one server JSON object: prices, labels, discount, points flag,
 * freight, phone, image URL and the chosen cart property. Only productid and productname are
 * required; every other field falls back to a default, so a missing optional key never throws.
 */
package com.evdazo.f3.android.module.ecb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品：商品详情、购物车与搜索结果里的一项，由服务器返回的 JSON 对象构造。
 */
public class ShopBean {

	private int productid;
	private String productname;
	/** 销售价 */
	private double salesprice;
	/** 原价及其标签（如“原价”） */
	private String primelabel;
	private double primeprice;
	/** 促销标签及折扣（如 8 即 8折） */
	private String saleslabel;
	private int discount;
	/** 是否可积分换购 */
	private boolean jifenflag;
	/** 运费（元），0 为包邮 */
	private int freight;
	/** 商家电话 */
	private String phone;
	/** 商品图片 */
	private String imgurl;
	/** 购物车里所选的属性 */
	private int propertyid;
	private String propertyname;

	/**
	 * productid 与 productname 必须有，其余缺省为空或 0。
	 */
	public ShopBean(JSONObject json) throws JSONException {
		// getInt and getString throw JSONException when the key is missing, so a product without
		// an id or name cannot be built.
		productid = json.getInt("productid");
		productname = json.getString("productname");
		salesprice = json.optDouble("salesprice", 0);
		// A missing label defaults to "原价", whereas saleslabel defaults to an empty string.
		primelabel = json.optString("primelabel", "原价");
		primeprice = json.optDouble("primeprice", 0);
		saleslabel = json.optString("saleslabel", "");
		discount = json.optInt("discount", 0);
		jifenflag = json.optBoolean("jifenflag", false);
		freight = json.optInt("freight", 0);
		phone = json.optString("phone", "");
		imgurl = json.optString("imgurl", "");
		propertyid = json.optInt("propertyid", 0);
		propertyname = json.optString("propertyname", "");
	}

	public int getProductid() {
		return productid;
	}

	public String getProductname() {
		return productname;
	}

	public double getSalesprice() {
		return salesprice;
	}

	public String getPrimelabel() {
		return primelabel;
	}

	public double getPrimeprice() {
		return primeprice;
	}

	public String getSaleslabel() {
		return saleslabel;
	}

	public int getDiscount() {
		return discount;
	}

	public boolean isJifenflag() {
		return jifenflag;
	}

	public int getFreight() {
		return freight;
	}

	public String getPhone() {
		return phone;
	}

	public String getImgurl() {
		return imgurl;
	}

	public int getPropertyid() {
		return propertyid;
	}

	public String getPropertyname() {
		return propertyname;
	}

	@Override
	public String toString() {
		// Prints most fields but leaves out primelabel, imgurl and propertyname.
		return "ShopBean [productid=" + productid + ", productname=" + productname + ", salesprice=" + salesprice
				+ ", primeprice=" + primeprice + ", saleslabel=" + saleslabel + ", discount=" + discount
				+ ", jifenflag=" + jifenflag + ", freight=" + freight + ", phone=" + phone + ", propertyid="
				+ propertyid + "]";
	}
}
