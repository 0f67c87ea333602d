/*
 * Exercises the comment editor for post 105, opened from the comments screen. Logged out, a
 * too-short text is refused and a valid one only opens login. Logged in as uid 3, the test replies
 * to the second listed comment; the reply must be stored with the quoted comment's id and the
 * author's uid, and the editor must finish with result code 12002. Feeding that result back must
 * reload the comments screen with the reply on top. A last editor, for a post id the server lacks,
 * must show the server's error and stay open.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSONObject;
import com.obvevo.recreation.entity.CmsCommentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** J11: write a comment on a post, as a reply to another's comment. */
@RunWith(RobolectricTestRunner.class)
public class CmsCommentWriteTest {

	@Test
	public void replyIsStoredWithItsQuote() throws Exception {
		Application app = Host.boot();
		Intent intent = new Intent(app, CMSCommentsActivity.class).putExtra("cmsid", "105");
		CMSCommentsActivity comments = Robolectric.buildActivity(CMSCommentsActivity.class, intent).setup().get();
		final ListView list = (ListView) comments.findViewById(R.id.main_list);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both seeded comments must be laid out before the second row's child view can be
				// clicked later.
				return list.getChildCount() >= 2;
			}
		});

		// Logged out, from the bottom bar: too short is refused, then a valid text asks for login and sends nothing.
		comments.findViewById(R.id.layoutBottom).performClick();
		CMSCommentWriteActivity write = Host.follow();
		// The bottom bar quotes no comment, so quoteId is "0".
		assertEquals("0", write.getIntent().getStringExtra("quoteId"));
		((EditText) write.findViewById(R.id.etTextContent)).setText(" 好 ");
		// The raw text is three characters long, yet it is refused, so the surrounding spaces are
		// not counted by the length check.
		write.findViewById(R.id.ivSubmit).performClick();
		assertEquals("请输入2-500个字!", CmsShareTest.toastText());
		((EditText) write.findViewById(R.id.etTextContent)).setText("说得对");
		write.findViewById(R.id.ivSubmit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Post 105 still has only its two seeded comments, so the logged-out submit sent nothing.
		assertEquals(2, StandIn.postComments(105).size());
		write.finish();

		// Logged in as uid 3: reply to xiaotao88's comment (com_id 4, the second row).
		Host.login(comments, "dashu2013");
		// Child index 1 is the second row, and its layoutRef opens the editor quoting that row's
		// comment.
		list.getChildAt(1).findViewById(R.id.layoutRef).performClick();
		write = Host.follow();
		assertEquals("回复：" + ((CmsCommentInfo) list.getItemAtPosition(1)).getNickname(),
				((EditText) write.findViewById(R.id.etTextContent)).getHint().toString());
		((EditText) write.findViewById(R.id.etTextContent)).setText("这理由我也用过");
		write.findViewById(R.id.ivSubmit).performClick();
		final CMSCommentWriteActivity sent = write;
		// The editor finishes only after the server accepts the reply, so isFinishing signals that
		// storage is done.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return sent.isFinishing();
			}
		});
		List<JSONObject> stored = StandIn.postComments(105);
		// New comments are appended to the post's list, so the last stored entry is the reply.
		JSONObject reply = stored.get(stored.size() - 1);
		assertEquals("这理由我也用过", reply.getString("content"));
		assertEquals(4, reply.getIntValue("quote_id"));
		assertEquals(3, reply.getIntValue("uid"));
		assertEquals("获得2个姐闷儿币,今日剩余4次", CmsShareTest.toastText());

		// The comments screen reloads on the result and shows the reply first.
		assertEquals(12002, shadowOf(write).getResultIntent().getIntExtra("code", 0));
		// Robolectric does not deliver an activity result by itself, so the editor's result is
		// handed to the comments screen by hand, with the editor's intent as the request.
		shadowOf(comments).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes footer rows, so these are subtracted: 2 seeded
				// comments plus the reply make 3.
				return list.getAdapter().getCount() - list.getFooterViewsCount() == 3;
			}
		});
		assertTrue(((CmsCommentInfo) list.getItemAtPosition(0)).getContent().equals("这理由我也用过"));

		// The server's error reply is shown and the screen stays open (a post deleted meanwhile).
		intent = new Intent(app, CMSCommentWriteActivity.class).putExtra("cmsId", "999").putExtra("quoteId", "0")
				.putExtra("reply", "");
		// Built directly with the extras the editor reads, for post 999, which the seed does not
		// hold.
		write = Robolectric.buildActivity(CMSCommentWriteActivity.class, intent).setup().get();
		((EditText) write.findViewById(R.id.etTextContent)).setText("还在吗");
		write.findViewById(R.id.ivSubmit).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CmsShareTest.toastText().equals("内容不存在或已删除");
			}
		});
		assertFalse(write.isFinishing());
	}
}
