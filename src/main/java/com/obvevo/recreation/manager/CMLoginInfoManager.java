/*
 * Holds the in-memory login state for the process as a lazily created singleton: the logged-in
 * flag, the current user profile and the auto-login flag. The setters for the login flag and the
 * user are package-private, so only classes in this package, such as AccountManager, change them.
 */
package com.obvevo.recreation.manager;

import com.obvevo.recreation.entity.CMUserInfo;

/**
 * 账号信息管理器 单例模式
 * 
 */
public class CMLoginInfoManager {

	static final String CM_ACCOUNT_PREFS = "cm_prefs_cur_info";

	private static CMLoginInfoManager manager = null;
	private boolean isLogin = false;

	private CMUserInfo userInfo = null;
	private boolean isAutoLogin = false;

	private CMLoginInfoManager() {

	}

	public static CMLoginInfoManager getIntance() {
		if (manager == null) {
			manager = new CMLoginInfoManager();
		}
		return manager;
	}

	public boolean isLogin() {

		return isLogin;
	}

	void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void destory() {
		isLogin = false;
	}

	/**
	 * Storing a user always marks the state as logged in, even when the user is null, so logging
	 * out must clear the flag afterwards.
	 */
	void setCMUserInfo(CMUserInfo userInfo) {
		setLogin(true);
		this.userInfo = userInfo;
	}

	public CMUserInfo getCMUserInfo() {
		return userInfo;
	}

	/**
	 * Throws NullPointerException when no user has been stored.
	 */
	public int getUserId() {
		return userInfo.getUid();
	}

	public String getUserName() {
		return userInfo.getUsername();
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

}
