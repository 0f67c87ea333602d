/*
 * A data bean for one picture topic shown as a waterfall item. It holds the cover address and
 * size, creation time, description, comment and picture counts, and the poster's avatar, nickname,
 * uid and user type, with getters and setters only.
 */
package com.obvevo.recreation.entity;

/**
 * 妹子图专题（瀑布流条目）
 */
public class SisterImgInfo {

	private int id;
	private String cover;
	/**
	 * The cover width and height are 0 when unset, so any aspect-ratio use must handle a zero
	 * width.
	 */
	private int cover_width;
	private int cover_heigh;
	private String create_time;
	private String description;
	private int comment_count;
	private String head;
	private String nickname;
	/**
	 * The reported number of pictures in the topic; it is not derived from any list here.
	 */
	private int pic_count;
	private int uid;
	/**
	 * A bare int code whose values are not interpreted in this class.
	 */
	private int user_type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getCover_width() {
		return cover_width;
	}

	public void setCover_width(int cover_width) {
		this.cover_width = cover_width;
	}

	public int getCover_heigh() {
		return cover_heigh;
	}

	public void setCover_heigh(int cover_heigh) {
		this.cover_heigh = cover_heigh;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getPic_count() {
		return pic_count;
	}

	public void setPic_count(int pic_count) {
		this.pic_count = pic_count;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}
}
