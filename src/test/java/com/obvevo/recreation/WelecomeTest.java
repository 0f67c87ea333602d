/*
 * For each listed date, sets the device clock to noon, starts the splash and checks the background
 * resource of its top image against the picture expected for that date. Only on the first date
 * does the test follow to the home screen, then check that the splash finishes and that the feed
 * list exists.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the splash shows the picture for the device's date, then opens the home screen (CMSActivity). */
@RunWith(RobolectricTestRunner.class)
public class WelecomeTest {

	@Test
	public void splashPicksTheDatesPictureThenOpensTheHomeScreen() throws Exception {
		Host.boot();
		// dates in increasing order: the device clock only moves forward
		int[][] days = { { 2025, 4, 1, R.drawable.w_foolday }, { 2025, 4, 2, R.drawable.w_spring },
				{ 2025, 6, 12, R.drawable.w_brasil }, { 2025, 7, 13, R.drawable.w_brasil },
				{ 2025, 7, 14, R.drawable.w_summer }, { 2025, 9, 1, R.drawable.w_autumn },
				{ 2025, 12, 31, R.drawable.w_winter } };
		for (int[] d : days) {
			Calendar c = Calendar.getInstance();
			c.clear();
			// Calendar months count from zero, hence d[1] - 1; clear() first zeroes the seconds
			// and milliseconds that getInstance would carry over.
			c.set(d[0], d[1] - 1, d[2], 12, 0);
			// The result is asserted so that a date earlier than the previous one fails here
			// instead of leaving the old time in place.
			assertTrue(SystemClock.setCurrentTimeMillis(c.getTimeInMillis()));
			Welecome splash = Robolectric.buildActivity(Welecome.class).setup().get();
			View top = splash.findViewById(R.id.top_img);
			// The month-day message, for example 7-13, names the failing date.
			assertEquals(d[1] + "-" + d[2], d[3], shadowOf(top.getBackground()).getCreatedFromResId());
			if (d[3] == R.drawable.w_foolday) {
				CMSActivity home = Host.follow();
				assertTrue(splash.isFinishing());
				assertTrue(home.findViewById(R.id.main_list) != null);
			}
		}
	}
}
