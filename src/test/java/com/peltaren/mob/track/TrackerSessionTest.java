/*
 * Robolectric test of session splitting with a 1000 ms invalid time. A quick pause and resume stay
 * in the first session file, while a pause longer than the limit makes the next resume open a
 * second file with a new session id.
 */
package com.peltaren.mob.track;

import static com.peltaren.mob.track.MobileTrackerTest.events;
import static com.peltaren.mob.track.MobileTrackerTest.waitForEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.obvevo.recreation.FeedBackActivity;
import com.obvevo.recreation.Host;

@RunWith(RobolectricTestRunner.class)
public class TrackerSessionTest {

	@Test
	public void resumeAndPauseAreRecordedAndOnlyALongPauseStartsANewSession() throws Exception {
		Application app = Host.boot();
		MobileTracker.setSessionInvalidTime(1000);
		ActivityController<FeedBackActivity> screen = Robolectric.buildActivity(FeedBackActivity.class).setup();
		// The first pause and resume come back at once, so they stay in session 0; the sleep after
		// the second pause exceeds the 1000 ms limit.
		screen.pause().resume().pause();
		Thread.sleep(1100);
		screen.resume();
		waitForEvent(app, 1, 1);
		List<Integer> types = new ArrayList<Integer>();
		for (JSONArray e : events(app, 0)) {
			types.add(e.getInt(0));
		}
		// File 0 holds its header types 10 and 99, then resume (1) and pause (2) twice: once from
		// setup and the first pause, once from the resume and the second pause.
		assertEquals(Arrays.asList(10, 99, 1, 2, 1, 2), types);
		JSONArray header = events(app, 1).get(0), resume = events(app, 1).get(1);
		assertEquals(10, header.getInt(0));
		assertEquals("FeedBackActivity", resume.getString(1));
		// The new file's header and its first resume share one session id, which differs from
		// session 0's.
		assertEquals(header.getJSONObject(3).getString("SESSION_ID"), resume.getJSONObject(3).getString("SESSION_ID"));
		assertFalse(events(app, 0).get(0).getJSONObject(3).getString("SESSION_ID").equals(resume.getJSONObject(3).getString("SESSION_ID")));
	}
}
