package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the one served version, 6.0.1, lacks
 * onError(Context)). Only the members the app calls; it records nothing and sends nothing.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	/**
	 * Empty here; the Umeng SDK's onResume starts timing a page session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
