/*
 * Carries the profile of a logged-in user: identity, names, sex, birthday, location, contact
 * fields, intro, VIP marker, avatar and cover, level, points and session id. It has no behaviour
 * beyond getters and setters, so any field left unset stays null or zero.
 */
package com.obvevo.recreation.entity;

/**
 * 登录用户信息
 */
public class CMUserInfo {

	/**
	 * Numeric user id, where 0 is the unset default.
	 */
	private int uid;
	private String username;
	private String nickName;
	private int sex;
	/**
	 * Kept as a String, so no date parsing or format check happens here.
	 */
	private String birthday;
	private String city;
	private String province;
	private String email;
	private String mobile;
	private String qq;
	private String intro;
	/**
	 * vip is a String rather than a boolean, and its values are not interpreted in this class.
	 */
	private String vip;
	private String head;
	private String cover;
	/**
	 * level and point are plain ints with no bounds checks.
	 */
	private int level;
	private int point;
	/**
	 * Stored with the profile; this class never clears or expires it.
	 */
	private String sessionId;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
