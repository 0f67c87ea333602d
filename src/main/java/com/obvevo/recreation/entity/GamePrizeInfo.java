/*
 * A data bean for a prize the user won: title, description and creation time, all Strings with no
 * parsing or validation.
 */
package com.obvevo.recreation.entity;

/**
 * 我的奖品（活动）
 */
public class GamePrizeInfo {

	private String title;
	private String description;
	/**
	 * Kept as text, and no ordering is defined on this class.
	 */
	private String create_time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
