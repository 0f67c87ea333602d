package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.function.ObjIntConsumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvevo.recreation.entity.CmsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * J3: the rank dropdown switches the feed to the 8 h, 24 h and week lists (most dinged first) and to "穿越", one
 * earlier day the server picks, paged from the server, with a hint when that day has no posts.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

	@Test
	public void dropdownShowsRankListsAndCrossesToAnEarlierDay() throws Exception {
		CMSActivity home = FeedTest.start();
		ListView feed = FeedTest.feed(home);

		// Entry 1 is the 8 h list: post 105 first, eight rows.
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
		// The day is whatever follows the prefix; it must not be today.
		String day = shown.substring("为您穿越到了".length());
		assertNotEquals(LocalDate.now().toString(), day);
		// Every item from index 2 up to the one before the last must have a create_time whose
		// first ten characters match that day.
		for (int i = 2; i < feed.getAdapter().getCount() - 1; i++) {
			assertEquals(day, ((CmsInfo) feed.getAdapter().getItem(i)).getCreate_time().substring(0, 10));
		}

		// back to 最新: loaded from the start, as after a rank list
		choose(home, 0);
		FeedTest.waitMessage(home, "更新");
		// Going back to 最新 reloads from the start, so all 25 seeded posts count as new.
		assertEquals("更新25条，共25条", FeedTest.text(home, R.id.tvRefleshCount));

		// with 20 posts cached and the list pulled back to its first page, 穿越 pages from the server, not from the
		// cache: on a server whose posts are all from one day three days ago
		FeedTest.scrollToEnd(feed);
		FeedTest.waitRows(feed, 20);
		FeedTest.pull(feed);
		FeedTest.waitMessage(home, "更新0条");
		LocalDate past = LocalDate.now().minusDays(3);
		// Minutes from noon three days ago until now; at 15:00 now, for example, that is 3 × 1440
		// + 180 = 4500.
		int age = (int) Duration.between(past.atTime(12, 0), LocalDateTime.now()).toMinutes();
		// Adding the index makes each post one minute older than the one before, so every post
		// still falls on the same day.
		restart((post, i) -> post.put("age", age + i));
		choose(home, 4);
		FeedTest.waitMessage(home, "为您穿越到了" + past);
		FeedTest.scrollToEnd(feed);
		FeedTest.waitRows(feed, 20);
		for (int i = 2; i < feed.getAdapter().getCount() - 1; i++) {
			assertEquals(past.toString(), ((CmsInfo) feed.getAdapter().getItem(i)).getCreate_time().substring(0, 10));
		}

		// a 穿越 day without posts keeps its no-data hint
		restart((post, i) -> post.put("status", 0));
		choose(home, 4);
		// With no posts for the chosen day the list ends up with zero rows.
		Host.waitUntil(() -> FeedTest.rows(feed) == 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutNoData).getVisibility());
	}

	/** Restarts the stand-in on the seed with each post (and its index) changed so. */
	private static void restart(ObjIntConsumer<JSONObject> change) throws Exception {
		// Reading the seed from disk each time means changes never carry over from one restart to
		// the next.
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/backend/data/seed.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray posts = seed.getJSONArray("posts");
		for (int i = 0; i < posts.size(); i++) {
			change.accept(posts.getJSONObject(i), i);
		}
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("standin.seed", file.getPath());
		// standin.seed is set just before Host.boot, so the boot picks up the changed seed.
		Host.boot();
	}

	/** Opens the dropdown and taps one of its entries. */
	private static void choose(CMSActivity home, int position) {
		home.findViewById(R.id.layoutSelectRank).performClick();
		ListView ranks = (ListView) home.findViewById(R.id.rankList);
		// Running the main looper lets the opened dropdown lay out its rows before getChildAt
		// reads them.
		ShadowLooper.idleMainLooper();
		ranks.performItemClick(ranks.getChildAt(position), position, position);
	}
}
