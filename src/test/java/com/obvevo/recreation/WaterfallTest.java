/*
 * Walks the waterfall screen opened from the home menu. It covers the first page of 8 topics split
 * over two columns and the next 7 loaded at the bottom once the network is back. It then covers a
 * pull-down refresh that reports one new topic and puts it first, and a later visit that shows the
 * stored page after StandIn.stop. The helpers turn the two column layouts back into list order,
 * poll until a given number of cells each show a loaded bitmap, and feed synthetic scroll and
 * touch events through the main looper.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** J13: the picture waterfall, opened from the side menu of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {

	@Test
	public void twoColumnsPullRefreshAndNextPage() throws Exception {
		Host.boot();
		Robolectric.buildActivity(Welecome.class).setup();
		CMSActivity home = Host.follow();
		ListView menu = (ListView) home.findViewById(R.id.menuList);
		// Menu row 1 opens the waterfall; the row view is built by the adapter and clicked
		// directly.
		menu.getAdapter().getView(1, null, menu).performClick();
		final WaterfallActivity waterfall = Host.follow();
		final ScrollView scroll = (ScrollView) waterfall.findViewById(R.id.waterfall_scroll);

		// the first page: the 8 newest of the 15 topics, in two columns, covers loaded
		Host.waitUntil(loaded(scroll, 8));
		ViewGroup columns = (ViewGroup) scroll.getChildAt(0);
		assertEquals(2, columns.getChildCount());
		// Eight cells split four per column, because the columns take turns.
		assertEquals(4, ((ViewGroup) columns.getChildAt(0)).getChildCount());
		assertEquals(4, ((ViewGroup) columns.getChildAt(1)).getChildCount());
		assertEquals("周末的樱花", ((TextView) cells(scroll).get(0).findViewById(R.id.description)).getText().toString());

		// at the end of the list the older 7 follow, once the network is back if it was off
		ConnectivityManager net = (ConnectivityManager) waterfall.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		toBottom(scroll);
		// Waiting until isLoading is false lets the offline attempt end before the network
		// returns, so the second scroll starts a fresh load.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !waterfall.isLoading;
			}
		});
		shadowOf(net).setActiveNetworkInfo(on);
		toBottom(scroll);
		Host.waitUntil(loaded(scroll, 15));
		// Index 14 is the last of 15, the oldest topic.
		assertEquals("闺蜜合照", ((TextView) cells(scroll).get(14).findViewById(R.id.description)).getText().toString());

		// a newer topic on the server: pulling down at the top shows how many are new and puts it first
		StandIn.addTopic("xiaotao88", "新拍的晚霞", "晚霞一");
		scroll.scrollTo(0, 0);
		View pull = waterfall.findViewById(R.id.refresh_root);
		// A drag from y 100 to 500 in steps of 10 sends 39 move events, from 110 to 490, before
		// the release at 500.
		touch(pull, MotionEvent.ACTION_DOWN, 100);
		for (int y = 110; y < 500; y += 10) {
			touch(pull, MotionEvent.ACTION_MOVE, y);
		}
		touch(pull, MotionEvent.ACTION_UP, 500);
		final TextView count = (TextView) waterfall.findViewById(R.id.tvRefleshCount);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().startsWith("更新1条");
			}
		});
		// The total of 16 is the 15 earlier topics plus the one just added.
		assertEquals("更新1条，共16条", count.getText().toString());
		// After the refresh the screen holds one page again: 8 cells, with the newest first.
		Host.waitUntil(loaded(scroll, 8));
		assertEquals("新拍的晚霞", ((TextView) cells(scroll).get(0).findViewById(R.id.description)).getText().toString());

		// the next visit shows the stored newest page, even with the server gone
		StandIn.stop();
		WaterfallActivity again = Robolectric.buildActivity(WaterfallActivity.class).setup().get();
		ScrollView stored = (ScrollView) again.findViewById(R.id.waterfall_scroll);
		Host.waitUntil(loaded(stored, 8));
		assertEquals("新拍的晚霞", ((TextView) cells(stored).get(0).findViewById(R.id.description)).getText().toString());
		// on a system version of 10 or more the header moves by the property animator, not a view animation
		WaterfallActivity.hideBottomBarNotVisble();
		assertNull(again.findViewById(R.id.layoutHeader).getAnimation());
	}

	/** Scrolls to the end of the list and lets go there. */
	private static void toBottom(ScrollView scroll) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		touch(scroll, MotionEvent.ACTION_UP, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Sends one MotionEvent at x 10 and the given y, with down time and event time both set to
	 * now.
	 */
	private static void touch(View v, int action, int y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	/** The cells in list order (the columns take turns). */
	private static List<View> cells(ScrollView scroll) {
		ViewGroup columns = (ViewGroup) scroll.getChildAt(0);
		List<View> out = new ArrayList<View>();
		for (int i = 0; ; i++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(i % 2);
			if (i / 2 >= column.getChildCount()) {
				return out;
			}
			out.add(column.getChildAt(i / 2));
		}
	}

	/** n cells shown, each with its cover bitmap. */
	private static Callable<Boolean> loaded(final ScrollView scroll, final int n) {
		// Requires every shown cell to hold a BitmapDrawable and the count to equal n exactly. It
		// stays false while covers are still loading and while more or fewer cells are shown.
		return new Callable<Boolean>() {
			public Boolean call() {
				List<View> cells = cells(scroll);
				for (View cell : cells) {
					ImageView image = (ImageView) cell.findViewById(R.id.waterfall_image);
					if (!(image.getDrawable() instanceof BitmapDrawable)) {
						return false;
					}
				}
				return cells.size() == n;
			}
		};
	}
}
