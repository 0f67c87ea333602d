/*
 * Holds one pending action, set by AccountManager's goLogin or goRegister, that AccountManager
 * runs after a successful login or registration; setting a new action replaces any earlier one.
 */
package com.obvevo.recreation.manager;

import com.obvevo.recreation.cminterface.ILoginSuccessDo;

/**
 * 登陆成功之后需要立即执行的动作，这个动作不通知用户
 * 
 */
public class LoginSuccessDoManager {

	public static LoginSuccessDoManager mDoManager = null;

	/**
	 * Null when no action is waiting.
	 */
	public ILoginSuccessDo mLoginDo = null;

	private LoginSuccessDoManager() {

	}

	public static LoginSuccessDoManager getInstance() {
		if (mDoManager == null) {
			mDoManager = new LoginSuccessDoManager();
		}

		return mDoManager;
	}

	public void setLoginSuccessDo(ILoginSuccessDo loginDo) {
		mLoginDo = loginDo;
	}

	public ILoginSuccessDo getLoginSuccessDo() {

		return mLoginDo;
	}
}
