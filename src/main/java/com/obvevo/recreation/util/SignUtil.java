/*
 * Builds and checks request signatures. sign appends a key chosen by the key type to the data,
 * takes its MD5 through the MD5 helper and upper-cases it; checkSign recomputes that value and
 * compares.
 */
package com.obvevo.recreation.util;

public class SignUtil {
	// 登录的key
	public static final int AES_KEY_LOGIN = 0;
	// 支付的key
	public static final int AES_KEY_PAY = 1;
	// 普通的key
	public static final int AES_KEY_NORMAL = 2;
	// 密码的key
	public static final int AES_KEY_PASSWORD = 3;

	private static MD5 md5 = new MD5();
	
	/**
	 * 检查sign的正确性的
	 * 
	 * @param requestData
	 * @param sign
	 * @return
	 */
	public static boolean checkSign(String requestData, String sign,
			Integer signType) {
		// A null or empty sign is rejected before any digest is computed; the comparison is
		// case-sensitive against the upper-case digest.
		return !(sign == null || sign.equals(""))
				&& sign.equals(sign(requestData, signType));
	}

	/**
	 * 生成md5的签名
	 * 
	 * @param requestData
	 * @return
	 */
	public static String sign(String requestData, Integer signType) {
		String sign = null;
		String key = "";
		if (requestData != null) {
			// Type 2 and any unlisted value fall to the default key. A null signType throws
			// NullPointerException on unboxing, but only when requestData is non-null.
			switch (signType) {
			case 0:
				// 登录的密钥
				key = "LOGIN_SIGN_KEY_PLACEHOLDER";
				break;
			case 1:
				// 支付的密钥
				key = "PAY_SIGN_KEY_PLACEHOLDER";
				break;
			case 3:
				// 密码的密钥
				key = "PASSWORD_SIGN_KEY_PLACEHOLDER";
				break;
			default:
				// 普通或其他的密钥
				key = "NORMAL_SIGN_KEY_PLACEHOLDER";
				break;

			}
			sign = md5.getMD5ofStr(requestData + key).toUpperCase();
		}
		// Null when requestData is null, which makes checkSign return false.
		return sign;
	}
}
