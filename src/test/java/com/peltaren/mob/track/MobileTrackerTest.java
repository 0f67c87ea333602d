/*
 * Checks tracker set-up as screens run it. With READ_PHONE_STATE denied, starting FeedBackActivity
 * must log a refusal and write no files. Once the permission is granted, a new start must write an
 * install id to MAD-MANIFEST and an event of type 99 whose properties carry that id and the
 * channel. The static helpers read files as UTF-8, list mtevents_ files oldest first, split a
 * session file into events on comma-newline, and poll for an event of a given type; the crash test
 * reuses read.
 */
package com.peltaren.mob.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.obvevo.recreation.FeedBackActivity;
import com.obvevo.recreation.Host;

/** Tracker setup as every screen runs it through CommonProcessCenter; also holds the tracker tests' file helpers. */
@RunWith(RobolectricTestRunner.class)
public class MobileTrackerTest {

	@Test
	public void initIsRefusedWithoutAPermissionElseRecordsTheInstallIdAndTheAppStart() throws Exception {
		final Application app = Host.boot();
		shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE");
		Robolectric.buildActivity(FeedBackActivity.class).setup();
		// A prefix match is used, so anything logged after the message text does not matter.
		assertTrue(logged("you must have android.permission.READ_PHONE_STATE permission !"));
		assertEquals(0, app.getFilesDir().list().length);

		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		Robolectric.buildActivity(FeedBackActivity.class).setup();
		JSONObject start = waitForEvent(app, 0, 99).getJSONObject(3);
		String installId = read(app.getFileStreamPath("MAD-MANIFEST"));
		// The expected form is 36 hex digits and dashes, a comma, then digits; the same text must
		// appear as the event's DEVICE_ID.
		assertTrue(installId, installId.matches("[0-9a-f-]{36},\\d+"));
		assertEquals(installId, start.getString("DEVICE_ID"));
		assertEquals("jiemen_official", start.getString("CHANNEL"));
	}

	/**
	 * Scans the MobileTracker tag's log for any message that starts with the given text.
	 */
	static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileTracker")) {
			if (item.msg.startsWith(message)) {
				return true;
			}
		}
		return false;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** The session files mtevents_<start>, oldest first. */
	static String[] sessionFiles(Context context) {
		// Sorting by name puts the oldest session first as long as the start numbers have the same
		// number of digits. Matching names are packed to the front of the same array and the rest
		// are cut off.
		String[] names = context.getFilesDir().list();
		Arrays.sort(names);
		int n = 0;
		for (String name : names) {
			if (name.startsWith("mtevents_")) {
				names[n++] = name;
			}
		}
		return Arrays.copyOf(names, n);
	}

	/** The events of the session file at index ([type, name, ts, {props}] each), none while it does not exist. */
	static List<JSONArray> events(Context context, int index) throws Exception {
		List<JSONArray> events = new ArrayList<JSONArray>();
		String[] files = sessionFiles(context);
		if (files.length > index) {
			// Each entry is one JSON array, so splitting on comma-newline gives one event per
			// entry; text that is only partly written throws JSONException to the caller.
			for (String line : read(context.getFileStreamPath(files[index])).split(",\n")) {
				events.add(new JSONArray(line));
			}
		}
		return events;
	}

	/** Waits until the session file at index holds an event of that type and returns the last such event. */
	static JSONArray waitForEvent(final Context context, final int index, final int type) throws Exception {
		final JSONArray[] found = new JSONArray[1];
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					for (JSONArray e : events(context, index)) {
						if (e.getInt(0) == type) {
							// Later matches overwrite earlier ones, so the last event of that type
							// is the one returned.
							found[0] = e;
						}
					}
				} catch (JSONException e) {
					return false; // the tracker is still writing the file
				}
				return found[0] != null;
			}
		});
		return found[0];
	}
}
