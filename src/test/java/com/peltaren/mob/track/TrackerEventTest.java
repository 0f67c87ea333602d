/*
 * Robolectric test checking two things about custom events. A reportEvent call made before an
 * activity is set up only logs a warning and is not written. After setup, the event is written to
 * the first session file with its name, value, description, device id and session id.
 */
package com.peltaren.mob.track;

import static com.peltaren.mob.track.MobileTrackerTest.logged;
import static com.peltaren.mob.track.MobileTrackerTest.read;
import static com.peltaren.mob.track.MobileTrackerTest.sessionFiles;
import static com.peltaren.mob.track.MobileTrackerTest.waitForEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obvevo.recreation.FeedBackActivity;
import com.obvevo.recreation.Host;

@RunWith(RobolectricTestRunner.class)
public class TrackerEventTest {

	@Test
	public void customEventsAreWrittenOnceTheTrackerIsSetUp() throws Exception {
		Application app = Host.boot();
		MobileTracker.reportEvent("share", 1, "too early");
		assertTrue(logged("For reportEvent() Method, you should first call init(Activity)"));

		// Setting up the activity is what the warning's init(Activity) requires; only reportEvent
		// calls after this are recorded.
		Robolectric.buildActivity(FeedBackActivity.class).setup();
		MobileTracker.reportEvent("share", 3, "shared a post");
		JSONArray event = waitForEvent(app, 0, 9);
		JSONObject props = event.getJSONObject(3);
		assertEquals("share", event.getString(1));
		assertEquals(3, props.getLong("VALUE"));
		assertEquals("shared a post", props.getString("DESCRIPTION"));
		// DEVICE_ID must equal the install id kept in the MAD-MANIFEST file.
		assertEquals(read(app.getFileStreamPath("MAD-MANIFEST")), props.getString("DEVICE_ID"));
		// The event carries the same SESSION_ID as the file's record found by waitForEvent(app, 0,
		// 10).
		assertEquals(waitForEvent(app, 0, 10).getJSONObject(3).getString("SESSION_ID"), props.getString("SESSION_ID"));
		// The early "too early" call left nothing in the session file.
		assertFalse(read(app.getFileStreamPath(sessionFiles(app)[0])).contains("too early"));
	}
}
