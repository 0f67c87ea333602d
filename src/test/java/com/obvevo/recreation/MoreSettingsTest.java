/*
 * Checks the more-settings screen: the data-saving checkbox writes "on" or "off" to the "flow"
 * preference and mirrors it into SettingsConfig.isSaveFlowMode, and a new MoreActivity reads the
 * stored value back. The cache half seeds FileCache with two files before the screen is built, so
 * the size label computed on creation has something to count. It then confirms the clear dialog
 * and checks the directory, the lookup and the label.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

import com.obvevo.recreation.util.FileCache;
import com.obvevo.recreation.util.SettingsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J27: the data-saving toggle is stored and shown again; clearing the cache empties the image cache and its size label. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

	@Test
	public void dataSavingToggleAndClearCache() throws Exception {
		Application app = Host.boot();
		// two pictures in the image loaders' cache, with an SD card present
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileCache images = new FileCache(app);
		for (String url : new String[] { "http://127.0.0.1/img/a.png", "http://127.0.0.1/img/b.png" }) {
			// Two files of 3000 bytes make 6000 bytes in all, which the label later shows as 6 KB.
			images.addToFileCache(url, new ByteArrayInputStream(new byte[3000]));
		}
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class)).setup().get();

		CheckBox saving = (CheckBox) more.findViewById(R.id.checkBox);
		saving.performClick();
		assertEquals("on", app.getSharedPreferences("flow", 0).getString("flow", ""));
		assertEquals("on", SettingsConfig.isSaveFlowMode);
		assertEquals(R.drawable.checkbox_on, shadowOf(saving.getBackground()).getCreatedFromResId());
		// the next time the screen is made (as in a new process) it shows and applies the stored choice
		SettingsConfig.isSaveFlowMode = "off";
		more = Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class)).setup().get();
		saving = (CheckBox) more.findViewById(R.id.checkBox);
		assertTrue(saving.isChecked());
		assertEquals(R.drawable.checkbox_on, shadowOf(saving.getBackground()).getCreatedFromResId());
		assertEquals("on", SettingsConfig.isSaveFlowMode);
		// A second click flips the choice back, and both the preference and the static must follow
		// it.
		saving.performClick();
		assertEquals("off", app.getSharedPreferences("flow", 0).getString("flow", ""));
		assertEquals("off", SettingsConfig.isSaveFlowMode);

		TextView size = (TextView) more.findViewById(R.id.tv_apk_size);
		assertEquals("当前 6 KB", size.getText().toString());
		more.findViewById(R.id.clear_apk).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认清除缓存？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets any work that the confirm click posted finish before the
		// file and label checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, app.getCacheDir().listFiles().length);
		// The cache is checked twice, as an empty app cache directory and as a lookup through
		// FileCache that no longer finds a.png.
		assertFalse(images.getFromFileCache("http://127.0.0.1/img/a.png").exists());
		// After clearing, the label switches to MB units at zero.
		assertEquals("当前 0 MB", size.getText().toString());
	}
}
