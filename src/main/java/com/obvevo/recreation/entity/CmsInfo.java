/*
 * A data bean for one content entry with its text, media, counters, author and times, plus a
 * natural ordering for sorting. compareTo orders entries by create_time as a plain string
 * comparison and breaks ties with cms_id. MyCmsStatusInfo inherits both the fields and this
 * ordering.
 */
package com.obvevo.recreation.entity;

/**
 * 姐们内容条目
 * Ordered by create_time, then cms_id, so a reversed sort puts the newest first.
 */
public class CmsInfo implements Comparable<CmsInfo> {

	private int cms_id;
	private int type;
	private String title;
	private String tag;
	private String content_text;
	/**
	 * mtype is a bare int code kept beside type, and its values are not interpreted here.
	 */
	private int mtype;
	private String media_url;
	private String media_thumb;
	private int comment_count;
	private int collect_count;
	private int good_count;
	private int bad_count;
	private String create_time;
	private String redirect_url;
	/**
	 * The media width and height are 0 when not set, so any aspect-ratio use must handle a zero
	 * width.
	 */
	private int media_width;
	private int media_heigh;
	private String author;
	private String head;
	private int transmit_count;
	private int uid;
	private int user_type;

	public int getCms_id() {
		return cms_id;
	}

	public void setCms_id(int cms_id) {
		this.cms_id = cms_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getContent_text() {
		return content_text;
	}

	public void setContent_text(String content_text) {
		this.content_text = content_text;
	}

	public int getMtype() {
		return mtype;
	}

	public void setMtype(int mtype) {
		this.mtype = mtype;
	}

	public String getMedia_url() {
		return media_url;
	}

	public void setMedia_url(String media_url) {
		this.media_url = media_url;
	}

	public String getMedia_thumb() {
		return media_thumb;
	}

	public void setMedia_thumb(String media_thumb) {
		this.media_thumb = media_thumb;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getCollect_count() {
		return collect_count;
	}

	public void setCollect_count(int collect_count) {
		this.collect_count = collect_count;
	}

	public int getGood_count() {
		return good_count;
	}

	public void setGood_count(int good_count) {
		this.good_count = good_count;
	}

	public int getBad_count() {
		return bad_count;
	}

	public void setBad_count(int bad_count) {
		this.bad_count = bad_count;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getRedirect_url() {
		return redirect_url;
	}

	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}

	public int getMedia_width() {
		return media_width;
	}

	public void setMedia_width(int media_width) {
		this.media_width = media_width;
	}

	public int getMedia_heigh() {
		return media_heigh;
	}

	public void setMedia_heigh(int media_heigh) {
		this.media_heigh = media_heigh;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getTransmit_count() {
		return transmit_count;
	}

	public void setTransmit_count(int transmit_count) {
		this.transmit_count = transmit_count;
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

	/**
	 * another must not be null, because its create_time and cms_id are read directly.
	 */
	@Override
	public int compareTo(CmsInfo another) {
		// A null time counts as the empty string, which sorts before any non-empty time, so
		// entries missing a time come first in ascending order instead of throwing.
		String a = create_time == null ? "" : create_time;
		String b = another.create_time == null ? "" : another.create_time;
		// String.compareTo is lexicographic, so it matches time order only when all values share
		// one zero-padded format. For example, "09" sorts before "10", but "9" sorts after "10".
		int ret = a.compareTo(b);
		// With equal times, the ids are subtracted: id 7 against id 12 gives -5, so the lower id
		// comes first. The result is 0 only when both time and id match.
		return ret != 0 ? ret : cms_id - another.cms_id;
	}
}
