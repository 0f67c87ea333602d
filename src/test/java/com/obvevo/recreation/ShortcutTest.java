/*
 * Checks that the first start of Welecome broadcasts exactly one launcher INSTALL_SHORTCUT intent.
 * That intent must carry the app's name and a launch intent pointing back at Welecome, and the
 * start must set the hasShortcut flag in shared preferences. A later CMSActivity start in the same
 * application must not broadcast another.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J38: the first start asks the launcher for a desktop shortcut to the app, once. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	@Test
	public void shortcutIsRequestedOnFirstRunOnly() throws Exception {
		Application app = Host.boot();
		Robolectric.buildActivity(Welecome.class).setup();
		Host.follow();
		List<Intent> sent = shortcuts(app);
		assertEquals(1, sent.size());
		assertEquals("姐闷儿", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The launch intent travels as a Parcelable extra; its component shows which activity the
		// shortcut opens.
		Intent launch = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Welecome.class.getName(), launch.getComponent().getClassName());
		assertTrue(app.getSharedPreferences("hasShortcut", 0).getBoolean("hasShortcut", false));

		// The flag is already stored at this point, and a second start must leave the count at
		// one.
		Robolectric.buildActivity(CMSActivity.class).setup();
		assertEquals(1, shortcuts(app).size());
	}

	/**
	 * Keeps, in send order, only those broadcasts the application has sent so far whose action is
	 * the launcher's install-shortcut action.
	 */
	private static List<Intent> shortcuts(Application app) {
		List<Intent> out = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				out.add(i);
			}
		}
		return out;
	}
}
