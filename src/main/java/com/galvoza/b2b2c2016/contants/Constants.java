/*
 * Exposes app-wide static strings: keys for the platforms and push service named in the comments,
 * plus several empty settings. The fields are public and non-final, so any code can reassign them
 * at run time.
 */
package com.galvoza.b2b2c2016.contants;

public class Constants {

	// 微信开放平台应用id
	public static String WECHAT_API_KEY = "WECHAT_APP_ID_PLACEHOLDER";

	// 百度推送
	public static String BAIDU_PUSH_API_KEY = "";

	// 腾讯QQ互联appkey
	public static String QQ_API_KEY = "QQ_APP_ID_PLACEHOLDER";

	// 新浪微博开放平台appkey和回调地址
	public static String WEIBO_API_KEY = "WEIBO_APP_KEY_PLACEHOLDER";
	public static String REDIRECT_URL = "";

	public static String SCOPE = "";

	public static String phone_reg = "";

	public static String UPPAY_NORMAL = "";

	public static String UPPAY_TEST = "";
}
