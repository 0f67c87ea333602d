/*
 * Starts the app through Welecome, then checks the feed's first page, a pull-refresh that brings
 * in a post written from a second client, paging to the end, and a restart with the StandIn
 * stopped so that only the local cache can fill the list. The static helpers build on each other:
 * drag feeds scrollToEnd and pull, row and text read posts off screen, and waitRows, waitFirst and
 * waitMessage poll through Host.waitUntil. The adapter positions used here assume two header rows
 * before the posts and one footer after them.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvevo.recreation.db.MyCmsDao;
import com.obvevo.recreation.entity.CmsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIn;

/**
 * J2: the newest feed from the app's start, pull-refresh with a newer post, the next page at the list's end, and
 * the local cache on the next start. Its static helpers serve the other feed tests (J3-J9).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Test
	public void feedRefreshesPagesAndShowsTheCacheNextTime() throws Exception {
		CMSActivity home = start();
		ListView feed = feed(home);
		// The first page holds 10 posts.
		assertEquals(10, rows(feed));
		assertEquals(StandIn.post(101).getString("content_text"), text(row(feed, 101), R.id.tvTextContent));

		// Logs in over HTTP as a second account with the form as given, then writes a post as that
		// account's uid 4.
		String seid = standIn("account!login.open", null, "username=editor001&password=e14fcd72fc01736928c70c08a0328de5")
				.getString("seid");
		int id = standIn("cms!write.open", seid, "uid=4&content=" + URLEncoder.encode("小编新帖：周末活动预告", "UTF-8"))
				.getIntValue("cms_id");
		pull(feed);
		waitFirst(feed, id);
		// One new post on top of the 25 already on the server makes 26 in all.
		assertEquals("更新1条，共26条", text(home, R.id.tvRefleshCount));
		assertEquals("小编新帖：周末活动预告", text(row(feed, id), R.id.tvTextContent));

		// Each scroll to the end loads a page: 10 → 20 → 26, and the third scroll finds nothing
		// more and shows the no-more footer.
		scrollToEnd(feed);
		waitRows(feed, 20);
		assertEquals(StandIn.post(110).getString("content_text"), text(row(feed, 110), R.id.tvTextContent));
		scrollToEnd(feed);
		waitRows(feed, 26);
		scrollToEnd(feed);
		assertEquals(View.VISIBLE, home.findViewById(R.id.nomoredate_text).getVisibility()); // 没有更多内容了

		final MyCmsDao cache = new MyCmsDao(home);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The cache is written in the background, so the test waits until all 26 posts are
				// there before stopping the StandIn.
				return cache.getCmsCache(0, 0, 30).size() == 26;
			}
		});
		// With the StandIn stopped, the restarted feed can only come from the cache, which must
		// still hold the new post.
		StandIn.stop();
		ActivityController<CMSActivity> again = Robolectric.buildActivity(CMSActivity.class).setup();
		CMSActivity next = again.get();
		waitRows(feed(next), 10);
		assertEquals("小编新帖：周末活动预告", text(row(feed(next), id), R.id.tvTextContent));

		// on a system version of 10 or more the header moves by the property animator, not a view animation
		CMSActivity.hideBottomBarNotVisble();
		assertNull(next.findViewById(R.id.layoutHeader).getAnimation());
		// closing the screen releases its binding to the download service
		again.pause().stop().destroy();
		// Destroying the screen leaves exactly one unbound service connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		// two pages handed to the cache one right after the other are both kept
		List<CmsInfo> cached = cache.getCmsCache(0, 0, 30);
		// Clearing the cache and adding its two halves back to back must keep all 26 rows, not
		// only the second batch.
		cache.delete_all(0);
		cache.add(cached.subList(0, 13));
		cache.add(cached.subList(13, 26));
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cache.getCmsCache(0, 0, 30).size() == 26;
			}
		});
	}

	/** The app as it starts: the stand-in, Welecome, then the feed it opens, once the first page is shown. */
	static CMSActivity start() throws Exception {
		Host.boot();
		Robolectric.buildActivity(Welecome.class).setup();
		CMSActivity home = Host.follow();
		waitRows(feed(home), 10);
		return home;
	}

	static ListView feed(Activity activity) {
		return (ListView) activity.findViewById(R.id.main_list);
	}

	/** The posts the feed holds (its adapter also holds the pull header, the banner header and the footer). */
	static int rows(ListView feed) {
		// For example, an adapter count of 13 is 10 posts plus the pull header, the banner header
		// and the footer.
		return feed.getAdapter() == null ? 0 : feed.getAdapter().getCount() - 3;
	}

	static void waitRows(final ListView feed, final int n) throws Exception {
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(feed) >= n;
			}
		});
	}

	/** Waits until the feed's first post is the one given. */
	static void waitFirst(final ListView feed, final int cmsId) throws Exception {
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Position 2 is the first post, after the two header rows.
				return rows(feed) > 0 && ((CmsInfo) feed.getAdapter().getItem(2)).getCms_id() == cmsId;
			}
		});
	}

	/** Waits until the message over the feed (tvRefleshCount) starts so. */
	static void waitMessage(final Activity activity, final String start) throws Exception {
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity, R.id.tvRefleshCount).startsWith(start);
			}
		});
	}

	/** The on-screen row of a post, scrolled into view. */
	static View row(ListView feed, int cmsId) {
		// Starts at 2 and stops before the last position, which skips both headers and the footer.
		for (int i = 2; i < feed.getAdapter().getCount() - 1; i++) {
			if (((CmsInfo) feed.getAdapter().getItem(i)).getCms_id() == cmsId) {
				feed.setSelection(i);
				// Idling the looper lays out the selection, so the row's child index is its
				// adapter position minus the first visible position.
				ShadowLooper.idleMainLooper();
				return feed.getChildAt(i - feed.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no post " + cmsId + " in the feed");
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** A finger drag on a list from y0 to y1 in four moves, slow enough not to fling. */
	static void drag(ListView list, int y0, int y1) {
		ShadowLooper.idleMainLooper();
		// The moves are 500 ms apart and end 500 ms before the up event, so the speed stays low;
		// for a pull from 10 to 1210 the moves land at 310, 610, 910 and 1210.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 4, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	static void scrollToEnd(ListView feed) {
		// Selects the footer, then drags 200 px upward from there so that the list asks for its
		// next page.
		feed.setSelection(feed.getAdapter().getCount() - 1);
		drag(feed, 300, 100);
	}

	/** The pull-down gesture from the feed's top. */
	static void pull(ListView feed) {
		feed.setSelection(0);
		// Drags 1200 px down from the top row, far enough for the pull header to trigger a
		// refresh.
		drag(feed, 10, 1210);
	}

	/** A call to the stand-in from another device (the form's values encoded once); answers its result. */
	static JSONObject standIn(String action, String seid, String form) throws Exception {
		// Posts the form to the StandIn's gamecenter.service action, sending the session as a seid
		// cookie when one is given.
		HttpURLConnection c = (HttpURLConnection) new URL(StandIn.baseUrl() + "/gamecenter.service/" + action)
				.openConnection();
		c.setDoOutput(true);
		if (seid != null) {
			c.setRequestProperty("Cookie", "seid=" + seid);
		}
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		JSONObject reply = JSON.parseObject(new String(readAll(c), "UTF-8"));
		// The whole reply is used as the failure message, so a refused call shows what the server
		// said.
		assertEquals(reply.toString(), "ok", reply.getString("response"));
		return reply.getJSONObject("result");
	}

	static byte[] readAll(HttpURLConnection c) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = c.getInputStream();
		byte[] buf = new byte[8192];
		// The loop stops once read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
