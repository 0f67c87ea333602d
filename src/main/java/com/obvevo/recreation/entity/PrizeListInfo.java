/*
 * Pairs an int id with a description for one prize list entry, with no logic.
 */
package com.obvevo.recreation.entity;

/**
 * 奖品列表项（id 为 raw 资源 id）
 */
public class PrizeListInfo {

	private int id;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
