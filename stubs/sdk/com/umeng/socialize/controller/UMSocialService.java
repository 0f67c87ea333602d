package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng social SDK (v3) com.umeng.socialize.controller.UMSocialService, the
 * sign-in and share service. It does no network work: an authorisation only records the platform
 * as bound (kept per app in SharedPreferences, so it lasts across launches), and a share goes
 * through when the platform is bound.
 */
public class UMSocialService {

	private static final String PREFS_NAME = "umeng_socialize_oauth";

	private SocializeConfig config;

	UMSocialService() {
		this.config = new SocializeConfig(this);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** 平台是否已授权 */
	public boolean isOauthed(Context context, SHARE_MEDIA media) {
		return getPrefs(context).getBoolean(media.toString(), false);
	}

	/** 授权：记下该平台已绑定，返回是否记录成功 */
	public boolean doOauthVerify(Context context, SHARE_MEDIA media) {
		return getPrefs(context).edit().putBoolean(media.toString(), true).commit();
	}

	/** 分享：平台已授权时成功 */
	public boolean postShare(Context context, SHARE_MEDIA media, String content, String imageUrl) {
		// content and imageUrl are ignored, where the Umeng SDK sends them to the platform; only
		// the stored binding decides the result.
		return isOauthed(context, media);
	}

	private SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
