/*
 * Bundles device and app details: brand, model, two OS version strings, the app version name and
 * its integer code.
 */
package com.obvevo.recreation.entity;

/**
 * 请求公共参数（设备与版本信息）
 */
public class NewParamsInfo {

	private String brand;
	private String model;
	/**
	 * os_version and system_version are separate Strings, and neither is derived from the other
	 * here.
	 */
	private String os_version;
	private String system_version;
	private String app_version;
	/**
	 * The integer code is paired with app_version, and nothing here checks that they match.
	 */
	private int app_code;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public String getSystem_version() {
		return system_version;
	}

	public void setSystem_version(String system_version) {
		this.system_version = system_version;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public int getApp_code() {
		return app_code;
	}

	public void setApp_code(int app_code) {
		this.app_code = app_code;
	}
}
