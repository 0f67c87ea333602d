package com.peltaren.mob.track;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MobileTrackerTest {

	@Test
	public void resumeAndPauseAreWrittenToTheSessionFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET",
				"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_NETWORK_STATE",
				"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		MobileTracker.onResume(activity);
		MobileTracker.onPause(activity);
		File events = app.getFileStreamPath("mtevents_" + MobileTracker.sessionStartTime);
		String text = "";
		for (int i = 0; i < 100 && !(text.contains("[1,") && text.contains("[2,")); i++) {
			Thread.sleep(50);
			text = events.exists() ? new String(java.nio.file.Files.readAllBytes(events.toPath())) : "";
		}
		assertTrue(text, text.startsWith("[10,\"newsession\""));
		assertTrue(text, text.contains("[1,") && text.contains("[2,"));
	}
}
