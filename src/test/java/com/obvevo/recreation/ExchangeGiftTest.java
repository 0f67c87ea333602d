/*
 * Logs a StandIn user in, loads the gift catalogue, and tries two exchanges against a 305-point
 * balance. The 1000-point gift is refused and leaves the points alone. The 30-point gift spends
 * points on the server and in the cached login info, and its confirmation dialog leads to the
 * message list that holds the delivered code. The helper open taps a grid cell and brings up the
 * detail screen from the intent that the tap started.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import com.obvevo.recreation.manager.CMLoginInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** J32: the gift catalogue, exchanging a gift for points, and the message it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeGiftTest {

	@Test
	public void exchange() throws Exception {
		Application app = Host.boot();
		// Host.login needs a CommonProcessCenter, so an AboutActivity is built only to carry the
		// login.
		Host.login(Robolectric.buildActivity(AboutActivity.class).setup().get(), "dashu2013");
		MyExchange_more catalogue = Robolectric.buildActivity(MyExchange_more.class).setup().get();
		assertEquals("305", ((TextView) catalogue.findViewById(R.id.user_score)).getText().toString());
		final GridView grid = (GridView) catalogue.findViewById(R.id.gridview);
		// The grid gets its adapter only after the catalogue reply arrives, so the test waits for
		// it before counting the four gifts.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		assertEquals(4, grid.getAdapter().getCount());
		// a row scrolled off and handed back by the grid shows the gift at its new position
		View reused = grid.getAdapter().getView(3, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals("姐闷儿定制手机壳", ((TextView) reused.findViewById(R.id.tvGiftTitle)).getText().toString());
		assertEquals("1000", ((TextView) reused.findViewById(R.id.tvPrice)).getText().toString());

		// the 1000-point phone case is refused with the server's message
		final ExchangeGiftDetailActivity dear = open(app, grid, 3);
		assertEquals("姐闷儿定制手机壳", ((TextView) dear.findViewById(R.id.gift_title)).getText().toString());
		assertEquals("1000", ((TextView) dear.findViewById(R.id.gift_price)).getText().toString());
		assertEquals("305", ((TextView) dear.findViewById(R.id.user_score)).getText().toString());
		dear.findViewById(R.id.btnGet).performClick();
		// The refusal toast only follows the network reply, so it is polled for rather than read
		// right after the click.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "您的姐闷儿币不足".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text))
						.getText().toString());
			}
		});
		// The refused exchange leaves the server balance at 305.
		assertEquals(305, StandIn.points("dashu2013"));

		// the 30-point game pack: points spent, the code delivered as a message, which the dialog leads to
		ExchangeGiftDetailActivity cheap = open(app, grid, 2);
		cheap.findViewById(R.id.btnGet).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.btnOk) != null;
			}
		});
		assertEquals(275, StandIn.points("dashu2013"));
		assertEquals(275, CMLoginInfoManager.getIntance().getCMUserInfo().getPoint());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		MessageActivity messages = Host.follow();
		final ListView list = (ListView) messages.findViewById(R.id.msglist);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The new message is expected at adapter position 1, and its content must match
				// the newest message the StandIn holds.
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		});
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("兑换成功：萌宠消消乐新手礼包", ((TextView) newest.findViewById(R.id.msg_title)).getText().toString());
		assertEquals(StandIn.messages("dashu2013").get(0).getString("content"),
				((TextView) newest.findViewById(R.id.msg_content)).getText().toString());
	}

	/** Taps a gift in the catalogue and brings up the detail screen it opens, with the window focused. */
	private static ExchangeGiftDetailActivity open(Application app, GridView grid, int position) {
		// Both the position and the row id passed to the click are the grid position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return Robolectric.buildActivity(ExchangeGiftDetailActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().windowFocusChanged(true).get();
	}
}
