/*
 * A plain bean for a saved account: name, password, avatar, uuid, sex and the auto-login flag,
 * with getters and setters only.
 */
package com.obvevo.recreation.entity;

/**
 * 本地保存的账号信息
 */
public class CMAccountInfo {

	private String accountName;
	private String accountPassword;
	private String head;
	private String uuid;
	/**
	 * sex is a bare int code whose values are not defined in this class.
	 */
	private int sex;
	/**
	 * Defaults to false until setAutoLogin(true) is called.
	 */
	private boolean autoLogin;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountPassword() {
		return accountPassword;
	}

	public void setAccountPassword(String accountPassword) {
		this.accountPassword = accountPassword;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
