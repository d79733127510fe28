/*
 * Mutable, serializable record of one promotion-circle member, set and read only through its
 * getters and setters, with no logic of its own.
 */
package com.galvoza.b2b2c2016.models;

import java.io.Serializable;

/**
 * 推广圈里的一个成员
 */
public class CircleUser implements Serializable {
	/**
	 * Every field is a primitive or a String, which keeps the class serializable as declared.
	 */
	private int userid;
	private String username;
	private String userphone;
	private int consumption;// 消费额
	private int ownernum;// 下层人数

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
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

	public int getConsumption() {
		return consumption;
	}

	public void setConsumption(int consumption) {
		this.consumption = consumption;
	}

	public int getOwnernum() {
		return ownernum;
	}

	public void setOwnernum(int ownernum) {
		this.ownernum = ownernum;
	}
}
