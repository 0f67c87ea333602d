/*
 * Checks that my collection lists posts collected on another device, fetched from the server
 * rather than from the local cache. Collects are posted straight to cms!action.open for uid 3 (the
 * uid this suite uses for dashu2013) after login. The menu click only records an intent, so the
 * test builds MyCmsCollectActivity from that intent and drives its lifecycle through the
 * controller. That is also how it shows that destroying the screen unregisters its download
 * progress receiver.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import com.obvevo.recreation.db.MyCmsDao;
import com.obvevo.recreation.entity.CmsInfo;
import com.obvevo.recreation.receiver.ProgressReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

/** J23: my collection, from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class MyCmsCollectTest {

	@Test
	public void listsTheCollectedPostsFromTheServer() throws Exception {
		Application app = Host.boot();
		CMSActivity home = Robolectric.buildActivity(CMSActivity.class).setup().get();
		final ListView menu = (ListView) home.findViewById(R.id.menuList);

		// Logged out, the menu item opens the login screen.
		menu.getChildAt(3).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Host.login(home, "dashu2013");
		// Collected on another device: the server has them, the local cache does not.
		collectElsewhere(3, 105);
		collectElsewhere(3, 110);
		collectElsewhere(3, 104);
		menu.getChildAt(3).performClick();
		// Building from the recorded intent keeps whatever extras the menu put on it.
		ActivityController<MyCmsCollectActivity> screen = Robolectric.buildActivity(MyCmsCollectActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		MyCmsCollectActivity mine = screen.get();
		final ListView list = (ListView) mine.findViewById(R.id.main_list);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Footer views are subtracted so that only collected posts are counted.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 3;
			}
		});
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < 3; i++) {
			shown.add(((CmsInfo) list.getItemAtPosition(i)).getCms_id());
		}
		// Collected in the order 105, 110, 104, the posts come back in reverse (newest first), and
		// the server's own collection list must match that order.
		assertEquals(Arrays.asList(104, 110, 105), shown);
		assertEquals(StandIn.collection("dashu2013"), shown);
		final MyCmsDao mycms = new MyCmsDao(mine);
		// The local DAO fills in the background, so the test waits for the uid-3 entries instead
		// of checking once.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mycms.getMyCmsCollect(3).keySet().containsAll(Arrays.asList(105, 110));
			}
		});

		// a download started from the collection: its progress receiver goes with the screen
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the SD card marked mounted, the first row's download button starts a download that
		// registers mine.downloadReceiver.
		list.getChildAt(0).findViewById(R.id.btnDownload).performClick();
		ProgressReceiver receiver = mine.downloadReceiver;
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ProgressReceiver.PROGRESS_ACTION)).contains(receiver));
		// Going through pause and stop to destroy is the path that has to take the receiver off
		// the application.
		screen.pause().stop().destroy();
		assertFalse(shadowOf(app).getReceiversForIntent(new Intent(ProgressReceiver.PROGRESS_ACTION)).contains(receiver));
	}

	/** A collect action sent to the stand-in directly, as another device would. */
	private static void collectElsewhere(int uid, int cmsId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StandIn.baseUrl() + "/gamecenter.service/cms!action.open")
				.openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// The form body names the post, the type, the user and the action.
		out.write(("cms_id=" + cmsId + "&type=3&uid=" + uid + "&action_type=0").getBytes("UTF-8"));
		// The stream is closed before the response code is read, so the whole body is sent first.
		out.close();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}
}
