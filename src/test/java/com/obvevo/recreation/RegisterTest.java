/*
 * Drives registration end to end: the settings screen opens the register screen, which fills in a
 * suggested account name. The test then checks, in order, the terms link, a too-short name, a
 * too-short password and an unchecked terms box. Each of these must be refused with a toast and
 * must leave the user logged out. Only then does a valid submit log in as the suggested name and
 * credit 20 points on the StandIn server.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.util.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** J20: register from the settings screen with the suggested name. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerWithTheSuggestedNameLogsIn() throws Exception {
		Application app = Host.boot();
		// setup() takes the activity through create, start and resume, so its views exist before
		// the click.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.btnRegister).performClick();
		RegisterActivity register = Host.follow();
		TextView name = (TextView) register.findViewById(R.id.etAccountName);
		// The suggested name arrives asynchronously, so the test polls until the field is
		// non-empty before reading it.
		Host.waitUntil(() -> name.getText().length() > 0);
		String suggested = name.getText().toString();
		// Passing the suggestion as the message makes a failed match report the actual value; the
		// rule is jm followed by exactly eight digits.
		assertTrue(suggested, suggested.matches("jm\\d{8}"));
		// the short timeout set for the suggestion does not outlive it (F13)
		assertEquals(8000, NetUtil.TIME_OUT);

		register.findViewById(R.id.service_terms).performClick();
		assertTrue(Host.follow() instanceof ServiceTermActivity);

		TextView password = (TextView) register.findViewById(R.id.etAccountPwd);
		// Only the name is made invalid here, with a valid password, so the toast can only come
		// from the name rule.
		name.setText("ab");
		password.setText("abc123");
		register.findViewById(R.id.btnRegister).performClick();
		assertEquals(app.getString(R.string.cm_login_alert_account_name_str), LoginTest.toast());
		// Restoring the valid suggested name isolates the password rule, so each toast traces back
		// to one failing field.
		name.setText(suggested);
		password.setText("abc");
		register.findViewById(R.id.btnRegister).performClick();
		assertEquals(app.getString(R.string.cm_login_alert_account_pwd_str), LoginTest.toast());
		CheckBox terms = (CheckBox) register.findViewById(R.id.service_check);
		terms.setChecked(false);
		password.setText("abc123");
		register.findViewById(R.id.btnRegister).performClick();
		assertEquals("还没有同意服务条款", LoginTest.toast());
		assertFalse(CMLoginInfoManager.getIntance().isLogin());

		terms.setChecked(true);
		register.findViewById(R.id.btnRegister).performClick();
		// A successful register finishes the screen. Waiting on isFinishing keeps the toast and
		// login checks from running before the reply is handled.
		Host.waitUntil(() -> register.isFinishing());
		assertEquals("注册成功获得20个姐闷儿币", LoginTest.toast());
		assertEquals(suggested, CMLoginInfoManager.getIntance().getCMUserInfo().getNickName());
		assertEquals(20, StandIn.points(suggested));
	}
}
