/*
 * Static helpers. getAddress builds the server base from a string resource. IDCardValidate checks
 * an ID number step by step and returns the first error text it finds, or an empty string.
 */
package com.galvoza.b2b2c2016.utils;

import android.content.Context;

import com.galvoza.b2b2c2016.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

	/**
	 * 服务器地址，取自 R.string.http_url，不带结尾的 "/"（调用处自己拼 "/app/…"）
	 */
	public static String getAddress(Context context) {
		String url = context.getString(R.string.http_url);
		// Removes any number of trailing slashes, so a value ending in "//" loses both.
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * 校验身份证号码（15位或18位）
	 * 
	 * @return 有效时返回 ""，否则返回错误信息
	 */
	public static String IDCardValidate(String IDStr) {
		int[] wi = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		String codes = "10X98765432";
		// Each code is fenced by commas so that indexOf below matches whole two-digit codes only.
		String provinces = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";
		if (IDStr.length() != 15 && IDStr.length() != 18) {
			return "身份证号码长度应该为15位或18位。";
		}
		// 18位取前17位，15位补上年份前的"19"
		String ai = IDStr.length() == 18 ? IDStr.substring(0, 17)
				: IDStr.substring(0, 6) + "19" + IDStr.substring(6, 15);
		if (!ai.matches("[0-9]+")) {
			return "身份证15位号码都应为数字 ; 18位号码除最后一位外，都应为数字。";
		}
		String birthday = ai.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		Date date;
		try {
			date = format.parse(birthday);
		} catch (ParseException e) {
			return "身份证生日无效。";
		}
		// Strict parsing plus the reformat comparison refuses dates such as month 13.
		if (!format.format(date).equals(birthday) || date.after(new Date())
				|| Integer.parseInt(birthday.substring(0, 4)) < 1900) {
			return "身份证生日无效。";
		}
		if (provinces.indexOf("," + ai.substring(0, 2) + ",") < 0) {
			return "身份证地区编码错误。";
		}
		if (IDStr.length() == 18) {
			int sum = 0;
			// Each of the 17 digits is multiplied by its weight, and the sum mod 11 indexes codes
			// for the expected last character. A lower-case x is accepted, and 15-digit numbers
			// skip this check.
			for (int i = 0; i < 17; i++) {
				sum += (ai.charAt(i) - '0') * wi[i];
			}
			if (Character.toUpperCase(IDStr.charAt(17)) != codes.charAt(sum % 11)) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
