/*
 * Shares the first feed post while logged in, through the transmit popup's Sina entry. The
 * server's transmit count must rise by one, and the account's points by two, both on the server
 * and in CMLoginInfoManager; the row must show the new count. Its toastText helper is reused by
 * the other tests to read the app's custom toasts.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import com.obvevo.recreation.adapter.CmsAdapter;
import com.obvevo.recreation.entity.CmsInfo;
import com.obvevo.recreation.manager.CMLoginInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** J7: share a post from the feed to a non-WeChat platform. */
@RunWith(RobolectricTestRunner.class)
public class CmsShareTest {

	@Test
	public void shareRaisesTransmitCountAndAddsPoints() throws Exception {
		Application app = Host.boot();
		CMSActivity home = CmsCollectTest.start();
		final ListView feed = (ListView) home.findViewById(R.id.main_list);
		Host.login(home, "xiaotao88");
		CmsAdapter.ViewHolder row = CmsCollectTest.row(feed);
		final CmsInfo post = (CmsInfo) feed.getItemAtPosition(feed.getHeaderViewsCount() + row.position);
		// The baselines are read before the click, so each check below is a relative plus one or
		// plus two.
		final int transmits = StandIn.post(post.getCms_id()).getIntValue("transmit_count");
		final int points = StandIn.points("xiaotao88");
		int localPoints = CMLoginInfoManager.getIntance().getCMUserInfo().getPoint();

		row.tvTransmit.performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvSina).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The toast appears only after the server replies, so it serves as the wait
				// signal.
				return toastText().startsWith("转发成功");
			}
		});
		assertEquals(transmits + 1, StandIn.post(post.getCms_id()).getIntValue("transmit_count"));
		assertEquals(points + 2, StandIn.points("xiaotao88"));
		assertEquals("转发成功获得2个姐闷儿币", toastText());
		assertEquals(localPoints + 2, CMLoginInfoManager.getIntance().getCMUserInfo().getPoint());
		// The row is looked up again, since the count is read from whatever view the list shows
		// after the update.
		assertEquals(String.valueOf(transmits + 1), CmsCollectTest.row(feed).tvTransmit.getText().toString());
	}

	/** The text of the app's latest toast (ToastUtil shows a custom view). */
	static String toastText() {
		// Returns an empty string when no toast has been shown, so polling with startsWith or
		// equals yields false instead of throwing.
		return ShadowToast.getLatestToast() == null ? ""
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}
}
