/*
 * Mutable record of one plaza share: who posted it, its text, its like state, its image URLs and
 * its link. Every field has a getter and a setter except index, which has only a getter.
 */
package com.galvoza.b2b2c2016.models;

import java.util.List;

/**
 * 广场上的一条分享
 */
public class PlazaInfo {
	private String shareId;
	private String goodsId;
	private String avatar;// 分享人头像
	private String username;
	private String time;
	private String title;
	private String des;
	private int count;// 热度（点赞数）
	/**
	 * Read through islike(), not through a getter with an is- or get- prefix.
	 */
	private boolean islike;// 当前用户是否已点赞
	/**
	 * setPro_url keeps the caller's list object itself, so later changes to that list show through
	 * getPro_url. The field stays null until it is set.
	 */
	private List<String> pro_url;// 分享的图片
	private String url;// 分享链接
	/**
	 * There is no setter here, so getIndex returns 1 unless the field is written some other way.
	 */
	private int index = 1;// 图片轮播显示到第几张，从第一张开始

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean islike() {
		return islike;
	}

	public void setIslike(boolean islike) {
		this.islike = islike;
	}

	public List<String> getPro_url() {
		return pro_url;
	}

	public void setPro_url(List<String> pro_url) {
		this.pro_url = pro_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIndex() {
		return index;
	}
}
