/*
 * Sets the installed version code to 2 so the StandIn server offers nothing newer, then taps
 * check-version in settings. The test waits for the up-to-date toast and checks that the button is
 * enabled again afterwards.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J28 by hand when the installed version is already the stand-in's newest: the stand-in refuses, the app says "latest". */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckLatestTest {

	@Test
	public void installedNewestVersionIsReportedAsLatest() throws Exception {
		Application app = Host.boot();
		// Robolectric's package info is mutable, so raising versionCode here changes the version
		// the app reads for itself.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class)).setup().get();
		final View check = more.findViewById(R.id.check_version);
		check.performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Toast t = ShadowToast.getLatestToast();
				// The toast uses a custom layout, so its text is read from the R.id.text view; a
				// null toast means none has been shown yet.
				return t != null && "您的版本是最新版,无需更新！".equals(((TextView) t.getView().findViewById(R.id.text)).getText().toString());
			}
		});
		// The button must be usable again once the check has ended, even though no update
		// followed.
		assertTrue(check.isEnabled());
	}
}
