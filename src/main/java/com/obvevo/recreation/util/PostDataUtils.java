/*
 * Runs NetUtil.post on a new background thread after a connectivity check, so a caller on the UI
 * thread is not blocked; results arrive through the given Handler.
 */
package com.obvevo.recreation.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obvevo.recreation.entity.RequestVo;

/**
 * 请求的工具类
 * 
 * 
 */
public class PostDataUtils {
	protected static final String TAG = "PostStartRecordUtils";
	private static Activity mContext;

	/**
	 * 异步提交数据
	 * 
	 * @param handler
	 *            从哪个handler来的
	 * @param context
	 */
	public static void asyncPost(final Handler handler, Activity context,
			final RequestVo vo, final int signType, final int area) {
		mContext = context;
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				// Without a network no request is made and the handler gets a new Message with
				// what = Constant.NET_FAILED; otherwise post sends its own message, using the
				// request_address base because isNew is false.
				if (NetUtil.hasNetwork(mContext)) {
					NetUtil.post(vo, signType, handler, area, false);
				} else {
					msg.what = Constant.NET_FAILED;
					msg.obj = null;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}
}
