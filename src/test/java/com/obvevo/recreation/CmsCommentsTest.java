/*
 * Covers a post's comments screen. For post 102 it checks that three seeded comments are listed
 * newest first, and that a guest ding raises one comment's good count on the server and disables
 * its control. Logged in as uid 1, a popup delete is offered only on one's own comment, and
 * finishing the screen returns the new total for the feed row. A second part posts ten comments to
 * post 109 over HTTP. It then checks that a failed second-page load keeps the list, and that after
 * a server reboot paging ends with the no-more-data text.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSONObject;
import com.obvevo.recreation.entity.CmsCommentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** J10: a post's comments, ding one, delete one's own (F9). */
@RunWith(RobolectricTestRunner.class)
public class CmsCommentsTest {

	@Test
	public void listDingAndDeleteOwnComment() throws Exception {
		Application app = Host.boot();
		Intent intent = new Intent(app, CMSCommentsActivity.class).putExtra("cmsid", "102");
		CMSCommentsActivity screen = Robolectric.buildActivity(CMSCommentsActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.main_list);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() >= 3;
			}
		});
		// The adapter count includes footer rows, so subtracting them leaves the comments alone.
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("箱子：我太难了", comment(list, 0).getContent());

		// A guest dings the newest comment (com_id 3, good 5).
		list.getChildAt(0).findViewById(R.id.layoutDing).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The server's good count for com_id 3 starts at 5, so 6 means the ding landed.
				return good(3) == 6;
			}
		});
		assertEquals(6, comment(list, 0).getGood());
		// The control is disabled after one ding, so a second click on the same row cannot count
		// twice.
		assertFalse(list.getChildAt(0).findViewById(R.id.layoutDing).isEnabled());

		// Logged in as uid 1: another's comment offers no delete, one's own (com_id 1, the last row) does.
		Host.login(screen, "jiemen001");
		// The newest row was written by another user, so clicking it must raise no popup.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(app).getLatestPopupWindow());
		// Row 2 is the oldest comment, com_id 1, which belongs to uid 1.
		list.performItemClick(list.getChildAt(2), 2, 0);
		PopupWindow remove = shadowOf(app).getLatestPopupWindow();
		assertTrue(remove.isShowing());
		remove.getContentView().findViewById(R.id.layoutRemove).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return StandIn.postComments(102).size() == 2;
			}
		});
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		for (JSONObject c : StandIn.postComments(102)) {
			assertTrue(c.getIntValue("com_id") != 1);
		}
		for (int i = 0; i < 2; i++) {
			assertTrue(comment(list, i).getCom_id() != 1);
		}
		// the feed row is handed one fewer
		screen.finish();
		// Three comments minus the deleted one give 2; the -1 default would show if the extra were
		// missing.
		assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("total", -1));

		// post 109 with 11 comments: a second page that cannot be had leaves the first shown, and paging goes on
		for (int i = 0; i < 10; i++) {
			// Posts straight to the server's comment endpoint as uid 2, bypassing the UI, so post
			// 109 gets these ten comments on top of its seeded one.
			HttpURLConnection c = (HttpURLConnection) new URL(StandIn.baseUrl() + "/gamecenter.service/cms!comment.open")
					.openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("cms_id=109&uid=2&content=good" + i).getBytes("UTF-8"));
			assertEquals(200, c.getResponseCode());
		}
		intent = new Intent(app, CMSCommentsActivity.class).putExtra("cmsid", "109");
		final ListView more = (ListView) Robolectric.buildActivity(CMSCommentsActivity.class, intent).setup().get()
				.findViewById(R.id.main_list);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the adapter to hold 11 entries before paging is tried.
				return more.getAdapter() != null && more.getAdapter().getCount() == 11;
			}
		});
		// With the server stopped, the second-page request cannot succeed.
		StandIn.stop();
		// Scrolling to the footer and reporting an idle scroll is what asks the screen for the
		// next page.
		toEnd(more);
		final View loading = more.findViewById(R.id.loading);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		});
		// After the failed load, the list is still shown with the same 11 entries.
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(11, more.getAdapter().getCount());
		Host.boot(); // the seed's post 109 has one comment, so page 2 is empty
		// Paging now reaches the rebooted server, whose empty page 2 makes the screen show its end
		// text.
		toEnd(more);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return more.findViewById(R.id.nomoredate_text).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Shows the list's last row (the footer) and lets the scroll settle there. */
	private static void toEnd(ListView list) {
		// The last adapter position is the footer row.
		list.setSelection(list.getAdapter().getCount() - 1);
		// Idling the main looper lets the list lay out at the new selection before the listener
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric does not raise scroll-state changes by itself, so the listener's idle
		// callback is called directly.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static CmsCommentInfo comment(ListView list, int position) {
		return (CmsCommentInfo) list.getItemAtPosition(position);
	}

	/**
	 * Reads a comment's good count from the server's copy of post 102. It returns -1 when no
	 * comment has that id, which keeps a polling condition false.
	 */
	private static int good(int comId) {
		for (JSONObject c : StandIn.postComments(102)) {
			if (c.getIntValue("com_id") == comId) {
				return c.getIntValue("good");
			}
		}
		return -1;
	}
}
