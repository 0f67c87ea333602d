package com.peltaren.mob.track;

import static com.peltaren.mob.track.MobileTrackerTest.logged;
import static com.peltaren.mob.track.MobileTrackerTest.read;
import static com.peltaren.mob.track.MobileTrackerTest.sessionFiles;
import static com.peltaren.mob.track.MobileTrackerTest.waitForEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Process;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

import com.obvevo.recreation.FeedBackActivity;
import com.obvevo.recreation.Host;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportSenderTest.DeviceContextImpl.class)
public class ReportSenderTest {

	/** ContextImpl's calling-permission checks as on a device: outside an IPC call checkCallingPermission always fails. */
	@Implements(className = "android.app.ContextImpl")
	public static class DeviceContextImpl extends ShadowContextImpl {
		@Implementation
		protected int checkCallingPermission(String permission) {
			int pid = Binder.getCallingPid();
			return pid != Process.myPid() ? checkPermission(permission, pid, Binder.getCallingUid()) : PackageManager.PERMISSION_DENIED;
		}

		/**
		 * Unlike checkCallingPermission, this has no same-process test, so it grants whatever
		 * checkPermission grants for the calling pid and uid.
		 */
		@Implementation
		protected int checkCallingOrSelfPermission(String permission) {
			return checkPermission(permission, Binder.getCallingPid(), Binder.getCallingUid());
		}
	}

	/** The device's telephony provider as far as the tracker reads it: the preferred APN, whose proxy is the stand-in. */
	public static class PreferredApn extends ContentProvider {
		static int port;
		/**
		 * When true, a preferred-APN query throws a SecurityException; the test switches it on and
		 * off between polls.
		 */
		static boolean denied;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the preferred-APN path is served; any other telephony query gets a null cursor.
			if (!uri.getPath().equals("/carriers/preferapn")) {
				return null;
			}
			if (denied) {
				throw new SecurityException("No permission to access APN settings");
			}
			MatrixCursor apn = new MatrixCursor(new String[] { "apn", "proxy", "port" });
			apn.addRow(new Object[] { "cmwap", "127.0.0.1", port });
			return apn;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pendingReportsReachTheCollectorAndStayWhileItIsDown() throws Exception {
		final Application app = Host.boot();
		PreferredApn.port = StandIn.port();
		Robolectric.setupContentProvider(PreferredApn.class, "telephony");
		StandIn.stop();
		// a finished session is a pending report
		MobileTracker.setSessionInvalidTime(100);
		ActivityController<FeedBackActivity> screen = Robolectric.buildActivity(FeedBackActivity.class).setup();
		waitForEvent(app, 0, 1);
		// The 200 ms pause outlasts the 100 ms limit set above, so the resume begins a second
		// session and the first one becomes finished.
		screen.pause();
		Thread.sleep(200);
		screen.resume();
		waitForEvent(app, 1, 1);
		final String installId = read(app.getFileStreamPath("MAD-MANIFEST"));

		// the first poll, 3 s after start, finds the collector down
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logged("Error when sending event report:");
			}
		});
		// After the failed send, the report file is still there and one session file is left.
		assertTrue(app.getFileStreamPath("mt_report").exists());
		assertEquals(1, sessionFiles(app).length);

		// a platform that denies reading the preferred APN: the tracker goes on without a proxy
		PreferredApn.denied = true;
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("MobileTracker").stream().filter(item -> item.msg.startsWith("Error when sending event report:")).count() == 2;
			}
		});
		// The second failure is not the SecurityException, so the denied APN read did not become
		// the send error.
		assertFalse(logged("Error when sending event report:java.lang.SecurityException"));
		PreferredApn.denied = false;

		StandIn.start(PreferredApn.port);
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !app.getFileStreamPath("mt_report").exists();
			}
		});
		// Despite two failed attempts, the report is delivered once, and its info holds the
		// session's events, starting with types 10 and 99.
		List<StandIn.Report> reports = StandIn.trackerReports();
		assertEquals(1, reports.size());
		assertEquals("jiemen_app", reports.get(0).query.get("appkey"));
		assertEquals("jiemen_official", reports.get(0).query.get("channel"));
		assertEquals(installId, reports.get(0).query.get("install"));
		JSONArray events = new JSONArray(reports.get(0).info);
		assertEquals(10, events.getJSONArray(0).getInt(0));
		assertEquals(99, events.getJSONArray(1).getInt(0));
	}
}
