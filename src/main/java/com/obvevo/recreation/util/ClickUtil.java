/*
 * Filters out repeated taps with one shared timestamp, so a tap anywhere blocks taps everywhere
 * for 500 ms.
 */
package com.obvevo.recreation.util;

/**
 * 防止连续点击
 */
public class ClickUtil {

	private static final long INTERVAL = 500;
	/**
	 * Starting at -INTERVAL means the very first call is never treated as a double click.
	 */
	private static long lastClickTime = -INTERVAL;

	/**
	 * 距上次有效点击不到500毫秒时返回true
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// Rejected clicks do not move the timestamp, so the interval counts from the last accepted
		// click.
		if (time - lastClickTime < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
