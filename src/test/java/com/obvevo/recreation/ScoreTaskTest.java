/*
 * Checks the point-task screen against the StandIn server. After an HTTP post marks a share as
 * done for xiaotao88 and that user logs in, the list must show six tasks: a disabled in-progress
 * login task and a claimable share task. A claim tried with no active network must leave the list
 * visible. The retry online must remove the share row and show 70 points on the server, in the
 * logged-in user and in the title. The helpers find a row's button by act type and follow an
 * unfinished task's dialog to the activity it starts.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import com.obvevo.recreation.entity.ActionInfo;
import com.obvevo.recreation.manager.CMLoginInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** J31: the point tasks: the list, claiming a finished task, and where an unfinished task's dialog leads. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTaskTest {

	@Test
	public void claimAndGoFinish() throws Exception {
		Application app = Host.boot();
		// xiaotao88 shares a post (task 3 finished, +2), then logs in (+5)
		HttpURLConnection c = (HttpURLConnection) new URL(StandIn.baseUrl() + "/gamecenter.service/cms!action.open")
				.openConnection();
		c.setDoOutput(true);
		// The form body is written before getResponseCode, which sends the request. A 200 reply
		// confirms the server recorded the share before the login runs.
		c.getOutputStream().write("cms_id=101&type=4&uid=2".getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		Host.login(Robolectric.buildActivity(AboutActivity.class).setup().get(), "xiaotao88");

		MyScoreTaskActivity screen = Robolectric.buildActivity(MyScoreTaskActivity.class).setup().get();
		// The title carries the point count: 67 before the claim and 70 after it, the same as
		// getPoint.
		assertEquals("67", ((TextView) screen.findViewById(R.id.title_img)).getText().toString());
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// The adapter is set only once the task list has loaded, so the test polls for it rather
		// than reading it at once.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(6, list.getAdapter().getCount());
		Button login = button(list, "EVERY_DAY_LOGIN");
		assertEquals("进行中", login.getText().toString());
		assertFalse(login.isEnabled());

		Button share = button(list, "EVERY_FORWORD");
		assertEquals("领取奖励", share.getText().toString());
		// a claim that fails for want of a network leaves the list in place; back online it goes through
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real NetworkInfo is kept so it can be restored later; setting null makes the app see
		// no active network.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		share.performClick();
		// Waiting for the latest dialog to close lets the failed claim finish before the test
		// checks that the list stayed visible.
		Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, list.getVisibility());
		shadowOf(net).setActiveNetworkInfo(online);
		share.performClick();
		// A successful claim drops the claimed row, so a count going from 6 to 5 marks the reply
		// as handled.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 5;
			}
		});
		assertEquals("领取成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		// button returns null when no row has that act type, which shows the share task has left
		// the list.
		assertEquals(null, button(list, "EVERY_FORWORD"));
		assertEquals(70, StandIn.points("xiaotao88"));
		assertEquals(70, CMLoginInfoManager.getIntance().getCMUserInfo().getPoint());
		assertEquals("70", ((TextView) screen.findViewById(R.id.title_img)).getText().toString());

		// an unfinished task's dialog leads where the task is done (the settings and the square are the live screens)
		assertEquals(UserInfoActivity.class.getName(), goFinish(app, list, "UPLOAD_HEAD"));
		assertFalse(screen.isFinishing());
		assertEquals(CMSActivity.class.getName(), goFinish(app, list, "EVERY_CMS_COMMNETS"));
		assertTrue(screen.isFinishing());
		assertEquals(MoreActivity.class.getName(), goFinish(app, list, "BIND_PHONE"));
	}

	/**
	 * Scans the adapter in order and builds a fresh row view, with a null convertView, for the
	 * first item whose act type matches, then returns that row's btnJoin button. It returns null
	 * when no item matches.
	 */
	private static Button button(ListView list, String type) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ActionInfo) list.getAdapter().getItem(i)).getAct_type().equals(type)) {
				return (Button) list.getAdapter().getView(i, null, list).findViewById(R.id.btnJoin);
			}
		}
		return null;
	}

	/**
	 * Asserts that the row offers the go-finish label, clicks it, presses btnCopy in the dialog
	 * that opens, and returns the class name of the next activity the application was asked to
	 * start. getNextStartedActivity removes the intent it returns, so each call sees only its own
	 * start.
	 */
	private static String goFinish(Application app, ListView list, String type) {
		Button go = button(list, type);
		assertEquals("去完成", go.getText().toString());
		go.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCopy).performClick();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}
}
