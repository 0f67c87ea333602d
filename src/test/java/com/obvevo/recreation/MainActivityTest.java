/*
 * Starts MainActivity three times to check upkeep. It then exercises the tabs, SmartMenu gestures,
 * a GoldView, the drop rule, the bottom-bar hide and the network type. Upkeep state lives in
 * shared preferences and in VacuumDao's stored day key; the test edits these between starts to
 * steer which steps run. The main looper's clock is advanced with idleFor, so the SmartMenu's
 * timed steps run without real waiting. Touch events are built with MotionEvent.obtain and
 * dispatched straight to the views.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import com.obvevo.recreation.cminterface.SmartMenuListener;
import com.obvevo.recreation.customview.GoldView;
import com.obvevo.recreation.customview.SmartMenu;
import com.obvevo.recreation.db.DropRuleDao;
import com.obvevo.recreation.db.VacuumDao;
import com.obvevo.recreation.entity.DropScoreInfo;
import com.obvevo.recreation.util.SettingsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

/**
 * J37: the legacy tab host, started by Intent (nothing in the app starts it): a stale database is dropped once,
 * the database is vacuumed once a day and the cache folder emptied once a week, four tabs switched by the radio buttons, the SmartMenu picks a screen, and
 * the drop rule is fetched after login and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tabsMenuDropRuleAndDatabaseUpkeep() throws Exception {
		final Application app = Host.boot();
		// A table named stale is put into db.db before the first start. Afterwards that table must
		// be gone and dbIsUpdate must be true.
		SQLiteDatabase stale = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("db.db"), null);
		stale.execSQL("create table stale(x)");
		stale.close();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup();
		MainActivity main = first.get();
		Calendar c = Calendar.getInstance();
		// Built from the year, the zero-based month and the day of month, joined with no padding.
		// It must match what VacuumDao stores once the vacuum has run today.
		final String today = c.get(Calendar.YEAR) + "" + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH);
		final VacuumDao vacuum = new VacuumDao(app);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return today.equals(vacuum.findTime());
			}
		});
		assertTrue(app.getSharedPreferences("update_db_share", 0).getBoolean("dbIsUpdate", false));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("db.db").getPath(), null, 0);
		assertEquals(0, db.rawQuery("select name from sqlite_master where name='stale'", null).getCount());
		db.close();
		// the next start on a later day vacuums again and records that day; more than 7 days after the last cache
		// purge, in the month before, it empties the cache folder and records today
		vacuum.update("2000011");
		// Set to the first of this month minus 8 days, which always lands in the previous month
		// and at least 8 days back. The month is stored one-based, as MONTH + 1.
		Calendar last = Calendar.getInstance();
		last.set(Calendar.DAY_OF_MONTH, 1);
		last.add(Calendar.DAY_OF_MONTH, -8);
		app.getSharedPreferences("date", 0).edit().putInt("month", last.get(Calendar.MONTH) + 1)
				.putInt("day", last.get(Calendar.DAY_OF_MONTH)).commit();
		File cached = new File(app.getCacheDir(), "old.png");
		assertTrue(cached.createNewFile());
		first.pause().stop().destroy();
		// Exactly one connection is recorded as unbound once the first controller is destroyed.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size()); // its download service binding released
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup().windowFocusChanged(true);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return today.equals(vacuum.findTime());
			}
		});
		// The second start removed the cached file and stored today's day of month.
		assertFalse(cached.exists());
		assertEquals(c.get(Calendar.DAY_OF_MONTH), app.getSharedPreferences("date", 0).getInt("day", 0));
		// a start again on that same day keeps the cache, however often its window gains focus
		assertTrue(cached.createNewFile());
		second.pause().stop().destroy();
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup();
		// Fifty focus gains on the day already recorded must all leave the new cached file in
		// place.
		for (int i = 0; i < 50; i++) {
			again.windowFocusChanged(true);
		}
		assertTrue(cached.exists());
		main = again.get();

		TabHost host = main.getTabHost();
		ShadowTabHost tabs = shadowOf(host);
		String[] screens = { "CMSActivity", "WaterfallActivity", "GameActionActivityNew", "MoreActivity" };
		String[] tags = { "ONE", "TWO", "THREE", "FOUR" };
		// Each tag ONE to FOUR must map, in order, to its screen class through the spec's content
		// intent.
		for (int i = 0; i < 4; i++) {
			assertEquals("com.obvevo.recreation." + screens[i],
					shadowOf(tabs.getSpecByTag(tags[i])).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals("ONE", host.getCurrentTabTag());
		View sister = main.findViewById(R.id.radio_button1);
		tap(sister);
		assertEquals("TWO", host.getCurrentTabTag());
		// Null means no refresh broadcast has been sent since boot. The first tap only switches to
		// TWO; the second tap on the current tab sends it.
		assertNull(lastBroadcast(app, "com.obvevo.recreation.reflesh.waterfall"));
		tap(sister);
		assertTrue(lastBroadcast(app, "com.obvevo.recreation.reflesh.waterfall") != null);
		tap(main.findViewById(R.id.lin_0));
		assertEquals("ONE", host.getCurrentTabTag());

		// SmartMenu: a quick tap on the home button opens nothing; hold, slide right past the ring, release: settings
		View home = main.findViewById(R.id.btn_home);
		tap(home);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After a quick tap and a second of looper time, no activity has been started.
		assertNull(shadowOf(app).getNextStartedActivity());
		long t = SystemClock.uptimeMillis();
		// All events share the down time t. The 500 ms idle moves the looper clock past the hold.
		// The move goes to x = 10000, far right of the ring, and the release there picks settings.
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 10000, 10, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10000, 10, 0));
		assertEquals(MoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// released after the tap timeout but before the 200 ms opening ends: the menu closes and never reports opened
		final List<SmartMenu.MenuAction> actions = new ArrayList<SmartMenu.MenuAction>();
		((SmartMenu) main.findViewById(R.id.sp)).setOnActionListener(new SmartMenuListener() {
			// Records every action from here on, so the short press below can be checked for CLOSE
			// without OPENED.
			public void onAction(SmartMenu.MenuAction action) {
				actions.add(action);
			}

			public void onReflesh() {
			}
		});
		t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(actions.contains(SmartMenu.MenuAction.CLOSE));
		assertFalse(actions.contains(SmartMenu.MenuAction.OPENED));
		// hold, slide up, release: a new post; then hold and release without sliding: nothing is picked again
		t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// y = -100 against the down point's 10 is an upward slide. Releasing there starts
		// CMSWriteActivity.
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 10, -100, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, -100, 0));
		assertEquals(CMSWriteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The menu is given a second to close before actions.clear(), so its late actions do not
		// count toward the next gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		actions.clear();
		t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Released at the down point with no move in between, so nothing is picked and nothing is
		// started.
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 10, 0));
		assertFalse(actions.contains(SmartMenu.MenuAction.SELECT_NEW));
		assertNull(shadowOf(app).getNextStartedActivity());

		// the falling coin, once displayed, is in the window
		GoldView coin = new GoldView(main);
		coin.display();
		assertNotNull(coin.getParent());
		// Released right after the check, so the coin does not stay in the window for later steps.
		coin.release();

		// the drop rule after login (tab ONE's screen brought up as the tab host would)
		CMSActivity square = Robolectric.buildActivity(CMSActivity.class, shadowOf(tabs.getSpecByTag("ONE")).getContentAsIntent())
				.setup().get();
		Host.login(square, "jiemen001");
		final DropRuleDao rules = new DropRuleDao(app);
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polled because the rule arrives only after the login's request returns. It is
				// stored under 1.
				return rules.findInfo(1) != null;
			}
		});
		DropScoreInfo rule = rules.findInfo(1);
		assertEquals(1, rule.getPoint());
		assertEquals(1, rule.getMin_gap());
		assertEquals(5, rule.getMax_gap());
		assertEquals(9, rule.getDrop_start_hour());
		assertEquals(23, rule.getDrop_end_hour());
		assertEquals(10, rule.getCur_count());
		// a rule without min_gap and time_rule is not stored, and the stored one stays
		rules.addInfo("{\"point\": 2, \"image\": \"\"}", 1);
		assertEquals(1, rules.findInfo(1).getPoint());
		assertFalse(main.isFinishing());

		// on a system version of 10 or more the bottom bar moves by the property animator, not a view animation
		MainActivity.hideBottomBarNotVisble(null);
		// Called with null. The main_radio view must be left with no view animation set.
		assertNull(main.findViewById(R.id.main_radio).getAnimation());
		// the network type follows the wifi state, also on a device without wifi
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No wifi network info is set at all. After the broadcast is delivered, networkType is "".
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the connectivity broadcast to its registered receivers.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", SettingsConfig.networkType);
		// a host closed before it was ever resumed closes without a crash
		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).create().destroy();
	}

	/**
	 * Sends a down and an up 50 ms apart at (1, 1), straight to the view. The looper clock is not
	 * moved.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Scans every broadcast since boot and returns the last one with that action, or null.
	 */
	private static Intent lastBroadcast(Application app, String action) {
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				last = i;
			}
		}
		return last;
	}
}
