package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.time.LocalDate;

import com.obvevo.recreation.entity.CmsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * J3: the rank dropdown switches the feed to the 8 h, 24 h and week lists (most dinged first) and to "穿越", one
 * earlier day the server picks.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

	@Test
	public void dropdownShowsRankListsAndCrossesToAnEarlierDay() throws Exception {
		CMSActivity home = FeedTest.start();
		ListView feed = FeedTest.feed(home);

		choose(home, 1);
		FeedTest.waitFirst(feed, 105);
		assertEquals(8, FeedTest.rows(feed));
		choose(home, 2);
		FeedTest.waitFirst(feed, 109);
		assertEquals(10, FeedTest.rows(feed));
		choose(home, 3);
		FeedTest.waitFirst(feed, 116);
		assertEquals(10, FeedTest.rows(feed));

		choose(home, 4);
		FeedTest.waitMessage(home, "为您穿越到了");
		String shown = FeedTest.text(home, R.id.tvRefleshCount);
		assertTrue(shown, shown.startsWith("为您穿越到了"));
		String day = shown.substring("为您穿越到了".length());
		assertNotEquals(LocalDate.now().toString(), day);
		for (int i = 2; i < feed.getAdapter().getCount() - 1; i++) {
			assertEquals(day, ((CmsInfo) feed.getAdapter().getItem(i)).getCreate_time().substring(0, 10));
		}

		// back to 最新: loaded from the start, as after a rank list
		choose(home, 0);
		FeedTest.waitMessage(home, "更新");
		assertEquals("更新25条，共25条", FeedTest.text(home, R.id.tvRefleshCount));
	}

	/** Opens the dropdown and taps one of its entries. */
	private static void choose(CMSActivity home, int position) {
		home.findViewById(R.id.layoutSelectRank).performClick();
		ListView ranks = (ListView) home.findViewById(R.id.rankList);
		ShadowLooper.idleMainLooper();
		ranks.performItemClick(ranks.getChildAt(position), position, position);
	}
}
