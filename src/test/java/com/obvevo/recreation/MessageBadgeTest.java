/*
 * Starts CMSActivity and finds its start of MessageNewCountService among the started services. The
 * test then runs that service by hand with two start commands. After login, MessageActivity's list
 * is loaded, and the settings screen's badge is watched while the main looper's clock moves in 10
 * s steps. A gift exchange request to StandIn produces a new message. Counting broadcasts of the
 * new-message action shows one per 10 s check, and none after destroy.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.obvevo.recreation.service.MessageNewCountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.StandIn;

/**
 * J35: the home screen starts the new-message service; once my messages have been read it polls every 10 s, and
 * the settings screen shows the badge when a new message has come, not before.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBadgeTest {

	@Test
	public void badge() throws Exception {
		final Application app = Host.boot();
		ActivityController<CMSActivity> start = Robolectric.buildActivity(CMSActivity.class).setup();
		CMSActivity home = start.get();
		Intent started;
		// getNextStartedService hands out started services in order, and this loop skips the
		// others. If the message service never started, started becomes null and the loop throws.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(MessageNewCountService.class.getName()));
		// started again (as a new home screen does) while it runs: still one polling cycle
		ServiceController<MessageNewCountService> service = Robolectric.buildService(MessageNewCountService.class, started)
				.create().startCommand(0, 1).startCommand(0, 2);

		Host.login(home, "jiemen001");
		final ListView list = (ListView) Robolectric.buildActivity(MessageActivity.class).setup().get()
				.findViewById(R.id.msglist);
		// An adapter on the message list is the sign that the messages have been read.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		home.findViewById(R.id.setting).performClick();
		final View badge = Host.<MoreActivity>follow().findViewById(R.id.new_msg_image);
		// Only the home screen is paused and stopped. The badge view comes from the MoreActivity
		// opened just before.
		start.pause().stop();

		// 10 s of looper time passes with no new message, and the badge must stay GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.GONE, badge.getVisibility());

		// POSTs uid=1 and gift_id=3 to StandIn's gift exchange and requires a 200 reply.
		HttpURLConnection c = (HttpURLConnection) new URL(StandIn.baseUrl() + "/gamecenter.service/gift!exchange.open")
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("uid=1&gift_id=3".getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});
		// each 10 s check broadcasts the new message once; none after the service is destroyed
		final int polled = newMsg(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return newMsg(app) > polled;
			}
		});
		// Lets replies still in flight land without moving the clock, so no further tick can fire.
		// Exactly one more broadcast is expected.
		settle();
		assertEquals(polled + 1, newMsg(app));
		service.destroy();
		// 30 s of looper time after destroy would cover three checks, yet the count must not
		// change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		settle();
		assertEquals(polled + 1, newMsg(app));
	}

	/**
	 * Counts every broadcast of the new-message action since boot, not just recent ones.
	 */
	private static int newMsg(Application app) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.obvevo.recreation.new.msg".equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** Lets requests already under way come back (3 s, the clock not moved). */
	private static void settle() throws Exception {
		// 150 rounds of idle plus a 20 ms sleep come to about 3 s of real time.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
