/*
 * Drives the feed's collect control end to end. It boots the app, waits for the first post row,
 * and clicks that row's collect count three times. The first click is made while logged out and
 * must only open the login screen, leaving no deferred action. After login, the second click must
 * add the post to the server's collection and to the local MyCmsDao store, and raise the shown
 * count by one; the third click must undo both. The static start and row helpers are reused by
 * other tests to reach a populated feed.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.Callable;

import com.obvevo.recreation.adapter.CmsAdapter;
import com.obvevo.recreation.db.MyCmsDao;
import com.obvevo.recreation.entity.CmsInfo;
import com.obvevo.recreation.manager.LoginSuccessDoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** J6: collect and uncollect a post from the feed. */
@RunWith(RobolectricTestRunner.class)
public class CmsCollectTest {

	@Test
	public void collectAndUncollectFromTheFeed() throws Exception {
		Application app = Host.boot();
		CMSActivity home = start();
		final ListView feed = (ListView) home.findViewById(R.id.main_list);
		// The holder's position is relative to the adapter, while getItemAtPosition counts header
		// views too, so the header count is added to reach the same post.
		final CmsInfo post = (CmsInfo) feed.getItemAtPosition(feed.getHeaderViewsCount() + row(feed).position);
		final int collects = post.getCollect_count();

		// Logged out: the click opens the login screen and stops there (goLogin(null), nothing deferred).
		row(feed).tvCollect.performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Nothing must be held back to run after login, so a later login does not collect the post
		// by itself.
		assertNull(LoginSuccessDoManager.getInstance().getLoginSuccessDo());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		Host.login(login, "jiemen001");
		assertTrue(StandIn.collection("jiemen001").isEmpty());

		final MyCmsDao mycms = new MyCmsDao(home);
		// The holder is looked up afresh for each click rather than kept, so the click reaches
		// whatever row view the list currently shows.
		row(feed).tvCollect.performClick();
		// The server's collection and the local store are both updated asynchronously, so both are
		// polled together before the shown count is checked.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return StandIn.collection("jiemen001").contains(post.getCms_id())
						&& mycms.getCmsById(post.getCms_id(), 1) != null;
			}
		});
		// collects was read before any click, so the row must show it plus one; for example 7
		// becomes "8".
		assertEquals(String.valueOf(collects + 1), row(feed).tvCollect.getText().toString());

		row(feed).tvCollect.performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return StandIn.collection("jiemen001").isEmpty() && mycms.getCmsById(post.getCms_id(), 1) == null;
			}
		});
		assertEquals(String.valueOf(collects), row(feed).tvCollect.getText().toString());
		assertFalse(mycms.getMyCmsCollect(1).containsKey(post.getCms_id()));
	}

	/** Starts the app from Welecome and waits until the feed shows a post row. */
	static CMSActivity start() throws Exception {
		Robolectric.buildActivity(Welecome.class).setup();
		CMSActivity home = Host.follow();
		final ListView feed = (ListView) home.findViewById(R.id.main_list);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(feed) != null;
			}
		});
		return home;
	}

	/** The holder of the first post row the feed shows. */
	static CmsAdapter.ViewHolder row(ListView feed) {
		// Only children tagged with a ViewHolder count as post rows, so headers and other views
		// are skipped. Null means no post row is laid out yet, which start() polls on.
		for (int i = 0; i < feed.getChildCount(); i++) {
			View child = feed.getChildAt(i);
			if (child.getTag() instanceof CmsAdapter.ViewHolder) {
				return (CmsAdapter.ViewHolder) child.getTag();
			}
		}
		return null;
	}
}
