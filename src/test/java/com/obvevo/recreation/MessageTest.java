package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import com.obvevo.recreation.customview.PullListView;
import com.obvevo.recreation.manager.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** J24: my messages (the side menu's item 4 when logged in): the list, a pull refresh, and a delete. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Test
	public void listRefreshDelete() throws Exception {
		Host.boot();
		// A throwaway AboutActivity serves only as the context for logging in, so the message
		// screen opens already logged in.
		Host.login(Robolectric.buildActivity(AboutActivity.class).setup().get(), "jiemen001");
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final PullListView list = (PullListView) screen.findViewById(R.id.msglist);
		rows(list, 3);
		assertEquals("活动提醒", title(list, 0));
		assertEquals("欢迎来到姐闷儿", title(list, 2));
		// a long press on the footer row offers nothing to delete
		list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// a gift exchanged elsewhere arrives as a message; a pull refresh shows it on top
		HttpURLConnection c = (HttpURLConnection) new URL(StandIn.baseUrl() + "/gamecenter.service/gift!exchange.open")
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("uid=1&gift_id=3".getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		// onRefresh is called directly rather than through a pull gesture, which leaves the touch
		// handling out of this check.
		list.onRefresh();
		rows(list, 4);
		assertEquals("兑换成功：萌宠消消乐新手礼包", title(list, 0));

		// long press the second message (活动提醒), confirm: it is gone here and on the server
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认删除此消息?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rows(list, 3);
		// Before the delete, 审核通知 sat at index 2; removing 活动提醒 moves it up to 1, and the server's
		// list must show the same order.
		assertEquals("审核通知", title(list, 1));
		assertEquals(3, StandIn.messages("jiemen001").size());
		assertEquals("审核通知", StandIn.messages("jiemen001").get(1).getString("title"));

		// dashu2013's 300 points buy ten gifts, each with its message: the second page fails without
		// a network, and with the network back the next scroll brings it
		for (int i = 0; i < 10; i++) {
			c = (HttpURLConnection) new URL(StandIn.baseUrl() + "/gamecenter.service/gift!exchange.open").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write("uid=3&gift_id=3".getBytes("UTF-8"));
			assertEquals(200, c.getResponseCode());
		}
		// Logging out first keeps jiemen001's session from carrying over into the second login.
		AccountManager.getInstance(screen).logOut();
		Host.login(screen, "dashu2013");
		final PullListView more = (PullListView) Robolectric.buildActivity(MessageActivity.class).setup().get()
				.findViewById(R.id.msglist);
		// dashu2013 now has eleven messages (ten gifts plus the welcome), but the first page stops
		// at ten.
		rows(more, 10);
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original NetworkInfo is kept so it can be restored once the offline attempt has
		// failed.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		scrollToEnd(more);
		// The footer bar being GONE is taken as the sign that the failed page load has finished.
		Host.waitUntil(() -> more.findViewById(R.id.footbar).getVisibility() == View.GONE);
		shadowOf(cm).setActiveNetworkInfo(net);
		scrollToEnd(more);
		rows(more, 11);
		assertEquals("欢迎来到姐闷儿", title(more, 10));
	}

	/** Brings the list's last row into view and reports the scroll's end, as a fling to the bottom would. */
	private static void scrollToEnd(PullListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is read from AbsListView's private field, so the list's own paging listener
		// is reached without a real fling.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits until the list holds n messages (between its pull header and its footer). */
	private static void rows(final PullListView list, final int n) throws Exception {
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n + 2;
			}
		});
	}

	/**
	 * i + 1 skips the pull header, and a null convertView makes the adapter build a fresh row
	 * instead of reusing one on screen.
	 */
	private static String title(PullListView list, int i) {
		return ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(R.id.msg_title)).getText().toString();
	}
}
