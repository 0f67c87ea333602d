/*
 * Checks account input with anchored patterns; email and length checks are passed on to
 * DataValidate unchanged.
 */
package com.obvevo.recreation.util;

import java.util.regex.Pattern;

/**
 * 账号相关的输入校验
 */
public class CMDataValidate {

	/**
	 * Each pattern requires at least one character, so the empty string fails all three checks.
	 */
	private static final Pattern ENGLISH = Pattern.compile("^[a-zA-Z]+$");
	private static final Pattern ENG_NUM = Pattern.compile("^[a-zA-Z0-9]+$");
	private static final Pattern INTEGER = Pattern.compile("^[0-9]+$");

	/**
	 * 是否全为英文字母
	 */
	public static boolean isEnglish(String str) {
		return ENGLISH.matcher(str).matches();
	}

	/**
	 * 是否只由字母和数字组成(找回密码时手机号也要通过)
	 */
	public static boolean isENG_NUM(String str) {
		// Accepts both user names and phone numbers, since digits alone match.
		return ENG_NUM.matcher(str).matches();
	}

	/**
	 * 是否全为数字
	 */
	public static boolean isInteger(String str) {
		return INTEGER.matcher(str).matches();
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isEmail(String str) {
		return DataValidate.isEmail(str);
	}

	/**
	 * 字符数是否在min~max之间(含两端)
	 */
	public static boolean strLengthInRange(String str, int min, int max) {
		return DataValidate.strLengIsInRange(str, min, max);
	}
}
