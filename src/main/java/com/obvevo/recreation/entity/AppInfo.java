/*
 * Holds an installed app's package name, its version string and its integer version code, with no
 * logic.
 */
package com.obvevo.recreation.entity;

/**
 * 已安装应用信息
 */
public class AppInfo {

	private String package_name;
	private String version;
	/**
	 * The numeric code is stored apart from the version string, and nothing here links the two.
	 */
	private int versionCode;

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
