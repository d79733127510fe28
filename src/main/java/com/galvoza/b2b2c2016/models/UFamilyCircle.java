/*
 * Mutable record of one family-circle member, holding id, name, phone and avatar, all as strings.
 * Unlike CircleUser, it does not implement Serializable.
 */
package com.galvoza.b2b2c2016.models;

/**
 * 家人圈里的一个成员；也作为 EventBus 事件（家人圈有变化，重新加载）
 */
public class UFamilyCircle {
	/**
	 * The id is a String here, while CircleUser keeps its id as an int.
	 */
	private String userId;
	private String username;
	private String userphone;
	private String userface;// 头像地址

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}
}
