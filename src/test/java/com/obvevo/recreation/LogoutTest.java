package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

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
		final Application app = Host.boot();
		CMSActivity home = Robolectric.buildActivity(CMSActivity.class).setup().get();
		Host.login(home, "jiemen001");
		final TextView header = (TextView) home.findViewById(R.id.is_login_text);
		assertEquals("小闷闷", header.getText().toString());

		home.findViewById(R.id.setting).performClick();
		MoreActivity more = Host.follow();
		assertEquals(View.VISIBLE, more.findViewById(R.id.login_out).getVisibility());
		more.findViewById(R.id.login_out).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(CMLoginInfoManager.getIntance().isLogin());

		more.findViewById(R.id.login_out).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "未登录".equals(header.getText().toString())
						&& !app.getSharedPreferences("acount_info_prfs", Context.MODE_PRIVATE).contains("autoUn");
			}
		});
		assertFalse(CMLoginInfoManager.getIntance().isLogin());
		assertEquals("登录/注册您的解闷账号", ((TextView) home.findViewById(R.id.login_description)).getText().toString());
	}
}
