/*
 * Sends a RequestVo through the same path as RequestDataThread, always with its last constructor
 * flag set to false.
 */
package com.obvevo.recreation.threads;

import android.os.Handler;

import com.obvevo.recreation.entity.RequestVo;

/**
 * 自定义请求线程：发送ICustomRequestVo提供的RequestVo（请求地址为request_address）
 */
public class MockRequestDataThread extends RequestDataThread {

	public MockRequestDataThread(Handler handler, RequestVo vo,
			int funcBlockMark) {
		super(handler, vo, funcBlockMark, false);
	}
}
