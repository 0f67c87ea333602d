/*
 * Describes an available update: target version code, description, download address, a force flag
 * stored as an int, and the size stored as a long.
 */
package com.obvevo.recreation.entity;

/**
 * 应用更新信息
 */
public class UpdateAppInfo {

	private int version_code;
	private String description;
	private String download_url;
	/**
	 * An int rather than a boolean, whose values are not interpreted here.
	 */
	private int force;
	/**
	 * A long, so sizes above Integer.MAX_VALUE still fit.
	 */
	private long size;

	public int getVersion_code() {
		return version_code;
	}

	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public int getForce() {
		return force;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
