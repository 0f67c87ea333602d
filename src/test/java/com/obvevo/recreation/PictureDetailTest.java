/*
 * Opens a picture post from the feed, waits for the detail screen to show the picture, saves it
 * and checks that the saved file keeps the post's proportions and was handed to the media scanner.
 * Finally it feeds that file to the GIF player and waits until no thread runs GifPlayView code.
 * The SD card is marked mounted before the feed starts so the save directory can be used.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import com.obvevo.recreation.customview.GifPlayView;
import com.obvevo.recreation.util.DirectoryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** J8: tapping a picture post opens it in CMSDetailActivity, whose save writes the picture to the SD card. */
@RunWith(RobolectricTestRunner.class)
public class PictureDetailTest {

	@Test
	public void pictureOpensFullScreenAndSaves() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CMSActivity home = FeedTest.start();
		FeedTest.row(FeedTest.feed(home), 102).findViewById(R.id.ivPicContent).performClick();
		// Host.follow builds the activity that the tap started.
		final CMSDetailActivity detail = Host.follow();
		// The picture's URL travels in the m_url extra, taken from the post's media_url.
		assertEquals(StandIn.post(102).getString("media_url"), detail.getIntent().getStringExtra("m_url"));
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.iv_jpg).getVisibility() == View.VISIBLE;
			}
		});

		detail.findViewById(R.id.btnSave).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The toast's text, with its padding spaces, is read from the toast view's
				// R.id.text child.
				return ShadowToast.getLatestToast() != null
						&& "  保存成功  ! ".equals(FeedTest.text(ShadowToast.getLatestToast().getView(), R.id.text));
			}
		});
		File[] saved = new File(DirectoryUtil.getSaveCmsPicPath()).listFiles();
		assertEquals(1, saved.length);
		BufferedImage picture = ImageIO.read(saved[0]);
		// Cross-multiplying checks a 4:3 ratio whatever the decoded size; for example 640x480
		// gives 320*480 = 240*640 = 153600.
		assertEquals(320 * picture.getHeight(), 240 * picture.getWidth()); // the post's 320x240 picture, as loaded
		// the gallery is told of the saved picture
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));

		// the GIF player given a file that is no GIF gives up: its decoding thread ends
		((GifPlayView) detail.findViewById(R.id.cms_media_gif)).playGifFile(saved[0]);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A class name that begins with GifPlayView's name also matches its inner and
				// anonymous classes, so any frame of the player's decoding thread keeps the wait
				// going.
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						if (frame.getClassName().startsWith(GifPlayView.class.getName())) {
							return false;
						}
					}
				}
				return true;
			}
		});
	}
}
