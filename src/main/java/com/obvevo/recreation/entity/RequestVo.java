/*
 * A public-field holder that groups what one network request needs: the URL string resource id, a
 * context, the parameters, the response parser and the sign.
 */
package com.obvevo.recreation.entity;

import java.util.Map;

import android.content.Context;

import com.obvevo.recreation.parser.BaseParser;

/**
 * 网络请求参数
 */
public class RequestVo {
	/** 请求地址（字符串资源 id） */
	public int requestUrl;
	public Context context;
	/** 请求参数 */
	public Map<String, String> requestDataMap;
	/** 返回数据解析器 */
	public BaseParser<?> jsonParser;
	/** 签名 */
	public String sign;
}
