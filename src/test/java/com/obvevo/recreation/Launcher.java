/*
 * Boots, starts Welecome and follows into CMSActivity. It waits until the feed's adapter holds
 * more than two rows, then prints the side menu and the feed as text rows. Each row comes from a
 * fresh adapter view, flattened by texts.
 */
package com.obvevo.recreation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program: the backend stand-in, then the launcher activity Welecome under Robolectric, follows it into
 * the screen it opens and prints what that screen shows. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Host.boot();
		Robolectric.buildActivity(Welecome.class).setup();
		final CMSActivity home = Host.follow();
		final ListView feed = (ListView) home.findViewById(R.id.main_list);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return feed.getAdapter() != null && feed.getAdapter().getCount() > 2;
			}
		});
		System.out.println("== " + home.getClass().getSimpleName() + " ==");
		System.out.println("-- menu --");
		ListView menu = (ListView) home.findViewById(R.id.menuList);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Passing a null convertView makes the adapter build a new row view each time. The
			// output therefore does not depend on which rows the list has on screen.
			System.out.println(texts(menu.getAdapter().getView(i, null, menu)));
		}
		System.out.println("-- feed --");
		for (int i = 0; i < feed.getAdapter().getCount(); i++) {
			String row = texts(feed.getAdapter().getView(i, null, feed));
			// Rows with no visible text give "" and are left out.
			if (row.length() > 0) {
				System.out.println(row);
			}
		}
	}

	/**
	 * Collects the visible, non-empty TextView texts depth-first, each followed by " | ". For
	 * example, a row with visible texts "A" and "B" gives "A | B | ". A hidden ViewGroup
	 * contributes nothing from any of its children.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			return v.getVisibility() == View.VISIBLE && t.length() > 0 ? t + " | " : "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
