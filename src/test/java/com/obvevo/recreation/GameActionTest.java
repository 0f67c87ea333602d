/*
 * Opens the activity centre from the home screen's side menu as a guest, checks the gift grid and
 * the winners marquee, then draws by smashing an egg. A guest's tap starts the login, and the draw
 * it asked for runs once the login completes. The test then checks that points on the server and
 * in CMLoginInfoManager agree, that a draw on a closed screen still updates points without showing
 * a dialog, and that a balance of 5 is refused by the app itself.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

/** J30: the activity centre (the side menu's item 2): gift grid, winners marquee, and smashing an egg. */
@RunWith(RobolectricTestRunner.class)
public class GameActionTest {

	@Test
	public void smashEgg() throws Exception {
		Application app = Host.boot();
		CMSActivity home = Robolectric.buildActivity(CMSActivity.class).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.menuList);
		// The side menu's row at position 2 is built and clicked directly, which opens the
		// activity centre.
		menu.getAdapter().getView(2, null, menu).performClick();
		final GameActionActivityNew guest = Host.follow();
		final GridView grid = (GridView) guest.findViewById(R.id.gridview);
		final TextView marquee = (TextView) guest.findViewById(R.id.horse_race_lamp);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && marquee.getVisibility() == View.VISIBLE;
			}
		});
		// The grid holds 7 gifts, and the marquee only becomes visible once the winners list has
		// loaded.
		assertEquals(7, grid.getAdapter().getCount());
		assertTrue(marquee.getText().toString().contains("恭喜 小闷闷 抽中 100个姐闷儿币"));
		// The score panel stays hidden while nobody is logged in.
		assertEquals(View.GONE, guest.findViewById(R.id.score_lin).getVisibility());

		// a guest's tap opens the login screen; the draw waits for the login: 10 of xiaotao88's 65 points
		guest.findViewById(R.id.second_img).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// No second tap is made: logging in alone must lead to the draw that the guest asked for.
		Host.login(guest, "xiaotao88");
		assertEquals(View.VISIBLE, guest.findViewById(R.id.score_lin).getVisibility());
		assertEquals(View.VISIBLE, guest.findViewById(R.id.second_hammer).getVisibility());
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.tvCode) != null;
			}
		});
		String result = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCode)).getText().toString();
		assertTrue(result, result.startsWith("恭喜您抽中了") || result.startsWith("很遗憾"));
		int left = StandIn.points("xiaotao88");
		// A draw costs 10 of 65 points, so at least 55 are left; the upper bound of 155 allows for
		// a win of up to 100.
		assertTrue(left >= 55 && left <= 155);
		assertEquals(left, CMLoginInfoManager.getIntance().getCMUserInfo().getPoint());
		// The hammer is hidden again once the draw has finished.
		assertEquals(View.INVISIBLE, guest.findViewById(R.id.second_hammer).getVisibility());

		// a draw whose screen is closed at once still sets the points, but shows no dialog on the closed screen
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCopy).performClick();
		guest.findViewById(R.id.second_img).performClick();
		// The screen is finished right after the tap; the hammer turning invisible marks the
		// draw's end.
		guest.finish();
		Host.waitUntil(() -> guest.findViewById(R.id.second_hammer).getVisibility() == View.INVISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(StandIn.points("xiaotao88"), CMLoginInfoManager.getIntance().getCMUserInfo().getPoint());

		// 5 points do not cover a draw: the app refuses it with its own message
		Host.login(guest, "editor001");
		// The previous login is still active, so Host.login's own wait passes at once; waiting for
		// uid 4 makes sure the new account has taken over.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CMLoginInfoManager.getIntance().getCMUserInfo().getUid() == 4;
			}
		});
		// A fresh screen, built after the login, shows the new account's 5 points.
		GameActionActivityNew screen = Robolectric.buildActivity(GameActionActivityNew.class).setup()
				.windowFocusChanged(true).get();
		assertEquals("5", ((TextView) screen.findViewById(R.id.score)).getText().toString());
		// With 5 points the app refuses the draw with a toast: the hammer stays hidden and the
		// server keeps 5.
		screen.findViewById(R.id.first_img).performClick();
		assertEquals("您的姐闷儿币不足",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.first_hammer).getVisibility());
		assertEquals(5, StandIn.points("editor001"));
	}
}
