/*
 * Task resumed after login, continuing work begun before the login.
 */
package com.obvevo.recreation.cminterface;

/**登录后执行任务接口*/
public interface ILoginSuccessDo {
	public void continueDoBeforeLogin(); 
}
