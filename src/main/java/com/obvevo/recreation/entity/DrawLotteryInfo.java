/*
 * A data bean for one lottery draw option: id, title, description and the score it costs.
 */
package com.obvevo.recreation.entity;

/**
 * 抽奖项
 */
public class DrawLotteryInfo {

	private int draw_id;
	private String draw_title;
	private String draw_description;
	/**
	 * This is the score a draw costs, and the class does not check it against any balance.
	 */
	private int cast_score;

	public int getDraw_id() {
		return draw_id;
	}

	public void setDraw_id(int draw_id) {
		this.draw_id = draw_id;
	}

	public String getDraw_title() {
		return draw_title;
	}

	public void setDraw_title(String draw_title) {
		this.draw_title = draw_title;
	}

	public String getDraw_description() {
		return draw_description;
	}

	public void setDraw_description(String draw_description) {
		this.draw_description = draw_description;
	}

	public int getCast_score() {
		return cast_score;
	}

	public void setCast_score(int cast_score) {
		this.cast_score = cast_score;
	}
}
