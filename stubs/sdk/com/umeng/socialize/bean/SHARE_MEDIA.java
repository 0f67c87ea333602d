package com.umeng.socialize.bean;

import java.util.Locale;

/**
 * Stand-in for the Umeng social SDK (v3) platform enum com.umeng.socialize.bean.SHARE_MEDIA.
 * Only the platforms the app names; toString() gives the lowercase platform name ("sina",
 * "tencent", "renren", "qzone", "weixin", "weixin_circle").
 */
public enum SHARE_MEDIA {
	SINA, TENCENT, RENREN, QZONE, WEIXIN, WEIXIN_CIRCLE;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
