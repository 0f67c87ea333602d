/*
 * Checks the scratch-card web screen. It loads guaguaka2.html from the StandIn server and
 * registers a JieMen JavaScript interface, which the test calls directly. A guest's spend opens
 * the login screen. After logging in as xiaotao88 the points read 65, then 60 after a spend and 80
 * after a win.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obvevo.recreation.manager.CMLoginInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * J33: the scratch card loads the stand-in's page, whose script calls the bridge JieMen.setPoint(point, type) (type 1
 * spends, 0 wins). The host runs no JavaScript, so the test makes the calls the page makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScratchCardTest {

	@Test
	public void scratch() throws Exception {
		Host.boot();
		GameActionWebviewActivity screen = Robolectric.buildActivity(GameActionWebviewActivity.class).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.web_browse);
		// The shadow records the last URL passed to the WebView, so no page actually has to load.
		assertEquals(StandIn.baseUrl() + "/guaguaka2.html", shadowOf(web).getLastLoadedUrl());
		// The interface registered as JieMen is a GameActionWebviewActivity, so the cast lets the
		// test call setPoint the way the page script would.
		GameActionWebviewActivity bridge = (GameActionWebviewActivity) shadowOf(web).getJavascriptInterface("JieMen");
		// a guest is sent to login; the login reply then sets the points the server holds
		bridge.setPoint(5, 1);
		LoginActivity login = Host.follow();
		Host.login(login, "xiaotao88");
		assertEquals(65, CMLoginInfoManager.getIntance().getCMUserInfo().getPoint());
		// Worked trace: 65 after login, minus 5 for type 1 gives 60, then plus 20 for type 0 gives
		// 80.
		bridge.setPoint(5, 1);
		assertEquals(60, CMLoginInfoManager.getIntance().getCMUserInfo().getPoint());
		bridge.setPoint(20, 0);
		assertEquals(80, CMLoginInfoManager.getIntance().getCMUserInfo().getPoint());
	}
}
