/*
 * Opens settings logged in as dashu2013 and taps the Sina binding row. It waits for the row's
 * label to show bound, then checks the success toast and that the row can no longer be clicked.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J26: bind a social account in the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SocialBindTest {

	@Test
	public void authorisedAccountShowsBound() throws Exception {
		Host.boot();
		MoreActivity more = LoginTest.settingsAs("dashu2013");
		// An empty label means this account starts unbound.
		assertEquals("", LoginTest.text(more, R.id.sina_text));

		more.findViewById(R.id.binding_sina).performClick();
		// The label changes after authorisation completes, so the test waits on the decor view
		// rather than reading it once.
		LoginTest.waitForText(more.getWindow().getDecorView(), R.id.sina_text, "已绑定");
		assertEquals("授权成功", LoginTest.toast());
		assertFalse(more.findViewById(R.id.binding_sina).isClickable());
	}
}
