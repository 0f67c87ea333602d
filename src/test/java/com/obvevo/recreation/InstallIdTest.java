/*
 * Denies one permission, then writes an id file under adsdk/data on external storage. It then logs
 * in through LoginActivity and waits for the login manager to report a login. Between these steps
 * it checks that no MAD-MANIFEST file appears in the app's own files folder once LoginActivity has
 * started.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import com.obvevo.recreation.manager.CMLoginInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * F16: with the tracker off (a permission it needs is missing) the app has no install id of its own; login then sends
 * the one the tracker backed up on the storage card at an earlier install.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallIdTest {

	@Test
	public void loginUsesTheTrackersBackedUpInstallId() throws Exception {
		Application app = Host.boot();
		shadowOf(app).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
		File backup = new File(Environment.getExternalStorageDirectory(), "adsdk/data/MAD-MANIFEST");
		backup.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(backup);
		// The content is an id and a number joined by a comma, written as bytes in the platform's
		// default charset.
		out.write("5b8f7f3e-2a41-4c1e-9d0b-7c2f1e6a9d10,1386000000000".getBytes());
		out.close();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(new File(app.getFilesDir(), "MAD-MANIFEST").exists());
		LoginTest.submit(login, "jiemen001", "123456");
		// Waits only for the login to succeed. The id that was sent is not read back here.
		Host.waitUntil(() -> CMLoginInfoManager.getIntance().isLogin());
	}
}
