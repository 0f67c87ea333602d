/*
 * As a guest, dings post 101 and cais post 102 from the feed. It then checks the row text, the
 * server's counts and the cms_gb_count cache, whose arrays hold the ding count and then the cai
 * count. A ding by uid 2 is sent straight to the server, and a pull refresh must then lift post
 * 101's row and cache to the server's higher count.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.concurrent.Callable;

import com.obvevo.recreation.db.CmsGbCountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * J5: a guest dings and cais posts in the feed; the row, the stand-in and the local count cache (cms_gb_count)
 * rise, and the cache keeps a post's row when the server's count has grown past it (F7).
 */
@RunWith(RobolectricTestRunner.class)
public class DingCaiTest {

	@Test
	public void guestDingAndCaiCountInTheRowTheServerAndTheCache() throws Exception {
		CMSActivity home = FeedTest.start();
		ListView feed = FeedTest.feed(home);
		CmsGbCountDao counts = new CmsGbCountDao(home);

		FeedTest.row(feed, 101).findViewById(R.id.dingLayout).performClick();
		FeedTest.row(feed, 102).findViewById(R.id.caiLayout).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The counts start at 18 and 2, so one click each gives 19 and 3.
				return StandIn.post(101).getIntValue("good_count") == 19 && StandIn.post(102).getIntValue("bad_count") == 3;
			}
		});
		assertEquals("19", FeedTest.text(FeedTest.row(feed, 101), R.id.tvDingCount));
		assertEquals("3", FeedTest.text(FeedTest.row(feed, 102), R.id.tvCaiCount));
		assertArrayEquals(new Integer[] { 19, 1 }, counts.getAllGBCount().get(101));
		// Only the clicked count moves in the cache, so post 102 keeps its 42 dings next to its
		// new 3 cais.
		assertArrayEquals(new Integer[] { 42, 3 }, counts.getAllGBCount().get(102));

		// another user dings 101 too; the refreshed feed brings the server's higher count into the cache
		FeedTest.standIn("cms!action.open", null, "cms_id=101&type=1&uid=2&action_type=2");
		FeedTest.pull(feed);
		// The refresh reports no new posts; only the counts changed.
		FeedTest.waitMessage(home, "更新0条");
		assertEquals("20", FeedTest.text(FeedTest.row(feed, 101), R.id.tvDingCount));
		assertArrayEquals(new Integer[] { 20, 1 }, counts.getAllGBCount().get(101));
	}
}
