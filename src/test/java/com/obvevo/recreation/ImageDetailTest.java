/*
 * Runs a picture set end to end under Robolectric. It waits for the waterfall's first cell to show
 * a bitmap, taps that cell and follows into ImageDetailActivity. Picture loads are first held back
 * by swapping the AsyncTask executor, so the pager exists before any picture arrives. The held
 * loads are then run by hand, and the main looper is stepped until the screen reports loading.
 * Paging, save, share after login, an empty topic, a reopen with StandIn stopped and a cut-off
 * cache write follow in that order. The reopen reuses the first screen's intent.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import com.obvevo.recreation.util.DirectoryUtil;
import com.obvevo.recreation.util.FileCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** J14: a picture set, opened by tapping a waterfall cell: paging, save, share after login. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailTest {

	@Test
	public void pagesSavesAndSharesAfterLogin() throws Exception {
		Application app = Host.boot();
		// a device with its SD card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WaterfallActivity waterfall = Robolectric.buildActivity(WaterfallActivity.class).setup().get();
		final ScrollView scroll = (ScrollView) waterfall.findViewById(R.id.waterfall_scroll);
		// Ends only once the first column holds a cell whose image has a BitmapDrawable. Tapping
		// earlier would reach into an empty column, where getChildAt(0) gives null.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup columns = (ViewGroup) scroll.getChildAt(0);
				return columns.getChildCount() > 0 && ((ViewGroup) columns.getChildAt(0)).getChildCount() > 0
						&& hasBitmap(((ViewGroup) columns.getChildAt(0)).getChildAt(0).findViewById(R.id.waterfall_image));
			}
		});
		// picture downloads wait until the test runs them
		final List<Runnable> downloads = new ArrayList<Runnable>();
		// Installed only after the waterfall already has its bitmaps, so none of the waterfall's
		// own loads are caught. The list is read only once the pager has its adapter.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable download) {
				downloads.add(download);
			}
		});
		// the newest topic, 周末的樱花: 樱花一, 樱花二, 樱花三
		((ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getChildAt(0).findViewById(R.id.waterfall_item_lin)
				.performClick();
		final ImageDetailActivity detail = Host.follow();
		// the tapped topic's own description goes along (it is the share text)
		assertEquals("周末的樱花", detail.getIntent().getStringExtra("description"));
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.vPager);
		final TextView page = (TextView) detail.findViewById(R.id.img_page_num);
		TextView description = (TextView) detail.findViewById(R.id.img_description);
		// the second page is chosen while the first picture downloads (after its first progress)
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		// Each held Runnable runs on the test thread in the order it was queued. Their results are
		// posted to the main looper, which the loop below works through.
		for (Runnable download : downloads) {
			download.run();
		}
		// Steps the looper one task at a time and stops at the first task after which isLoading is
		// true. If the queue empties first, the assertFalse fails the test instead of spinning
		// forever.
		while (!detail.isLoading) {
			assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The header is read at that moment: a set of three, page 1, its first description and a
		// comment count of 2.
		assertEquals("3", ((TextView) detail.findViewById(R.id.img_total_num)).getText().toString());
		assertEquals("1", page.getText().toString());
		assertEquals("樱花一", description.getText().toString());
		assertEquals("2", ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());

		// Null restores the default executor, so page two's picture and every later load run
		// without the test's help.
		ShadowPausedAsyncTask.overrideExecutor(null);
		pager.setCurrentItem(1);
		// Both page 0 and page 1 must hold bitmaps before the page number and description are
		// read. The pager adds pages in order, so page 1 cannot appear without page 0.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shown(pager, 0) && shown(pager, 1);
			}
		});
		assertEquals("2", page.getText().toString());
		assertEquals("樱花二", description.getText().toString());

		// save: the shown picture is written to the pictures folder
		detail.findViewById(R.id.img_save).performClick();
		// The toast text is matched exactly, including its surrounding spaces.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "  保存成功 !  ".equals(toast());
			}
		});
		// listFiles gives null when the folder is missing, so a failed save shows up as a
		// NullPointerException. Exactly one file is expected, which means the folder held nothing
		// before the save.
		File[] saved = new File(DirectoryUtil.getSaveCmsPicPath()).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
		// The saved path must also have been handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));

		// share: a guest is sent to log in first; the share window opens once logged in
		detail.findViewById(R.id.img_share).performClick();
		// Right after the tap, either no popup has ever been made or the latest one is closed.
		assertTrue(shadowOf(app).getLatestPopupWindow() == null || !shadowOf(app).getLatestPopupWindow().isShowing());
		LoginActivity login = Host.follow();
		Host.login(login, "jiemen001");
		// The latest popup after login is the share window. Its layoutSina entry gives the toast
		// checked next.
		PopupWindow share = shadowOf(app).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.layoutSina).performClick();
		assertEquals("转发成功", toast());

		// a topic with no pictures opens with none
		Intent empty = new Intent(app, ImageDetailActivity.class).putExtra("tid", StandIn.addTopic("xiaotao88", "空的"));
		final TextView none = (TextView) Robolectric.buildActivity(ImageDetailActivity.class, empty).setup().get()
				.findViewById(R.id.img_total_num);
		// Waiting for "0" shows that a topic with no pictures still fills in the total.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(none.getText().toString());
			}
		});

		// the set is kept: opening it again needs no server
		StandIn.stop();
		// The first screen's intent is reused after StandIn.stop(), so the counts and description
		// can come only from what was kept. They are asserted at once, with no wait.
		ImageDetailActivity again = Robolectric.buildActivity(ImageDetailActivity.class, detail.getIntent()).setup().get();
		assertEquals("3", ((TextView) again.findViewById(R.id.img_total_num)).getText().toString());
		assertEquals("樱花一", ((TextView) again.findViewById(R.id.img_description)).getText().toString());

		// a picture download cut off part-way leaves no partial file in the cache
		FileCache cache = new FileCache(app);
		// The stream yields 100 zero bytes and then throws IOException, so the write fails
		// part-way. The file for that URL must then not exist.
		String cut = "http://127.0.0.1/files/img/cut.jpg";
		cache.addToFileCache(cut, new InputStream() {
			int sent;

			public int read() throws IOException {
				if (sent++ < 100) {
					return 0;
				}
				throw new IOException("Connection reset");
			}
		}, 1000, 0, false, null);
		assertFalse(cache.getFromFileCache(cut).exists());
	}

	/** Page i's picture has its bitmap (the pages are added to the pager in order, and none is removed here). */
	private static boolean shown(ViewPager pager, int i) {
		// The child-count check keeps getChildAt(i) from returning null before page i has been
		// added.
		return pager.getChildCount() > i && hasBitmap(pager.getChildAt(i).findViewById(R.id.image));
	}

	/** The text of the latest toast (the app's toasts carry their own view). */
	private static String toast() {
		// Gives null when no toast has been shown, so a waitUntil condition stays false instead of
		// throwing.
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}

	/**
	 * True only when the ImageView's drawable is a BitmapDrawable. Any other drawable, or none,
	 * gives false.
	 */
	private static boolean hasBitmap(View image) {
		return ((ImageView) image).getDrawable() instanceof BitmapDrawable;
	}
}
