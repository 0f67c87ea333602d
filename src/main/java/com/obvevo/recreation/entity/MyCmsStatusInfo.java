/*
 * Adds a review status int to CmsInfo and inherits all of its fields and its ordering.
 */
package com.obvevo.recreation.entity;

/**
 * 我发布的内容条目（status: 0 未审核, 1 通过, 2 未通过）
 */
public class MyCmsStatusInfo extends CmsInfo {

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
