/*
 * Gives the tests their host: boot starts the StandIn on the app's own request port and grants the
 * permissions from the manifest, login signs a seed user in, and follow brings up the activity
 * that the last startActivity named. waitUntil is what all of them rely on: it repeatedly drains
 * the main looper and sleeps so that background replies can post back, until a condition holds or
 * 60 s pass.
 */
package com.obvevo.recreation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import java.util.concurrent.Callable;

import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * The host's part under Robolectric: the backend stand-in on 127.0.0.1, the permissions the manifest asks for
 * (granted at install, as on a device for this target SDK), the main looper run until a condition holds, and the
 * activity an Intent names brought up as the system would.
 */
public final class Host {

	/** Starts the backend stand-in on the port the app's request_address names, and grants the permissions. */
	public static Application boot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The port is read from the app's request_address resource, so the app's own requests
		// reach the StandIn without changing its configuration.
		StandIn.start(Uri.parse(app.getString(R.string.request_address)).getPort());
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// Grants every permission the package requests, all at once.
		shadowOf(app).grantPermissions(info.requestedPermissions);
		return app;
	}

	/** Logs a stand-in user in through the app's AccountManager, as LoginActivity does; every seed user's password is 123456. */
	public static void login(CommonProcessCenter activity, String username) throws Exception {
		// Auto-login is turned off before logging in.
		CMLoginInfoManager.getIntance().setAutoLogin(false);
		// The activity is passed both as the context and as the receiver of the login result.
		AccountManager.getInstance(activity).login(username, "123456", activity);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CMLoginInfoManager.getIntance().isLogin();
			}
		});
	}

	/** Runs the main looper (and lets background threads work) until the condition holds; fails after 60 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 60 s expressed in nanoseconds.
		long end = System.nanoTime() + 60000000000L;
		while (true) {
			// Each pass runs the main-thread tasks posted so far, including replies that
			// background threads have posted back.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("condition not reached in 60 s");
			}
			// The short sleep gives background threads time to make progress between passes.
			Thread.sleep(20);
		}
	}

	/** Brings up the activity that the last startActivity call named, with that Intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous Callable hand the intent back, since it can only
		// capture final variables.
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue, so each follow consumes
				// one start.
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// The activity class is loaded from the intent's component name, so the caller's type
		// parameter has to match it.
		Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}
}
