/*
 * Exercises the update dialog across hosts in one long test. DownloadService is built by
 * Robolectric and wired to bindService, and a ProgressReceiver collects progress for this package.
 * The start-up check in CMSActivity and the settings check both raise an update dialog, and
 * accepting one downloads the APK, which is compared byte for byte with the served file. Then,
 * under a forced update, the dialog either finishes the home screen or downloads and starts an
 * install intent, also from MainActivity. With storage removed, both hosts must close their
 * progress dialog.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.obvevo.recreation.receiver.ProgressReceiver;
import com.obvevo.recreation.service.DownloadService;
import com.obvevo.recreation.util.DirectoryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

/**
 * J28: the update check at start (home screen) and by hand (settings) offers the stand-in's newer version; "现在升级"
 * downloads its APK through DownloadService, with progress; a forced update closes the screen or downloads and
 * offers the install, on the legacy host too.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Test
	public void newerVersionIsOfferedAtStartAndByHandAndDownloaded() throws Exception {
		final Application app = Host.boot();
		// The download needs external storage reported as mounted; the last section switches this
		// to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the system binds the app's DownloadService when asked
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// Robolectric does not start services on bindService, so the binder from the service's own
		// onBind is registered for that component.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(new Intent(app, DownloadService.class)));
		final List<Integer> progress = new ArrayList<Integer>();
		new ProgressReceiver(app).setRecevicerProcess(new ProgressReceiver.IRecevicerProcess() {
			public void recevieDo(Intent data) {
				// Only broadcasts keyed with this app's package name are counted; -1 would stand
				// for a missing progress extra.
				if (app.getPackageName().equals(data.getStringExtra(ProgressReceiver.PROGRESS_KEY))) {
					progress.add(data.getIntExtra(ProgressReceiver.PROGRESS_PROGRESS_NAME, -1));
				}
			}
		});

		CMSActivity home = Robolectric.buildActivity(CMSActivity.class).setup().get();
		// Passing null as the excluded dialog accepts the first update dialog that is shown.
		AlertDialog atStart = updateDialog(null);
		assertEquals("1. 新增穿越功能\n2. 修复已知问题", shadowOf(atStart).getMessage().toString());
		// The negative button dismisses the start-up offer so that the settings check can raise
		// its own.
		atStart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		home.findViewById(R.id.setting).performClick();
		MoreActivity more = Host.follow();
		more.findViewById(R.id.check_version).performClick();
		updateDialog(atStart).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The local file name joins the download directory, the package name and version 2 with no
		// separator, while the served URL puts a hyphen before the 2.
		final File apk = new File(DirectoryUtil.getDownloadApkDir() + app.getPackageName() + "2.apk");
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The receiver sees 100 only when the download has completed, so this is the wait
				// for the whole file.
				return progress.contains(100);
			}
		});
		URL served = new URL(StandIn.baseUrl() + "/files/apk/" + app.getPackageName() + "-2.apk");
		assertArrayEquals(served.openStream().readAllBytes(), Files.readAllBytes(apk.toPath()));
		// The first reported value lies strictly between 0 and 100, which shows progress was
		// reported during the download and not only at its end.
		assertTrue(progress.toString(), progress.get(0) > 0 && progress.get(0) < 100);

		// a forced update at the next two starts (the check runs once a process): "下次再说" closes the home screen;
		// "现在升级" downloads with a progress dialog and then offers the install
		assertTrue(apk.delete());
		StandIn.setUpdateForce(1);
		// checkVersion is reset so that the next CMSActivity runs its check again.
		CMSActivity.checkVersion = 0;
		// The settings dialog is remembered so that updateDialog waits for the forced dialog
		// instead of returning this one.
		AlertDialog byHand = ShadowAlertDialog.getLatestAlertDialog();
		CMSActivity closed = Robolectric.buildActivity(CMSActivity.class).setup().get();
		AlertDialog forced = updateDialog(byHand);
		forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work posted by the click before the test checks that the
		// screen is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(closed.isFinishing());
		CMSActivity.checkVersion = 0;
		Robolectric.buildActivity(CMSActivity.class).setup();
		AlertDialog again = updateDialog(forced);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After accepting, the latest alert is the download progress dialog, whose title differs
		// from the offer's.
		assertEquals("更新提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		waitForInstall(app, apk);
		assertArrayEquals(served.openStream().readAllBytes(), Files.readAllBytes(apk.toPath()));

		// the legacy host (MainActivity, started by Intent) does the same through its own download service
		assertTrue(apk.delete());
		final MainActivity legacy = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
				.setup().get();
		updateDialog(again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitForInstall(app, apk);
		shadowOf(Looper.getMainLooper()).idle();
		// xh_pDialog is MainActivity's progress dialog; it must be closed once the install has
		// been offered.
		assertFalse(legacy.xh_pDialog.isShowing());
		assertArrayEquals(served.openStream().readAllBytes(), Files.readAllBytes(apk.toPath()));

		// without storage nothing downloads: the progress dialog closes instead of waiting for ever, on both hosts
		assertTrue(apk.delete());
		// With storage reported removed, nothing can download, and each host must close its
		// progress dialog rather than leave it showing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity noCard = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
				.setup().get();
		AlertDialog legacyAgain = updateDialog(again);
		legacyAgain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// xh_pDialog is null until the download step creates it, so both conditions are needed
		// before the dialog can be called closed.
		Host.waitUntil(() -> noCard.xh_pDialog != null && !noCard.xh_pDialog.isShowing());
		CMSActivity.checkVersion = 0;
		CMSActivity noCardHome = Robolectric.buildActivity(CMSActivity.class).setup().get();
		updateDialog(legacyAgain).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> noCardHome.xh_pDialog != null && !noCardHome.xh_pDialog.isShowing());
	}

	/** Waits for the Intent that offers to install the APK. */
	private static void waitForInstall(final Application app, final File apk) throws Exception {
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent install = shadowOf(app).getNextStartedActivity();
				return install != null && Uri.fromFile(apk).equals(install.getData());
			}
		});
	}

	/** Waits for an update dialog other than the one given. */
	private static AlertDialog updateDialog(final AlertDialog other) throws Exception {
		// Polls until the latest alert is a different object from other, is showing and carries
		// the update title, then returns it. Passing the previous dialog keeps a stale one from
		// matching again.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d != other && d.isShowing() && "姐闷儿更新提示".equals(shadowOf(d).getTitle().toString());
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
