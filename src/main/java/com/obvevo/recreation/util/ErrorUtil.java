/*
 * Swaps the server's error text for a generic busy message when the code is one of a fixed set,
 * and otherwise returns the given text unchanged.
 */
package com.obvevo.recreation.util;

public class ErrorUtil {
	public static String getErrorTextByCode(String errorCode , String errorTxt) {
		String reslut = errorTxt;
		// errorCode is dereferenced here, so it must not be null.
		if (errorCode.equals("10001") || errorCode.equals("10004") || errorCode.equals("10012") ||
				errorCode.equals("10008") || errorCode.equals("10013") || errorCode.equals("20108")) {
			reslut = "服务器忙，请稍后再试！";
		}
		return reslut;
	}
}
