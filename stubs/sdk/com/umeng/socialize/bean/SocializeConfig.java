package com.umeng.socialize.bean;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;

/**
 * Stand-in for the Umeng social SDK (v3) com.umeng.socialize.bean.SocializeConfig, the per-service
 * platform settings returned by UMSocialService.getConfig(). It holds the Sina SSO handler and
 * turns on the WeChat platforms; no SDK or network is behind it.
 */
public class SocializeConfig {

	private UMSocialService service;
	private UMSsoHandler sinaSsoHandler;

	public SocializeConfig(UMSocialService service) {
		this.service = service;
	}

	/** 只有新浪的 SSO 处理器会被设置 */
	public void setSsoHandler(UMSsoHandler handler) {
		sinaSsoHandler = handler;
	}

	public void setSinaSsoHandler(UMSsoHandler handler) {
		sinaSsoHandler = handler;
	}

	public UMSsoHandler getSinaSsoHandler() {
		return sinaSsoHandler;
	}

	/**
	 * 开启微信分享. WeChat needs no OAuth step: configuring it with an app id is what makes the
	 * platform usable for sharing.
	 */
	public UMWXHandler supportWXPlatform(Activity activity, String appId, String contentUrl) {
		// This also stores WeChat as authorised in the prefs, which the Umeng SDK's version does
		// not, so a later postShare to it succeeds.
		service.doOauthVerify(activity, SHARE_MEDIA.WEIXIN);
		return new UMWXHandler(appId, contentUrl);
	}

	/** 开启微信朋友圈分享 */
	public UMWXHandler supportWXCirclePlatform(Activity activity, String appId, String contentUrl) {
		service.doOauthVerify(activity, SHARE_MEDIA.WEIXIN_CIRCLE);
		return new UMWXHandler(appId, contentUrl);
	}
}
