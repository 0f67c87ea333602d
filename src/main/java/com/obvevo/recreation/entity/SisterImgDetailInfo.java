/*
 * A data bean for one picture inside a topic: id, picture address, description and comment count.
 */
package com.obvevo.recreation.entity;

/**
 * 专题中的一张图片
 */
public class SisterImgDetailInfo {

	private int id;
	private String pic;
	private String description;
	/**
	 * A stored count that nothing in this class updates when comments change.
	 */
	private int comment_count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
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
}
