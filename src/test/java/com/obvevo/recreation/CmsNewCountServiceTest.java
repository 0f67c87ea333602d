/*
 * Checks the polling service that the home screen starts. Once the feed has stored the newest
 * post's create_time in the max_cms_id preferences, the test winds that cursor back to post 103.
 * It then starts the service twice and expects one new-cms broadcast with count 2, which lights
 * the home dot, and one notification for the pushed banner. Advancing the main looper's clock in
 * 30-second steps drives further cycles, and after destroy no more broadcasts arrive. newCms reads
 * the broadcasts from the shadow application and filters them by action.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.obvevo.recreation.service.CmsNewCountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.StandIn;

/**
 * J34: the service the home screen starts polls the stand-in: newer posts than the stored cursor light the home
 * screen's new-posts dot (every 2 minutes), and the banner marked for push becomes one notification that opens
 * TopImageActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CmsNewCountServiceTest {

	@Test
	public void newPostsBadgeAndPushNotification() throws Exception {
		final Application app = Host.boot();
		CMSActivity home = Robolectric.buildActivity(CMSActivity.class).setup().get();
		final ListView feed = (ListView) home.findViewById(R.id.main_list);
		final String newest = StandIn.post(101).getString("create_time");
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The feed must have written its cursor first; otherwise that write could replace
				// the value set below.
				return feed.getAdapter() != null && feed.getAdapter().getCount() > 2
						&& newest.equals(app.getSharedPreferences("max_cms_id", 0).getString("cms_push_time", ""));
			}
		});
		// the feed's cursor as it was when post 103 was the newest: posts 101 and 102 are new since
		app.getSharedPreferences("max_cms_id", 0).edit()
				.putString("cms_push_time", StandIn.post(103).getString("create_time")).commit();
		// The application's queue of started services may hold other services first, so entries
		// are taken until CmsNewCountService is found.
		Intent start;
		do {
			start = shadowOf(app).getNextStartedService();
		} while (!CmsNewCountService.class.getName().equals(start.getComponent().getClassName()));
		// started again (MainActivity starts it too) while it runs: still one cycle of each check
		ServiceController<CmsNewCountService> service = Robolectric.buildService(CmsNewCountService.class, start)
				.create().startCommand(0, 1).startCommand(0, 2);

		final View dot = home.findViewById(R.id.hasNew);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dot.getVisibility() == View.VISIBLE;
			}
		});
		// Posts 101 and 102 are newer than post 103's create_time, so the count is "2".
		assertEquals("2", newCms(app).get(0).getStringExtra("count"));
		settle();
		// Even after two start commands, the requests already under way settle into a single
		// broadcast.
		assertEquals(1, newCms(app).size());
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		Notification push = shadowOf(nm).getAllNotifications().get(0);
		// Posting the notification also sets the hasNotification flag in its own preferences.
		assertTrue(app.getSharedPreferences("hasNotification", 0).getBoolean("hasNotification", false));
		// 8 minutes on: four more count checks, and the push check at 6 minutes finds the same push again
		Host.waitUntil(new Callable<Boolean>() {
			// Each poll moves the clock 30 seconds. Four more count checks at two-minute intervals
			// bring the total to 5, after eight minutes.
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
				return newCms(app).size() == 5;
			}
		});
		// The same Notification instance is still first, so finding the push again did not post a
		// new one.
		assertSame(push, shadowOf(nm).getAllNotifications().get(0));

		Intent open = shadowOf(push.contentIntent).getSavedIntent();
		assertEquals(TopImageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("姐闷儿晒图大赛开始啦", open.getStringExtra("push_title"));
		TopImageActivity page = Robolectric.buildActivity(TopImageActivity.class, open).setup().get();
		assertEquals(StandIn.baseUrl() + "/files/web/top1.html",
				shadowOf((WebView) page.findViewById(R.id.web_browse)).getLastLoadedUrl());
		// Opening TopImageActivity from the notification clears it.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// no checks once the service is destroyed
		service.destroy();
		// Four minutes would cover two count checks if the service were still running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		settle();
		assertEquals(5, newCms(app).size());
	}

	/** Lets requests already under way come back (3 s, the clock not moved). */
	private static void settle() throws Exception {
		// 150 rounds of idle plus a 20 ms sleep give about 3 seconds of real time while the
		// looper's clock stays put. Worker replies can post back without any timed check falling
		// due.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static List<Intent> newCms(Application app) {
		List<Intent> out = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.obvevo.recreation.new.cms".equals(i.getAction())) {
				out.add(i);
			}
		}
		return out;
	}
}
