/*
 * Logs in on CMSActivity and opens settings. It declines the logout dialog once, then confirms it.
 * It then checks the home header's texts and the stored-account preference.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.obvevo.recreation.manager.CMLoginInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J22: log out from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void confirmedLogoutShowsTheHeaderLoggedOut() throws Exception {
		Application app = Host.boot();
		CMSActivity home = Robolectric.buildActivity(CMSActivity.class).setup().get();
		Host.login(home, "jiemen001");
		View header = home.getWindow().getDecorView();
		// The header is the home screen's decor view. The same view is checked again after logout,
		// so its texts must change in place.
		assertEquals("小闷闷", LoginTest.text(header, R.id.is_login_text));

		home.findViewById(R.id.setting).performClick();
		MoreActivity more = Host.follow();
		assertEquals(View.VISIBLE, more.findViewById(R.id.login_out).getVisibility());
		more.findViewById(R.id.login_out).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button leaves the user logged in.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(CMLoginInfoManager.getIntance().isLogin());

		more.findViewById(R.id.login_out).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LoginTest.waitForText(header, R.id.is_login_text, "未登录");
		assertFalse(CMLoginInfoManager.getIntance().isLogin());
		assertEquals("登录/注册您的解闷账号", LoginTest.text(header, R.id.login_description));
		// the stored account is gone, so the next start does not log in
		Host.waitUntil(() -> !app.getSharedPreferences("acount_info_prfs", Context.MODE_PRIVATE).contains("autoUn"));
	}
}
