/*
 * Holds one carousel entry as two strings, the picture address and the product id, both fixed by
 * the constructor.
 */
package com.evdazo.f3.android.module.eca;

/**
 * 分类页轮播图的一项：图片地址与点开后显示的商品。
 */
public class EcaCarouselBean {

	private String carouselUrl;
	private String productID;

	public EcaCarouselBean(String carouselUrl, String productID) {
		this.carouselUrl = carouselUrl;
		this.productID = productID;
	}

	public String getCarouselUrl() {
		return carouselUrl;
	}

	public String getProductID() {
		return productID;
	}
}
