package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK (v3) com.umeng.socialize.controller.UMWXHandler, the WeChat
 * platform settings (app id, link and titles). It keeps what it is given; nothing is sent.
 */
public class UMWXHandler {

	private String appId;
	private String contentUrl;
	private String wxTitle;
	private String circleTitle;

	public UMWXHandler(String appId, String contentUrl) {
		this.appId = appId;
		this.contentUrl = contentUrl;
	}

	public void setWXTitle(String title) {
		this.wxTitle = title;
	}

	public void setCircleTitle(String title) {
		this.circleTitle = title;
	}
}
