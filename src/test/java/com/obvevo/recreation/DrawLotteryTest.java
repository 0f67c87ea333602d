/*
 * Checks the lottery screen for two accounts. An account with 5 points is refused a draw on the
 * first lottery with a toast, and its points stay. Logged in as uid 2 with 65 points, drawing the
 * second lottery, which costs 50, opens a result dialog; the points left must agree with the
 * dialog's text and with the local user info. Finally, with no active network, a draw must close
 * its dialog and keep the list visible. The list helper waits for the adapter and checks that both
 * lotteries are present.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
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

/** J33: the lottery privileges: a draw the points cannot cover is refused with the app's message; one they cover is drawn. */
@RunWith(RobolectricTestRunner.class)
public class DrawLotteryTest {

	@Test
	public void draw() throws Exception {
		Host.boot();
		// AboutActivity serves only as a screen to log in from.
		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Host.login(host, "editor001");
		ListView poor = list(Robolectric.buildActivity(MyDrawLotteryActivity.class).setup().get());
		// getView builds the row straight from the adapter, so its button can be clicked without
		// the list laying it out.
		poor.getAdapter().getView(0, null, poor).findViewById(R.id.btnDraw).performClick();
		assertEquals("您的姐闷儿币不足",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		// The refused draw leaves the server's 5 points untouched.
		assertEquals(5, StandIn.points("editor001"));

		Host.login(host, "xiaotao88");
		// Waits until the user info reflects uid 2 before the screen is opened, so the title shows
		// that account's points.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CMLoginInfoManager.getIntance().getCMUserInfo().getUid() == 2;
			}
		});
		MyDrawLotteryActivity screen = Robolectric.buildActivity(MyDrawLotteryActivity.class).setup()
				.windowFocusChanged(true).get();
		assertEquals("65", ((TextView) screen.findViewById(R.id.title_img)).getText().toString());
		ListView rich = list(screen);
		assertEquals("50", ((TextView) rich.getAdapter().getView(1, null, rich).findViewById(R.id.tvScore)).getText().toString());
		rich.getAdapter().getView(1, null, rich).findViewById(R.id.btnDraw).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.tvCode) != null;
			}
		});
		String result = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCode)).getText().toString();
		int left = StandIn.points("xiaotao88");
		// Paying 50 from 65 leaves 15 for a draw that names no prize of 80. A draw that names 80
		// must leave 15 plus 80, which is 95.
		assertTrue(result + " " + left, left == 15 && !result.contains("80个") || left == 95 && result.contains("80个"));
		assertEquals(left, CMLoginInfoManager.getIntance().getCMUserInfo().getPoint());

		// a draw that fails for want of a network leaves the list in place
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		rich.getAdapter().getView(0, null, rich).findViewById(R.id.btnDraw).performClick();
		// The draw's dialog must close on the failure.
		Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, rich.getVisibility());
	}

	/** The screen's list once the lotteries are in. */
	private static ListView list(MyDrawLotteryActivity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		return list;
	}
}
