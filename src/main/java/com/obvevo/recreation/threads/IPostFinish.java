package com.obvevo.recreation.threads;

/**
 * 上传结束回调（在主线程调用）
 */
public interface IPostFinish {
	/**
	 * @param data 服务器返回的内容
	 */
	public void success(String data);

	/**
	 * @param data 失败信息
	 */
	public void fail(String data);
}
