/*
 * Checks that the download button of one promoted-app row downloads the APK through
 * DownloadService. The saved file must match the bytes served from the post's redirect_url, a
 * progress broadcast must reach 100, and the button must show the install label. The test then
 * loads more rows and reuses the same row view for another app post. That post must show an
 * enabled download button of its own.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import com.obvevo.recreation.entity.CmsInfo;
import com.obvevo.recreation.receiver.ProgressReceiver;
import com.obvevo.recreation.service.DownloadService;
import com.obvevo.recreation.util.DirectoryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

/**
 * J9: the download button of an app-promotion post (type 2) downloads its APK through DownloadService, which the
 * feed binds (F1), with progress broadcasts refreshing the row until it offers the install.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {

	@Test
	public void downloadButtonFetchesTheApk() throws Exception {
		// The APK is written under DirectoryUtil's download directory, so external storage is
		// reported as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the host's part: bindService connects to the service's own binder
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, DownloadService.class);
		// Robolectric does not run a service on bindService by itself. This makes every bind to
		// DownloadService connect to the binder of a service created here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				Robolectric.buildService(DownloadService.class, bind).create().get().onBind(bind));
		CMSActivity home = FeedTest.start();

		View row = FeedTest.row(FeedTest.feed(home), 104);
		final Button button = (Button) row.findViewById(R.id.btnDownload);
		button.performClick();
		// The wait ends only when the button shows the install label, after the download finished
		// and the row was refreshed.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "安 装".equals(button.getText().toString());
			}
		});
		File apk = new File(DirectoryUtil.getDownloadApkDir() + "mengchong.apk1.0.apk");
		HttpURLConnection served = (HttpURLConnection) new URL(StandIn.post(104).getString("redirect_url")).openConnection();
		assertArrayEquals(FeedTest.readAll(served), Files.readAllBytes(apk.toPath()));
		boolean done = false;
		// done becomes true if any broadcast sent so far has the progress action with progress
		// 100.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			done |= ProgressReceiver.PROGRESS_ACTION.equals(i.getAction())
					&& i.getIntExtra(ProgressReceiver.PROGRESS_PROGRESS_NAME, 0) == 100;
		}
		assertTrue(done);

		// the row, reused for the other app post (no download of its own), offers that post's download
		ListView feed = FeedTest.feed(home);
		// Jumping to the last row and dragging asks the feed for more rows; waitRows then waits
		// until 13 are loaded.
		feed.setSelection(feed.getAdapter().getCount() - 1);
		FeedTest.drag(feed, 300, 100);
		FeedTest.waitRows(feed, 13);
		int other = 2;
		// The scan starts at index 2 and has no upper bound, so it needs post 113 among the loaded
		// rows.
		while (((CmsInfo) feed.getAdapter().getItem(other)).getCms_id() != 113) {
			other++;
		}
		// Passing the downloaded row as convertView checks that the adapter resets its button for
		// a post with no download.
		Button reused = (Button) feed.getAdapter().getView(other, row, feed).findViewById(R.id.btnDownload);
		assertEquals("下 载", reused.getText().toString());
		assertTrue(reused.isEnabled());
	}
}
