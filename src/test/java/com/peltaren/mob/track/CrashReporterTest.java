/*
 * Installs a default uncaught-exception handler, starts FeedBackActivity and then lets a worker
 * thread throw. The crash must still reach the earlier handler, and it must be written to an
 * mterror_ file of digits in app storage. That file holds a JSON array with type 0, the package
 * name and a property object, which carries the stack trace with its cause, the package name, the
 * Build dump and display info.
 */
package com.peltaren.mob.track;

import static com.peltaren.mob.track.MobileTrackerTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obvevo.recreation.FeedBackActivity;
import com.obvevo.recreation.Host;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

	@Test
	public void anUncaughtExceptionIsSavedAsACrashReportAndPassedOn() throws Exception {
		Application app = Host.boot();
		// the process's own default handler, as the system installs one in every app process
		final Throwable[] passedOn = new Throwable[1];
		// This handler is set before the activity starts, so it is already the default when setup
		// runs; the crash must still arrive here.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				passedOn[0] = e;
			}
		});
		// a current platform: READ_PHONE_STATE is granted, yet only privileged apps may read the device id
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Robolectric.buildActivity(FeedBackActivity.class).setup();
		final RuntimeException crash = new IllegalStateException("boom", new RuntimeException("root cause"));
		Thread worker = new Thread() {
			public void run() {
				throw crash;
			}
		};
		worker.start();
		// join returns only after the uncaught exception has been dispatched on the worker, so the
		// file and passedOn can be read without polling.
		worker.join();

		assertSame(crash, passedOn[0]);
		String name = null;
		// If several report files match, the last name listed is kept.
		for (String s : app.getFilesDir().list()) {
			if (s.matches("mterror_\\d+")) {
				name = s;
			}
		}
		assertNotNull(name);
		String text = read(app.getFileStreamPath(name));
		// The report is followed by a trailing comma; cutting the text at the last comma leaves
		// just the JSON array.
		JSONArray report = new JSONArray(text.substring(0, text.lastIndexOf(',')));
		assertEquals(0, report.getInt(0));
		assertEquals("com.obvevo.recreation", report.getString(1));
		JSONObject props = report.getJSONObject(3);
		String trace = props.getString("STACK_TRACE");
		assertTrue(trace, trace.contains("IllegalStateException: boom") && trace.contains("RuntimeException: root cause"));
		assertEquals("com.obvevo.recreation", props.getString("PACKAGE_NAME"));
		// Build's public fields are dumped whole, and the device info after them follows
		assertTrue(props.getString("BUILD").contains("MODEL=robolectric"));
		assertTrue(props.has("DISPLAY"));
	}
}
