/*
 * Holds one coin-drop rule: the point value, two image addresses, the date and hour window, a
 * count limit with the current count, a gap range and the owning uid. It only stores values, and
 * no method here checks that the hours, counts or gaps agree.
 */
package com.obvevo.recreation.entity;

/**
 * 掉金币规则
 */
public class DropScoreInfo {

	private int id;
	private int point;
	private String image_shine;
	private String image_gold;
	private String drop_date;
	/**
	 * The start and end hours are ints, and nothing here enforces start <= end or a 0 to 23 range.
	 */
	private int drop_start_hour;
	private int drop_end_hour;
	private int max_count;
	/**
	 * cur_count sits beside max_count, but no method here compares them or increments cur_count.
	 */
	private int cur_count;
	/**
	 * min_gap and max_gap form a range with no unit or ordering enforced here.
	 */
	private int min_gap;
	private int max_gap;
	private int uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getImage_shine() {
		return image_shine;
	}

	public void setImage_shine(String image_shine) {
		this.image_shine = image_shine;
	}

	public String getImage_gold() {
		return image_gold;
	}

	public void setImage_gold(String image_gold) {
		this.image_gold = image_gold;
	}

	public String getDrop_date() {
		return drop_date;
	}

	public void setDrop_date(String drop_date) {
		this.drop_date = drop_date;
	}

	public int getDrop_start_hour() {
		return drop_start_hour;
	}

	public void setDrop_start_hour(int drop_start_hour) {
		this.drop_start_hour = drop_start_hour;
	}

	public int getDrop_end_hour() {
		return drop_end_hour;
	}

	public void setDrop_end_hour(int drop_end_hour) {
		this.drop_end_hour = drop_end_hour;
	}

	public int getMax_count() {
		return max_count;
	}

	public void setMax_count(int max_count) {
		this.max_count = max_count;
	}

	public int getCur_count() {
		return cur_count;
	}

	public void setCur_count(int cur_count) {
		this.cur_count = cur_count;
	}

	public int getMin_gap() {
		return min_gap;
	}

	public void setMin_gap(int min_gap) {
		this.min_gap = min_gap;
	}

	public int getMax_gap() {
		return max_gap;
	}

	public void setMax_gap(int max_gap) {
		this.max_gap = max_gap;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
