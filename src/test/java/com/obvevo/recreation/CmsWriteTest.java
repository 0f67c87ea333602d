/*
 * Publishes posts through CMSWriteActivity and reads them back from the server's posts for the
 * author. A too-short text is refused, and a valid text sent while logged out only opens login.
 * After login, the same text is sent as a pending post with no media. Then, once the profile's
 * background picker has been opened, a camera photo is attached, and the post must carry the
 * photo's size and an uploaded media URL. Last, a server reboot drops the session, and the send
 * must fail with a toast while the screen stays open.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** J12: publish a post, text only and with a camera photo (F14: after the background picker was opened). */
@RunWith(RobolectricTestRunner.class)
public class CmsWriteTest {

	@Test
	public void publishWithAndWithoutPhoto() throws Exception {
		Application app = Host.boot();
		CMSWriteActivity write = Robolectric.buildActivity(CMSWriteActivity.class).setup().get();

		// Refused when too short; logged out, a valid text asks for login and sends nothing.
		((EditText) write.findViewById(R.id.etTextContent)).setText(" 嗯 ");
		write.findViewById(R.id.btnSendCms).performClick();
		assertEquals("请输入2-500字!", CmsShareTest.toastText());
		// This baseline is taken before any send. It is compared after the logged-out attempt and
		// again after the failed send.
		int posts = StandIn.postsBy("xiaotao88").size();
		((EditText) write.findViewById(R.id.etTextContent)).setText("今天的晚霞真好看");
		write.findViewById(R.id.btnSendCms).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(posts, StandIn.postsBy("xiaotao88").size());

		Host.login(write, "xiaotao88");
		// The text typed before login is still in the field, so the same click now sends it.
		write.findViewById(R.id.btnSendCms).performClick();
		waitFinishing(write);
		// postsBy lists the author's newest post first.
		JSONObject post = StandIn.postsBy("xiaotao88").get(0);
		assertEquals("今天的晚霞真好看", post.getString("content_text"));
		assertEquals(0, post.getIntValue("status"));
		// mtype 0 here, against 1 for the photo post below, marks a text-only post.
		assertEquals(0, post.getIntValue("mtype"));
		assertEquals("发帖成功,等待审核,获得5个姐闷儿币,今日剩余2次", CmsShareTest.toastText());

		// The background picker on one's own profile sets UserInfoActivity.tag to 1.
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		profile.findViewById(R.id.image_bg).performClick();

		write = Robolectric.buildActivity(CMSWriteActivity.class).setup().get();
		write.findViewById(R.id.btnCamera).performClick();
		// The camera request is captured rather than run. Its result is fed back with a 120 by 90
		// bitmap in the data extra.
		Intent camera = shadowOf(write).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		((EditText) write.findViewById(R.id.etTextContent)).setText("配图一张");
		write.findViewById(R.id.btnSendCms).performClick();
		waitFinishing(write);
		post = StandIn.postsBy("xiaotao88").get(0);
		assertEquals("配图一张", post.getString("content_text"));
		assertEquals(1, post.getIntValue("mtype"));
		// The stored width and height follow the bitmap's 120 and 90.
		assertEquals(120, post.getIntValue("media_width"));
		assertEquals(90, post.getIntValue("media_heigh"));
		// The media URL points under the server's upload files.
		assertTrue(post.getString("media_url").startsWith(StandIn.baseUrl() + "/files/up/cms-2-"));

		// A refused upload (the server restarted, the session is gone) says so and keeps the screen open.
		Host.boot();
		write = Robolectric.buildActivity(CMSWriteActivity.class).setup().get();
		((EditText) write.findViewById(R.id.etTextContent)).setText("再来一条");
		write.findViewById(R.id.btnSendCms).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CmsShareTest.toastText().equals("帖子发表失败！");
			}
		});
		assertFalse(write.isFinishing());
		// The rebooted server holds only its seed posts, so the count is back at the baseline and
		// the failed send added none.
		assertEquals(posts, StandIn.postsBy("xiaotao88").size());
	}

	private static void waitFinishing(final Activity activity) throws Exception {
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}
}
