/*
 * Checks four paged lists: gifts, prize activities, lotteries and point tasks. It pads the seed to
 * 13 entries of each kind and writes it to a temp file that the standin.seed property points to
 * before Host.boot. page() waits for a row count and then scrolls to the last row, which asks for
 * the next page. Each list is first seen at 10 rows and then at its full size, which shows both
 * that page 2 is appended and that a short page stops further loading.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvevo.recreation.entity.ActionInfo;
import com.obvevo.recreation.entity.DrawLotteryInfo;
import com.obvevo.recreation.entity.GamePrizeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * J33, J31: my gifts, the prize activities, the lottery privileges and the point tasks page on scrolling to the last
 * row: page 2 starts at row 11, and a short page ends the list. The seed gets 13 activities, lotteries and tasks, and
 * dashu2013 400 points, which buy 11 gifts.
 */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

	@Test
	public void pages() throws Exception {
		// The seed path is relative to the working directory, so the test must run from the
		// project root.
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/backend/data/seed.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray activities = seed.getJSONArray("activities");
		// Numbering starts just after the existing entries, so ids stay unique; if the seed
		// already has 13 or more, nothing is added.
		for (int i = activities.size() + 1; i <= 13; i++) {
			activities.add(JSON.parseObject("{\"id\":" + i + ",\"title\":\"活动" + i + "\",\"description\":\"第" + i
					+ "个活动\",\"age\":" + (100 - i) + ",\"days\":10}"));
		}
		JSONArray lotteries = seed.getJSONArray("lotteries");
		for (int i = lotteries.size() + 1; i <= 13; i++) {
			lotteries.add(JSON.parseObject("{\"draw_id\":" + i + ",\"draw_title\":\"抽奖" + i
					+ "\",\"cast_score\":10,\"prizes\":[]}"));
		}
		JSONArray tasks = seed.getJSONArray("tasks");
		for (int i = tasks.size() + 1; i <= 13; i++) {
			tasks.add(JSON.parseObject("{\"act_id\":" + i + ",\"act_type\":\"UPLOAD_HEAD\",\"act_title\":\"任务" + i
					+ "\",\"act_reward\":1,\"act_schedule_total\":1}"));
		}
		// Index 2 in the users array is the user bought for below through uid 3.
		seed.getJSONArray("users").getJSONObject(2).put("point", 400);
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("standin.seed", file.getPath());
		Host.boot();
		// The gifts are bought before login, so the gifts screen sees all 11 on its first
		// requests.
		for (int i = 0; i < 11; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL(StandIn.baseUrl() + "/gamecenter.service/gift!exchange.open")
					.openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write("uid=3&gift_id=3".getBytes("UTF-8"));
			assertEquals(200, c.getResponseCode());
		}
		Host.login(Robolectric.buildActivity(AboutActivity.class).setup().get(), "dashu2013");

		ListView gifts = (ListView) Robolectric.buildActivity(MyGameGiftsActivity.class).setup().get()
				.findViewById(R.id.listView);
		page(gifts, 10);
		// Page 2 brings one gift, making 11 rows; because that page is short, the scroll at the
		// end of page() asks for nothing more.
		page(gifts, 11);

		ListView prizes = (ListView) Robolectric.buildActivity(GetPrizeActivity.class).setup().get()
				.findViewById(R.id.listView);
		page(prizes, 10);
		page(prizes, 13);
		// Row index 10 is the eleventh row, the first of page 2, so it must hold 活动11.
		assertEquals("活动11", ((GamePrizeInfo) prizes.getAdapter().getItem(10)).getTitle());
		assertEquals("活动13", ((GamePrizeInfo) prizes.getAdapter().getItem(12)).getTitle());

		ListView draws = (ListView) Robolectric.buildActivity(MyDrawLotteryActivity.class).setup().get()
				.findViewById(R.id.listView);
		page(draws, 10);
		page(draws, 13);
		assertEquals(11, ((DrawLotteryInfo) draws.getAdapter().getItem(10)).getDraw_id());

		ListView tasksList = (ListView) Robolectric.buildActivity(MyScoreTaskActivity.class).setup().get()
				.findViewById(R.id.listView);
		page(tasksList, 10);
		page(tasksList, 13);
		assertEquals(11, ((ActionInfo) tasksList.getAdapter().getItem(10)).getAct_id());
	}

	/** Waits until the list holds n rows, then scrolls to its last row and lets it settle (which may ask for a page). */
	private static void page(final ListView list, final int n) throws Exception {
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// These lists have no header or footer, so the adapter's count equals the row
				// count n.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
		list.setSelection(n - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Going through the shadow's listener reports the scroll's end as a finished fling would,
		// which is what makes the list ask for the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
