/*
 * Holds one message with its title, content, content type, creation time and read state, and
 * orders messages by id.
 */
package com.obvevo.recreation.entity;

/**
 * 消息
 * Ordered by id, so a reversed sort puts the newest first.
 */
public class MessageInfo implements Comparable<MessageInfo> {

	private int id;
	private String title;
	private String content;
	private int contentType;
	private String createTime;
	/**
	 * An int flag rather than a boolean, whose values are not interpreted here.
	 */
	private int isRead;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * another must not be null.
	 */
	@Override
	public int compareTo(MessageInfo another) {
		// Uses comparisons instead of subtraction, so any two ids order correctly. For example, 3
		// against 8 gives -1, and 8 against 8 gives 0.
		return id < another.id ? -1 : (id == another.id ? 0 : 1);
	}
}
