/*
 * A data bean for one comment on a content item: comment id, author uid and nickname, text,
 * creation time and a good count. ImgCommentInfo extends it unchanged, so any field added here
 * also appears on image-topic comments.
 */
package com.obvevo.recreation.entity;

/**
 * 姐们内容的评论
 */
public class CmsCommentInfo {

	private int com_id;
	private int uid;
	private String nickname;
	private String content;
	/**
	 * Kept as raw text, with no parsing done here.
	 */
	private String create_time;
	private int good;

	public int getCom_id() {
		return com_id;
	}

	public void setCom_id(int com_id) {
		this.com_id = com_id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}
}
