/*
 * Binds DownloadService as the feed would, adds a task for post 104's redirect APK, and listens
 * through ProgressReceiver for broadcasts keyed by the file name. The download must report at
 * least one partial percentage before 100, and write a file identical to what the URL serves. The
 * file must pass the installability check and leave a done notification. Removing the task must
 * delete the file, drop it from FileDownloadTaskManager and clear the notification.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.obvevo.recreation.receiver.ProgressReceiver;
import com.obvevo.recreation.service.DownloadService;
import com.obvevo.recreation.service.IDownloadService;
import com.obvevo.recreation.util.DirectoryUtil;
import com.obvevo.recreation.util.FileDownloadTaskManager;
import com.obvevo.recreation.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

/** J36: a promoted app's APK added to DownloadService (as the feed does), its progress, then removed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	@Test
	public void addProgressAndRemove() throws Exception {
		final Application app = Host.boot();
		// External storage is marked mounted, since the APK is written under the download
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IDownloadService service = (IDownloadService) Robolectric.buildService(DownloadService.class).create().get()
				.onBind(new Intent(app, DownloadService.class));
		final String url = StandIn.post(104).getString("redirect_url");
		// The task name is the URL's last path segment, and progress broadcasts are matched on
		// that name.
		final String name = url.substring(url.lastIndexOf('/') + 1);
		final List<Integer> progress = new ArrayList<Integer>();
		new ProgressReceiver(app).setRecevicerProcess(new ProgressReceiver.IRecevicerProcess() {
			public void recevieDo(Intent data) {
				if (name.equals(data.getStringExtra(ProgressReceiver.PROGRESS_KEY))) {
					progress.add(data.getIntExtra(ProgressReceiver.PROGRESS_PROGRESS_NAME, -1));
				}
			}
		});

		service.callAddDownloadTask(name, url, "萌宠消消乐", "1.0", 0);
		// The task is registered at once, before any progress arrives.
		assertTrue(FileDownloadTaskManager.getInstance().contains(name));
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return progress.contains(100);
			}
		});
		// The first reported value must lie strictly between 0 and 100, which shows progress was
		// sent before completion. The whole list is the failure message.
		assertTrue(progress.toString(), progress.get(0) > 0 && progress.get(0) < 100);
		// The file name is the task name, then the version passed to callAddDownloadTask, then
		// ".apk".
		File apk = new File(DirectoryUtil.getDownloadApkDir() + name + "1.0.apk");
		// The URL is fetched a second time, and the bytes must equal the written file.
		assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(apk.toPath()));
		assertTrue(FileUtils.apkFileIsCanInstall(app, apk, name));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("下载完成，点击安装", shadowOf(done).getContentText().toString());

		service.callRemoveDownloadTask(name);
		assertFalse(apk.exists());
		assertNull(FileDownloadTaskManager.getInstance().get(name));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
