/*
 * A data bean for one gift: id, title, description, an image address, an icon address and a price,
 * with getters and setters only.
 */
package com.obvevo.recreation.entity;

/**
 * 礼品
 */
public class GameGiftInfo {

	private int gift_id;
	private String gift_title;
	private String gift_description;
	/**
	 * The image and the icon are two separate addresses, and either stays null when not set.
	 */
	private String gift_image;
	private String gift_icon;
	/**
	 * The price is a bare int, and its unit and range are not checked here.
	 */
	private int gift_price;

	public int getGift_id() {
		return gift_id;
	}

	public void setGift_id(int gift_id) {
		this.gift_id = gift_id;
	}

	public String getGift_title() {
		return gift_title;
	}

	public void setGift_title(String gift_title) {
		this.gift_title = gift_title;
	}

	public String getGift_description() {
		return gift_description;
	}

	public void setGift_description(String gift_description) {
		this.gift_description = gift_description;
	}

	public String getGift_image() {
		return gift_image;
	}

	public void setGift_image(String gift_image) {
		this.gift_image = gift_image;
	}

	public String getGift_icon() {
		return gift_icon;
	}

	public void setGift_icon(String gift_icon) {
		this.gift_icon = gift_icon;
	}

	public int getGift_price() {
		return gift_price;
	}

	public void setGift_price(int gift_price) {
		this.gift_price = gift_price;
	}
}
