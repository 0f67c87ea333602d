package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import com.obvevo.recreation.customview.PullListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

/** J24: my messages (the side menu's item 4 when logged in): the list, a pull refresh, and a delete. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Test
	public void listRefreshDelete() throws Exception {
		Host.boot();
		Host.login(Robolectric.buildActivity(AboutActivity.class).setup().get(), "jiemen001");
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final PullListView list = (PullListView) screen.findViewById(R.id.msglist);
		rows(list, 3);
		assertEquals("活动提醒", title(list, 0));
		assertEquals("欢迎来到姐闷儿", title(list, 2));

		// a gift exchanged elsewhere arrives as a message; a pull refresh shows it on top
		HttpURLConnection c = (HttpURLConnection) new URL(StandIn.baseUrl() + "/gamecenter.service/gift!exchange.open")
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("uid=1&gift_id=3".getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		list.onRefresh();
		rows(list, 4);
		assertEquals("兑换成功：萌宠消消乐新手礼包", title(list, 0));

		// long press the second message (活动提醒), confirm: it is gone here and on the server
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认删除此消息?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rows(list, 3);
		assertEquals("审核通知", title(list, 1));
		assertEquals(3, StandIn.messages("jiemen001").size());
		assertEquals("审核通知", StandIn.messages("jiemen001").get(1).getString("title"));
	}

	/** Waits until the list holds n messages (between its pull header and its footer). */
	private static void rows(final PullListView list, final int n) throws Exception {
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n + 2;
			}
		});
	}

	private static String title(PullListView list, int i) {
		return ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(R.id.msg_title)).getText().toString();
	}
}
