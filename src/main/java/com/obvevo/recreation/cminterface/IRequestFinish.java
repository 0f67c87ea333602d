package com.obvevo.recreation.cminterface;

import android.os.Message;

/**
 * 请求结束回调接口
 * 
 */
public interface IRequestFinish {
	/**
	 * 成功完成,并处理完成后
	 */
	public void requestFinishOK(Message msg);
	
	
	/**
	 * 完成后的错误
	 */
	public void requestFinishError(Message msg);

	/**
	 * 请求异常
	 */
 public void requestException(Message msg);
 
 /**
  * 请求失败
  */
 public void requestFail(Message msg);
}
