/*
 * A plain data holder for one points task: its id, type, title, description, icon, reward,
 * progress and a related app package. It has only getters and setters and does no validation.
 */
package com.obvevo.recreation.entity;

/**
 * 积分任务
 */
public class ActionInfo {

	private int act_id;
	private String act_type;
	private String act_title;
	private String act_description;
	private String act_icon;
	/**
	 * The reward is a bare int, and the class checks neither its sign nor its range.
	 */
	private int act_reward;
	/**
	 * act_schedule and act_schedule_total form a progress pair, but nothing here keeps the first
	 * at or below the second.
	 */
	private int act_schedule;
	private int act_schedule_total;
	/**
	 * Package name of an app tied to the task. It stays null until set.
	 */
	private String app_package;

	public int getAct_id() {
		return act_id;
	}

	public void setAct_id(int act_id) {
		this.act_id = act_id;
	}

	public String getAct_type() {
		return act_type;
	}

	public void setAct_type(String act_type) {
		this.act_type = act_type;
	}

	public String getAct_title() {
		return act_title;
	}

	public void setAct_title(String act_title) {
		this.act_title = act_title;
	}

	public String getAct_description() {
		return act_description;
	}

	public void setAct_description(String act_description) {
		this.act_description = act_description;
	}

	public String getAct_icon() {
		return act_icon;
	}

	public void setAct_icon(String act_icon) {
		this.act_icon = act_icon;
	}

	public int getAct_reward() {
		return act_reward;
	}

	public void setAct_reward(int act_reward) {
		this.act_reward = act_reward;
	}

	public int getAct_schedule() {
		return act_schedule;
	}

	public void setAct_schedule(int act_schedule) {
		this.act_schedule = act_schedule;
	}

	public int getAct_schedule_total() {
		return act_schedule_total;
	}

	public void setAct_schedule_total(int act_schedule_total) {
		this.act_schedule_total = act_schedule_total;
	}

	public String getApp_package() {
		return app_package;
	}

	public void setApp_package(String app_package) {
		this.app_package = app_package;
	}
}
