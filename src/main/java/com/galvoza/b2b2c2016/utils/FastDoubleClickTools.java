/*
 * One global gate shared by all callers, which accepts a click only if 500 ms have passed since
 * the last accepted one.
 */
package com.galvoza.b2b2c2016.utils;

import android.os.SystemClock;

/**
 * 防止连续点击：调用处只在返回 true 时执行
 */
public class FastDoubleClickTools {
	private static final long INTERVAL = 500;
	// 初值让第一次点击总能通过
	private static long lastClickTime = -INTERVAL;

	/**
	 * @return true 距上一次被接受的点击已超过 500 毫秒，本次点击有效；false 连续点击，忽略
	 */
	public static synchronized boolean isClickAllowed() {
		long time = SystemClock.elapsedRealtime();
		// Example: after a click accepted at 1000 ms, a click at 1300 is refused and one at 1500
		// is accepted; refused clicks do not move the mark.
		if (time - lastClickTime < INTERVAL) {
			return false;
		}
		lastClickTime = time;
		return true;
	}
}
