package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J26: bind a social account in the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SocialBindTest {

	@Test
	public void authorisedAccountShowsBound() throws Exception {
		Host.boot();
		MoreActivity more = LoginTest.settingsAs("dashu2013");
		final TextView sina = (TextView) more.findViewById(R.id.sina_text);
		assertEquals("", sina.getText().toString());

		more.findViewById(R.id.binding_sina).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "已绑定".equals(sina.getText().toString());
			}
		});
		assertEquals("授权成功", LoginTest.toast());
		assertFalse(more.findViewById(R.id.binding_sina).isClickable());

		// the settings screen opened again still shows it, and only it
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("已绑定", ((TextView) again.findViewById(R.id.sina_text)).getText().toString());
		assertEquals("", ((TextView) again.findViewById(R.id.qq_text)).getText().toString());
	}
}
