/*
 * Holds the shared email and length checks that CMDataValidate also calls.
 */
package com.obvevo.recreation.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class DataValidate {

	/**
	 * Example: "a.b@c-d.com" matches; a dot is required after the @ part, so "a@b" fails.
	 */
	private static final Pattern EMAIL = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isEmail(String str) {
		return EMAIL.matcher(str).matches();
	}

	/**
	 * 字符数是否在min~max之间(含两端)
	 */
	public static boolean strLengIsInRange(String str, int min, int max) {
		// Counts UTF-16 chars; with min 6 and max 16, both 6 and 16 pass.
		int length = str.length();
		return length >= min && length <= max;
	}
}
