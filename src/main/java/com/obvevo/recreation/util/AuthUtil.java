/*
 * Wraps the social service for platform authorisation and sharing, calling listener methods
 * according to the boolean each service call returns. Every call gets the service for
 * CMSBaseActivity.DESCRIPTOR with the social request type.
 */
package com.obvevo.recreation.util;

import android.app.Activity;

import com.obvevo.recreation.CMSBaseActivity;
import com.obvevo.recreation.cminterface.AuthListener;
import com.obvevo.recreation.cminterface.ShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 第三方平台授权与分享（友盟社会化组件）
 */
public class AuthUtil {

	private static UMSocialService getService() {
		return UMServiceFactory.getUMSocialService(CMSBaseActivity.DESCRIPTOR, RequestType.SOCIAL);
	}

	/**
	 * 平台是否已授权
	 */
	public static boolean isOauthed(SHARE_MEDIA media, Activity activity) {
		return getService().isOauthed(activity, media);
	}

	/**
	 * 向平台请求授权，结果回调 listener
	 */
	public static void auth(SHARE_MEDIA media, Activity activity, AuthListener listener) {
		// Exactly one of authSuccess or authFail is called, chosen by the value doOauthVerify
		// returns.
		if (getService().doOauthVerify(activity, media)) {
			listener.authSuccess();
		} else {
			listener.authFail();
		}
	}

	/**
	 * 分享文字和图片地址到平台，先回调 startShare，再回调成功或失败
	 */
	public static void share(SHARE_MEDIA media, Activity activity, ShareListener listener,
			String text, String imageUrl) {
		// startShare always comes first, then exactly one of shareSuccess or shareFail.
		listener.startShare();
		if (getService().postShare(activity, media, text, imageUrl)) {
			listener.shareSuccess();
		} else {
			listener.shareFail();
		}
	}
}
