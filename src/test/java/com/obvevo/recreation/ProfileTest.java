/*
 * Exercises UserInfoActivity opened two ways: from a feed row's author area and from the side-menu
 * header. It drives the PullDownView with synthetic MotionEvents from pullDown, advances the main
 * looper to end a refresh, and pages the post list through scrollToEnd, once while the shadow
 * ConnectivityManager reports no network. Profile list counts always include a header and a
 * footer, which loaded() adds. Posts are written through cms!write.open with the logged-in session
 * so jiemen001 has more than one page.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Calendar;

import com.obvevo.recreation.customview.PullDownView;
import com.obvevo.recreation.manager.CMLoginInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** J16: a user's profile and posts, from a feed row's author and from the side-menu header. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void profilesShowTheHeaderAndThePostsAndPageOnScrolling() throws Exception {
		Host.boot();
		CMSActivity home = Robolectric.buildActivity(CMSActivity.class).setup().get();
		ListView feed = (ListView) home.findViewById(R.id.main_list);
		// A one-element array lets the lambda hand the found view back out.
		View[] author = new View[1];
		// The feed loads in the background, so visible rows are scanned again on every poll until
		// one shows the author's nickname.
		Host.waitUntil(() -> {
			for (int i = 0; i < feed.getChildCount(); i++) {
				TextView nick = (TextView) feed.getChildAt(i).findViewById(R.id.tvNickName);
				if (nick != null && "大叔不萌".equals(nick.getText().toString())) {
					author[0] = feed.getChildAt(i).findViewById(R.id.layoutUserArea);
				}
			}
			return author[0] != null;
		});
		author[0].performClick();
		UserInfoActivity other = Host.follow();
		ListView posts = loaded(other, StandIn.postsBy("dashu2013").size());
		assertEquals("大叔不萌", LoginTest.text(other, R.id.edit_nick));
		// The expected age is just the current year minus 1988, without regard to month or day.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1988) + "岁", LoginTest.text(other, R.id.age));
		assertEquals("天蝎座", LoginTest.text(other, R.id.xing_zuo));

		// pull down: the indicator runs and closes again, the list stays as it is
		View pull = other.findViewById(R.id.refresh_root);
		// a short pull, once the header says release to refresh, refreshes on release
		long t = SystemClock.uptimeMillis();
		// A 30-pixel pull, from y 100 to 130 in three moves, is enough to reach the release
		// prompt.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		for (int y = 110; y <= 130; y += 10) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		assertEquals(other.getString(R.string.refresh_release_text), LoginTest.text(other, R.id.head_tipsTextView));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 130, 0));
		assertEquals(View.VISIBLE, pull.findViewById(R.id.head_progressBar).getVisibility());
		// pulling again while it refreshes leaves the refresh as it is
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		// This second gesture pulls 200 pixels while the first refresh is still running, and the
		// progress bar must stay as it was.
		for (int y = 110; y <= 300; y += 10) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		assertEquals(View.VISIBLE, pull.findViewById(R.id.head_progressBar).getVisibility());
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
		// Advancing the looper by 100 ms lets the refresh finish and the header close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, pull.findViewById(R.id.head_progressBar).getVisibility());
		// A pull of 1000 pixels, far past the release point, must start one refresh that also
		// closes within 100 ms.
		t = pullDown(pull, 1100);
		assertEquals(View.VISIBLE, pull.findViewById(R.id.head_progressBar).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, pull.findViewById(R.id.head_progressBar).getVisibility());
		// The post count is unchanged after the refreshes: still every post plus header and
		// footer.
		assertEquals(StandIn.postsBy("dashu2013").size() + 2, posts.getCount());
		// a pull view made in code takes a pull as the one from the layout does
		PullDownView made = new PullDownView(other);
		made.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		made.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200, 0));
		// One 100-pixel move is enough for a PullDownView made in code to show its first child.
		assertEquals(View.VISIBLE, made.getChildAt(0).getVisibility());

		// one's own profile from the side-menu header, with more posts than a page
		Host.login(home, "jiemen001");
		// logged in, another user's profile keeps that user's star sign when one comes back to it
		ActivityController<UserInfoActivity> again = Robolectric.buildActivity(UserInfoActivity.class, other.getIntent()).setup();
		loaded(again.get(), StandIn.postsBy("dashu2013").size());
		// Running through pause, stop, restart and resume must keep the star sign the profile
		// showed before.
		again.pause().stop().restart().start().resume();
		assertEquals("天蝎座", LoginTest.text(again.get(), R.id.xing_zuo));
		for (int i = 0; i < 3; i++) {
			write(CMLoginInfoManager.getIntance().getCMUserInfo().getSessionId(), "第" + i + "条新帖子");
		}
		home.findViewById(R.id.userinfo_lin).performClick();
		UserInfoActivity own = Host.follow();
		// The first page holds ten posts even though jiemen001 now has more.
		ListView mine = loaded(own, 10);
		assertEquals(String.valueOf(StandIn.points("jiemen001")), LoginTest.text(own, R.id.totalpoint));
		// the next page fails without a network; with the network back the next scroll brings it
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		scrollToEnd(mine);
		// The loading view going back to GONE marks the end of the failed attempt.
		Host.waitUntil(() -> mine.findViewById(R.id.loading).getVisibility() == View.GONE);
		shadowOf(cm).setActiveNetworkInfo(net);
		scrollToEnd(mine);
		loaded(own, StandIn.postsBy("jiemen001").size());
		// With every post loaded, one more scroll must show the no-more-data text instead of
		// asking again.
		scrollToEnd(mine);
		assertEquals(View.VISIBLE, own.findViewById(R.id.nomoredate_text).getVisibility());

		// with no network one's profile shows an empty list, and a pull on it refreshes
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.userinfo_lin).performClick();
		UserInfoActivity offline = Host.follow();
		// Even without data the list becomes visible, which leaves a pull view to act on.
		Host.waitUntil(() -> offline.findViewById(R.id.main_list).getVisibility() == View.VISIBLE);
		View empty = offline.findViewById(R.id.refresh_root);
		// A 200-pixel pull on the empty profile must still start a refresh.
		pullDown(empty, 300);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.head_progressBar).getVisibility());
	}

	/** Pulls the view down from y 100 to the given y in steps of 10 and lets go; returns the gesture's time. */
	private static long pullDown(View pull, int to) {
		// The down, move and up events all share one timestamp, and that time is returned so the
		// caller can reuse it for later events.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		// For any target below 110 no move is sent, only the press and the release.
		for (int y = 110; y <= to; y += 10) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
		return t;
	}

	/** Waits until the profile list holds the given number of posts (plus its header and footer). */
	private static ListView loaded(UserInfoActivity profile, int rows) throws Exception {
		ListView list = (ListView) profile.findViewById(R.id.main_list);
		// The extra 2 accounts for the list's header and footer.
		Host.waitUntil(() -> list.getAdapter() != null && list.getCount() == rows + 2);
		return list;
	}

	/** Brings the list's last row into view and reports the scroll's end, as a fling to the bottom would. */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// AbsListView keeps its listener in a private field, so reflection reaches the screen's
		// paging listener directly.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Posts a text to the stand-in as the logged-in user would (cms!write.open). */
	private static void write(String seid, String content) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StandIn.baseUrl() + "/gamecenter.service/cms!write.open").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "seid=" + seid);
		// The content is URL-encoded because the Chinese text would not survive as a raw form
		// value.
		c.getOutputStream().write(("content=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
	}
}
