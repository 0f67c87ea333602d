/*
 * Runs password recovery from the login screen: the account and code checks that fail before any
 * request, a wrong code that the server refuses, the right code read from the StandIn, and a new
 * password whose confirmation must match. The app then returns to login, where the new password
 * has to work. A second screen checks that destroying it ends the countdown thread started by
 * sending a code.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.TextView;

import com.obvevo.recreation.manager.CMLoginInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** J21: recover a password with the code the stand-in issues, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	@Test
	public void aNewPasswordSetWithTheCodeLogsIn() throws Exception {
		Application app = Host.boot();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnFindPwd).performClick();
		FindPasswordActivity find = Host.follow();

		TextView account = (TextView) find.findViewById(R.id.etPhoneNumber);
		TextView code = (TextView) find.findViewById(R.id.etCheckCode);
		// A two-character account is refused with the account-name alert before any request is
		// made.
		account.setText("ab");
		find.findViewById(R.id.btnSendCode).performClick();
		assertEquals(app.getString(R.string.cm_login_alert_account_name_str), LoginTest.toast());
		account.setText("dashu2013");
		find.findViewById(R.id.btnSendCode).performClick();
		assertEquals(app.getString(R.string.jm_ok_code_send_success_str), LoginTest.nextToast());
		// The StandIn records the code it sent, so the test can type the correct one later.
		String issued = StandIn.issuedCode("dashu2013");

		// "12" is refused locally as a malformed code.
		code.setText("12");
		find.findViewById(R.id.btnSubmit).performClick();
		assertEquals(app.getString(R.string.jm_error_check_code_str), LoginTest.toast());
		// Picks a six-digit code that always differs from the issued one, so the server is sure to
		// reject it.
		code.setText(issued.equals("000000") ? "111111" : "000000");
		find.findViewById(R.id.btnSubmit).performClick();
		assertEquals("验证码错误", LoginTest.nextToast());
		code.setText(issued);
		find.findViewById(R.id.btnSubmit).performClick();
		assertEquals(app.getString(R.string.jm_ok_check_success_str), LoginTest.nextToast());

		SetNewPasswordActivity reset = Host.follow();
		((TextView) reset.findViewById(R.id.etNewPwd)).setText("abc789");
		((TextView) reset.findViewById(R.id.etConfirm)).setText("abc788");
		reset.findViewById(R.id.btnOk).performClick();
		assertEquals(app.getString(R.string.jm_pwd_confirm_str), LoginTest.toast());
		((TextView) reset.findViewById(R.id.etConfirm)).setText("abc789");
		reset.findViewById(R.id.btnOk).performClick();

		// Saving the new password leads back to the login screen, where it must log the same
		// account in.
		LoginActivity again = Host.follow();
		LoginTest.submit(again, "dashu2013", "abc789");
		Host.waitUntil(() -> CMLoginInfoManager.getIntance().isLogin());
		assertEquals("大叔不萌", CMLoginInfoManager.getIntance().getCMUserInfo().getNickName());

		// leaving the screen after a code was sent stops its countdown
		ActivityController<FindPasswordActivity> left = Robolectric.buildActivity(FindPasswordActivity.class).setup();
		((TextView) left.get().findViewById(R.id.etPhoneNumber)).setText("xiaotao88");
		left.get().findViewById(R.id.btnSendCode).performClick();
		// timerThread is only set once the send reply arrives, so it is polled for through
		// reflection.
		Host.waitUntil(() -> ReflectionHelpers.getField(left.get(), "timerThread") != null);
		Thread timer = ReflectionHelpers.getField(left.get(), "timerThread");
		left.pause().stop().destroy();
		// Waits up to 5 s; the thread must have ended once the screen was destroyed.
		timer.join(5000);
		assertFalse(timer.isAlive());
	}
}
