/*
 * Runs one network request on a worker thread. Without connectivity it posts CENTER_FAILED_LAOD to
 * the handler directly; otherwise it hands the request, normal AES key type, handler, request mark
 * and isNew flag to NetUtil.post. funcBlockMark travels as arg1 so the receiver can tell requests
 * apart.
 */
package com.obvevo.recreation.threads;

import android.os.Handler;
import android.os.Message;

import com.obvevo.recreation.ProcessCenter;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.util.NetUtil;
import com.obvevo.recreation.util.SignUtil;

/**
 * 网络请求线程，结果通过handler发回处理中心（arg1为请求标识）
 */
public class RequestDataThread implements Runnable {

	private Handler handler;
	private RequestVo vo;
	private int funcBlockMark;
	private boolean isNew;

	public RequestDataThread(Handler handler, RequestVo vo, int funcBlockMark,
			boolean isNew) {
		this.handler = handler;
		this.vo = vo;
		this.funcBlockMark = funcBlockMark;
		this.isNew = isNew;
	}

	@Override
	public void run() {
		if (!NetUtil.hasNetwork(vo.context)) {
			Message msg = handler.obtainMessage();
			msg.what = ProcessCenter.CENTER_FAILED_LAOD;
			msg.arg1 = funcBlockMark;
			handler.sendMessage(msg);
		} else {
			NetUtil.post(vo, SignUtil.AES_KEY_NORMAL, handler, funcBlockMark,
					isNew);
		}
	}
}
