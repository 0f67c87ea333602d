/*
 * Holds an error code and its text as Strings, so codes must be compared with equals rather than
 * ==.
 */
package com.obvevo.recreation.entity;

/**
 * 服务器返回的错误信息
 */
public class ErrorInfo {

	private String code;
	private String text;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
