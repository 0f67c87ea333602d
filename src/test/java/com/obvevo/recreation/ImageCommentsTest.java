/*
 * Works through a picture topic's comment list against the StandIn: reading it, dinging a comment
 * as a guest, writing after a required login, the empty and length rules, replying with a quote,
 * refusing a reply to oneself, and removing one's own comment from a popup. The screen shows the
 * newest comment first while the StandIn lists the oldest first, which is why server checks use
 * the last entry or index 1. Write screens do not report back on their own; returnTo hands their
 * result to the comments screen. The comments and list fields are set at the start of the test,
 * before any helper reads them.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** J15: a picture topic's comments: read, ding, write (length rule), reply, delete one's own (F9). */
@RunWith(RobolectricTestRunner.class)
public class ImageCommentsTest {

	private ImageCommentsActivity comments;
	private ListView list;

	@Test
	public void readDingWriteReplyAndDeleteOwn() throws Exception {
		Application app = Host.boot();
		// as ImageDetailActivity's comment button sends it: tid as a String; 周末的樱花 has two comments
		Intent open = new Intent(app, ImageCommentsActivity.class).putExtra("tid", "201");
		// The tid extra is sent as a String.
		comments = Robolectric.buildActivity(ImageCommentsActivity.class, open).setup().get();
		list = (ListView) comments.findViewById(R.id.main_list);
		// Two comments plus the footer row make an adapter count of 3.
		waitForRows(2);
		assertEquals("求滤镜", text(0, R.id.tvContent));
		assertEquals("拍得真好看", text(1, R.id.tvContent));

		// a guest dings the newest: counted here and on the server, and cannot ding it again
		row(0).findViewById(R.id.layoutDing).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return StandIn.topicComments(201).get(1).getIntValue("good") == 2;
			}
		});
		assertEquals("2", text(0, R.id.tvDingCount));
		// After a ding, the ding button is disabled so the same comment cannot be dinged twice.
		assertFalse(row(0).findViewById(R.id.layoutDing).isEnabled());

		// writing needs a login first; then the length rule, then the comment is stored and listed first
		comments.findViewById(R.id.layoutBottom).performClick();
		// The write button first opens the login screen; once logged in, the write screen follows.
		LoginActivity login = Host.follow();
		Host.login(login, "jiemen001");
		ImageCommentWriteActivity write = Host.follow();
		submit(write, " ");
		assertEquals("评论内容不能为空!", toast());
		submit(write, "好");
		assertEquals("请输入2-500个字!", toast());
		// A refused comment keeps the write screen open.
		assertFalse(write.isFinishing());
		submit(write, "樱花开得真好");
		// The comments screen only reloads once it receives the write screen's result.
		returnTo(write);
		waitForRows(3);
		assertEquals("樱花开得真好", text(0, R.id.tvContent));
		JSONObject mine = last(StandIn.topicComments(201));
		assertEquals("樱花开得真好", mine.getString("content"));
		// uid 1 is the logged-in account.
		assertEquals(1, mine.getIntValue("uid"));

		// one cannot reply to oneself; a reply quotes the comment it answers
		row(0).findViewById(R.id.layoutRef).performClick();
		assertEquals("不能回复自己的评论", toast());
		// Row 1 is the older comment from another user; the reply stores that comment's id, 10, as
		// quote_id.
		row(1).findViewById(R.id.layoutRef).performClick();
		write = Host.follow();
		assertEquals("回复：桃子酱", ((EditText) write.findViewById(R.id.etTextContent)).getHint().toString());
		submit(write, "同求滤镜");
		returnTo(write);
		waitForRows(4);
		JSONObject reply = last(StandIn.topicComments(201));
		assertEquals("同求滤镜", reply.getString("content"));
		assertEquals(10, reply.getIntValue("quote_id"));

		// tapping another's comment offers nothing; tapping one's own (the reply, now first) offers removal,
		// which removes it here and on the server
		list.performItemClick(list.getChildAt(2), 2, 0);
		// Tapping another user's comment shows no popup.
		assertTrue(shadowOf(app).getLatestPopupWindow() == null);
		assertEquals("同求滤镜", text(0, R.id.tvContent));
		// The account's own reply is now at position 0, and tapping it offers removal.
		list.performItemClick(list.getChildAt(0), 0, 0);
		PopupWindow remove = shadowOf(app).getLatestPopupWindow();
		assertTrue(remove.isShowing());
		remove.getContentView().findViewById(R.id.layoutRemove).performClick();
		waitForRows(3);
		assertEquals("樱花开得真好", text(0, R.id.tvContent));
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return StandIn.topicComments(201).size() == 3;
			}
		});
		assertEquals("樱花开得真好", last(StandIn.topicComments(201)).getString("content"));
		// the picture set's count: two written, one removed
		assertEquals(1, ImageDetailActivity.commentsCount);
	}

	private void waitForRows(final int n) throws Exception {
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// the footer row follows the comments
				return list.getAdapter() != null && list.getAdapter().getCount() == n + 1;
			}
		});
	}

	private View row(int i) {
		// Builds a fresh row with no recycled view, so each read reflects the adapter's current
		// data.
		return list.getAdapter().getView(i, null, list);
	}

	private String text(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	private static void submit(ImageCommentWriteActivity write, String content) {
		((EditText) write.findViewById(R.id.etTextContent)).setText(content);
		write.findViewById(R.id.ivSubmit).performClick();
	}

	/** Waits for the write screen to finish and hands its result to the comments screen. */
	private void returnTo(final ImageCommentWriteActivity write) throws Exception {
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return write.isFinishing();
			}
		});
		// Delivers the write screen's result code and data to the comments screen, using the write
		// screen's intent as the request.
		shadowOf(comments).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
	}

	private static JSONObject last(List<JSONObject> items) {
		return items.get(items.size() - 1);
	}

	/** The text of the latest toast (the app's toasts carry their own view). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}
}
