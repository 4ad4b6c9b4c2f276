/*
 * Plain mutable record of one cart line: its id, selected flag, product and property ids, quantity
 * and unit price, with a toString that prints every field.
 */
package com.evdazo.f3.android.module.ecb;

/**
 * 购物车里的一行：是否选中、数量与单价，提交订单时用。
 */
public class CardBean {

	private int id;
	private boolean select;
	private int productid;
	private int propertyid;
	private int count;
	/**
	 * Unit price as a double, so any total built from it carries binary floating-point rounding.
	 */
	private double price;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public int getPropertyid() {
		return propertyid;
	}

	public void setPropertyid(int propertyid) {
		this.propertyid = propertyid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public String toString() {
		return "CardBean [id=" + id + ", select=" + select + ", productid=" + productid + ", propertyid="
				+ propertyid + ", count=" + count + ", price=" + price + "]";
	}
}
