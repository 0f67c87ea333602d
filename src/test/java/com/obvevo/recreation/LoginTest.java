/*
 * Tests LoginActivity reached through a deferred action: a guest's tap on the comment bar opens
 * it. Local input checks and server rejections each show a toast. A good login finishes the screen
 * and starts the waiting write screen. A new LoginActivity then shows the remembered account and
 * the popup of names tried. After the login manager is reset, a fresh CMSActivity logs in again
 * from the stored account. The static helpers are shared with other tests that submit logins and
 * read texts and toasts.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevo.recreation.manager.CMLoginInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J19: log in through LoginActivity, the remembered accounts, auto-login at the next start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logInRunsTheDeferredActionRemembersTheAccountAndLogsInAgainAtTheNextStart() throws Exception {
		Application app = Host.boot();
		// a guest asks to write a picture comment: LoginActivity opens, the write screen waits for the login
		ImageCommentsActivity comments = Robolectric.buildActivity(ImageCommentsActivity.class,
				new Intent().putExtra("tid", "201")).setup().get();
		comments.findViewById(R.id.layoutBottom).performClick();
		LoginActivity login = Host.follow();

		// Too-short names and passwords are rejected at once, so toast() is read without waiting.
		submit(login, "ab", "123456");
		assertEquals(app.getString(R.string.cm_login_alert_account_name_str), toast());
		submit(login, "xiaotao88", "12");
		assertEquals(app.getString(R.string.cm_login_alert_account_pwd_str), toast());
		// These go to the server, so nextToast waits for a toast newer than any already shown.
		submit(login, "nobody123", "123456");
		assertEquals("用户名或密码错误", nextToast());
		submit(login, "xiaotao88", "654321");
		assertEquals("用户名或密码错误", nextToast());
		assertFalse(CMLoginInfoManager.getIntance().isLogin());

		submit(login, "xiaotao88", "123456");
		// Success is seen by the screen finishing. The started write screen is the action that was
		// waiting since the comment-bar tap.
		Host.waitUntil(() -> login.isFinishing());
		assertEquals("桃子酱", CMLoginInfoManager.getIntance().getCMUserInfo().getNickName());
		assertEquals(ImageCommentWriteActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the next login screen shows the remembered name and head, and the names tried, newest first
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("xiaotao88", text(again, R.id.etAccountName));
		ImageView head = (ImageView) again.findViewById(R.id.ivUserPhoto);
		// Waits until the head image is no longer made from the default login photo resource.
		Host.waitUntil(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.gb_action_default_login_photo);
		again.findViewById(R.id.NameRelayout).performClick();
		ListView names = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// Two names are listed. Position 1 is nobody123, the name tried before xiaotao88. The
		// locally rejected "ab" is not among them.
		assertEquals(2, names.getAdapter().getCount());
		names.performItemClick(null, 1, 1);
		assertEquals("nobody123", text(again, R.id.etAccountName));

		// the next start: a new home screen logs in from the stored account
		CMLoginInfoManager.getIntance().destory();
		CMSActivity home = Robolectric.buildActivity(CMSActivity.class).setup().get();
		waitForText(home.getWindow().getDecorView(), R.id.is_login_text, "桃子酱");
		assertTrue(CMLoginInfoManager.getIntance().isLogin());
	}

	// ---- helpers the other account tests use too ----

	/** Logs a user in on a new home screen and opens the settings from its side menu. */
	static MoreActivity settingsAs(String username) throws Exception {
		// Opens a new CMSActivity, logs the user in on it, taps its setting entry and returns the
		// screen that starts.
		CMSActivity home = Robolectric.buildActivity(CMSActivity.class).setup().get();
		Host.login(home, username);
		home.findViewById(R.id.setting).performClick();
		return Host.follow();
	}

	/**
	 * Only fills both fields and clicks. It does not wait for the result.
	 */
	static void submit(LoginActivity login, String name, String password) {
		((TextView) login.findViewById(R.id.etAccountName)).setText(name);
		((TextView) login.findViewById(R.id.etAccountPwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Compares for exact equality with the view's current text on each check.
	 */
	static void waitForText(View root, int id, String text) throws Exception {
		Host.waitUntil(() -> text.equals(text(root, id)));
	}

	/** ToastUtil shows its text in a custom view. */
	static String toast() {
		// Throws NullPointerException if no toast has been shown yet.
		return text(ShadowToast.getLatestToast().getView(), R.id.text);
	}

	/** The text of the next toast shown. */
	static String nextToast() throws Exception {
		// The count is taken when this call starts, so the awaited toast must be shown after that
		// point. A toast that has already appeared would leave the wait unmet.
		int shown = ShadowToast.shownToastCount();
		Host.waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return toast();
	}
}
