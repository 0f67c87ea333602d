/*
 * Binds a phone number and then an email address from MoreActivity's settings, each through a
 * dialog driven by enter. A valid value makes the dialog show it, after which the field takes the
 * code. A wrong code shows an error. The code read from StandIn binds the value, shows a points
 * toast and stores it on the user. The two bindings together must add 20 points, both in StandIn
 * and in the locally held user info.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.obvevo.recreation.manager.CMLoginInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** J25: bind a phone number and an email address in the settings screen with the codes the stand-in issues. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneEmailTest {

	@Test
	public void phoneAndEmailBoundWithTheirCodesEarnPoints() throws Exception {
		Host.boot();
		MoreActivity more = LoginTest.settingsAs("jiemen001");
		View screen = more.getWindow().getDecorView();
		int points = StandIn.points("jiemen001");

		more.findViewById(R.id.edit_phone).performClick();
		Dialog phone = ShadowDialog.getLatestDialog();
		// Empty input and a too-short number are refused with toasts before any code is requested.
		enter(phone, "");
		assertEquals("输入不能为空!", LoginTest.toast());
		enter(phone, "1380013");
		assertEquals("请输入正确的手机号!", LoginTest.toast());
		enter(phone, "13800138000");
		// Once dia_txt shows the number, the dialog's next entry is taken as the code.
		LoginTest.waitForText(phone.getWindow().getDecorView(), R.id.dia_txt, "13800138000");
		String code = StandIn.issuedCode("13800138000");
		// Uses whichever of two fixed codes differs from the issued one, so this entry is always
		// wrong.
		enter(phone, code.equals("000000") ? "111111" : "000000");
		// The error appears in a view with id tvMessage added to the screen, the id
		// MessageSidebar's layout fills, so the test waits for it.
		Host.waitUntil(() -> more.findViewById(R.id.tvMessage) != null);
		assertEquals("验证码错误", LoginTest.text(screen, R.id.tvMessage));
		enter(phone, code);
		LoginTest.waitForText(screen, R.id.phone_num, "13800138000");
		assertEquals("绑定成功获得10个姐闷儿币", LoginTest.toast());
		assertEquals("13800138000", StandIn.user("jiemen001").getString("mobile"));

		more.findViewById(R.id.edit_email).performClick();
		Dialog email = ShadowDialog.getLatestDialog();
		enter(email, "jiemen@example");
		assertEquals("请输入正确的邮箱!", LoginTest.toast());
		enter(email, "jiemen@example.com");
		LoginTest.waitForText(email.getWindow().getDecorView(), R.id.dia_txt, "jiemen@example.com");
		enter(email, StandIn.issuedCode("jiemen@example.com"));
		LoginTest.waitForText(screen, R.id.email, "jiemen@example.com");
		assertEquals("绑定成功获得10个姐闷儿币", LoginTest.toast());
		assertEquals("jiemen@example.com", StandIn.user("jiemen001").getString("email"));
		assertEquals(points + 20, StandIn.points("jiemen001"));
		// The locally held user info must show the new total too, not only StandIn's record.
		assertEquals(points + 20, CMLoginInfoManager.getIntance().getCMUserInfo().getPoint());
	}

	/** Types into the dialog's field and presses its button. */
	private static void enter(Dialog dialog, String text) {
		((TextView) dialog.findViewById(R.id.txt_et)).setText(text);
		dialog.findViewById(R.id.txt_ok).performClick();
	}
}
