/*
 * Edits a logged-in user's own profile. In the photo dialog, the album choice leads to a pick and
 * then a CROP request. The cropped bitmap's upload must change the head field in StandIn and add 5
 * points. The background dialog opens SystemImageActivity, where a reused grid cell is checked and
 * the third picture is confirmed. The stored cover must change once the profile is paused and
 * resumed.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** J17: change one's avatar (album, then crop) and background (a built-in one) on one's own profile. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

	@Test
	public void newAvatarAndBuiltInBackgroundReachTheStandIn() throws Exception {
		Application app = Host.boot();
		CMSActivity home = Robolectric.buildActivity(CMSActivity.class).setup().get();
		Host.login(home, "xiaotao88");
		String head = StandIn.user("xiaotao88").getString("head");
		int points = StandIn.points("xiaotao88");
		home.findViewById(R.id.userinfo_lin).performClick();
		// The profile is built from the Intent the click started, so it receives the same extras.
		ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		UserInfoActivity own = profile.get();
		ShadowActivity shadow = shadowOf(own);

		// avatar: the album returns a picture, the crop returns it as "data"
		own.findViewById(R.id.photo).performClick();
		// getLatestDialog returns the chooser the photo click just opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.start_album).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The picked URI needs readable content, since the app reads the picture before it asks
		// for the crop.
		shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png(300)));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop returns a 200 by 200 bitmap in the data extra, matching what
		// PhotoUtils.startPhotoZoom requests.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data",
				Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertEquals("上传成功,获得5个姐闷儿币", LoginTest.nextToast());
		assertNotEquals(head, StandIn.user("xiaotao88").getString("head"));
		assertEquals(points + 5, StandIn.points("xiaotao88"));

		// background: a built-in picture, uploaded when the profile shows again
		assertEquals("null", StandIn.user("xiaotao88").getString("cover"));
		own.findViewById(R.id.image_bg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.system_image).performClick();
		SystemImageActivity builtIn = Host.follow();
		GridView grid = (GridView) builtIn.findViewById(R.id.gridview);
		// a cell reused for another picture shows that picture, and its tag names that picture
		View cell = grid.getAdapter().getView(0, null, grid);
		// A cell built with a null convertView is handed back for position 5, checking that its
		// image tag is rebound to that picture rather than kept.
		assertEquals(6, grid.getAdapter().getView(5, cell, grid).findViewById(R.id.sys_image).getTag());
		// Picks the cell at position 2 and confirms with the alert's positive button; the chooser
		// screen must then finish.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> builtIn.isFinishing());
		// The upload runs when the profile shows again, so the test cycles it through pause and
		// resume and waits for the stored cover to change.
		profile.pause().resume();
		Host.waitUntil(() -> !"null".equals(StandIn.user("xiaotao88").getString("cover")));
	}

	/**
	 * Encodes a blank size by size bitmap as PNG bytes, used as the album picture.
	 */
	private static byte[] png(int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
