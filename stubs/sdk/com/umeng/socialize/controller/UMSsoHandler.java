package com.umeng.socialize.controller;

import android.content.Intent;

/**
 * Stand-in for the Umeng social SDK (v3) com.umeng.socialize.controller.UMSsoHandler, the base of
 * the platform single-sign-on handlers. The stand-in starts no SSO screen, so there is no result
 * to take in.
 */
public abstract class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
