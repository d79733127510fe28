/*
 * Serializable record of a product offered for sharing, with its id, name, image, price, coupon
 * and time. All of them are strings, handled only through getters and setters.
 */
package com.galvoza.b2b2c2016.models;

import java.io.Serializable;

/**
 * 可分享的商品（乐分享）
 */
public class PlazaProductInfo implements Serializable {
	private String goodsId;
	private String productName;
	private String productImg;
	/**
	 * Price and coupon are kept as strings, so their number format is whatever the setter was
	 * given; nothing here parses them.
	 */
	private String productcount;// 价格
	private String productQuan;// 券
	private String time;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductImg() {
		return productImg;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public String getProductcount() {
		return productcount;
	}

	public void setProductcount(String productcount) {
		this.productcount = productcount;
	}

	public String getProductQuan() {
		return productQuan;
	}

	public void setProductQuan(String productQuan) {
		this.productQuan = productQuan;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
