package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

/**
 * Stand-in for the Umeng social SDK (v3) com.umeng.socialize.sso.SinaSsoHandler, the Sina Weibo
 * single-sign-on handler.
 */
public class SinaSsoHandler extends UMSsoHandler {
}
