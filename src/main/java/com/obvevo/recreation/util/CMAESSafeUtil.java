/*
 * Encrypts text with AES under a key derived from a key type number and returns Base64 text. The
 * mode is deterministic, so equal inputs give equal outputs, which is what allows stored values to
 * be matched by comparing encrypted strings.
 */
package com.obvevo.recreation.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密(AES/ECB/PKCS5Padding, 结果为Base64文本)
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
			// NO_WRAP keeps the result on one line, so it can be stored or compared as a plain
			// string.
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 密钥为 "CM_AES_KEY_" + keyType 的MD5(16字节)
	 */
	private static SecretKeySpec getKey(int keyType) throws Exception {
		byte[] raw = MessageDigest.getInstance("MD5").digest(("CM_AES_KEY_" + keyType).getBytes("UTF-8"));
		return new SecretKeySpec(raw, "AES");
	}
}
