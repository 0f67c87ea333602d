package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.obvevo.recreation.util.SettingsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J27: the data-saving toggle is stored; clearing the cache empties the cache directory and its size label. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

	@Test
	public void dataSavingToggleAndClearCache() throws Exception {
		Application app = Host.boot();
		for (String name : new String[] { "a.png", "b.png" }) {
			FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), name));
			out.write(new byte[3000]);
			out.close();
		}
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class)).setup().get();

		CheckBox saving = (CheckBox) more.findViewById(R.id.checkBox);
		saving.performClick();
		assertEquals("on", app.getSharedPreferences("flow", 0).getString("flow", ""));
		assertEquals("on", SettingsConfig.isSaveFlowMode);
		assertEquals(R.drawable.checkbox_on, shadowOf(saving.getBackground()).getCreatedFromResId());
		saving.performClick();
		assertEquals("off", app.getSharedPreferences("flow", 0).getString("flow", ""));
		assertEquals("off", SettingsConfig.isSaveFlowMode);

		TextView size = (TextView) more.findViewById(R.id.tv_apk_size);
		assertEquals("当前 6 KB", size.getText().toString());
		more.findViewById(R.id.clear_apk).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认清除缓存？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, app.getCacheDir().listFiles().length);
		assertEquals("当前 0 MB", size.getText().toString());
	}
}
