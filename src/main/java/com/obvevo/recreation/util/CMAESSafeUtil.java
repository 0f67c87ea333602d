package com.obvevo.recreation.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密(AES/ECB/PKCS5Padding, 结果为Base64文本)
 * 同一明文同一key得到同一密文, 已存账号按加密后的名字匹配
 */
public class CMAESSafeUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * 加密
	 * 
	 * @param content 明文
	 * @param keyType SignUtil.AES_KEY_*
	 * @return 密文, 失败返回null
	 */
	public static String encrypt(String content, int keyType) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(keyType));
			byte[] result = cipher.doFinal(content.getBytes("UTF-8"));
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解密
	 * 
	 * @param content encrypt得到的密文
	 * @param keyType SignUtil.AES_KEY_*
	 * @return 明文, 失败返回null
	 */
	public static String decrypt(String content, int keyType) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(keyType));
			byte[] result = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
			return new String(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 密钥为key字符串的MD5(16字节)
	 */
	private static SecretKeySpec getKey(int keyType) throws Exception {
		String key;
		switch (keyType) {
		case SignUtil.AES_KEY_LOGIN:
			// 登录的密钥
			key = "LOGIN_AES_KEY_PLACEHOLDER";
			break;
		case SignUtil.AES_KEY_PAY:
			// 支付的密钥
			key = "PAY_AES_KEY_PLACEHOLDER";
			break;
		case SignUtil.AES_KEY_PASSWORD:
			// 密码的密钥
			key = "PASSWORD_AES_KEY_PLACEHOLDER";
			break;
		default:
			// 普通或其他的密钥
			key = "NORMAL_AES_KEY_PLACEHOLDER";
			break;
		}
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(raw, "AES");
	}
}
