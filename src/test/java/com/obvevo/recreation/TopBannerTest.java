/*
 * Starts the feed through FeedTest.start and waits for the top banner to appear with the StandIn
 * server's title. It then taps the banner and checks that TopImageActivity gets the page URL as
 * its url extra and loads that URL in its WebView. The feed must finish.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** J4: the feed's top banner shows the stand-in's banner, and tapping it opens its page in TopImageActivity. */
@RunWith(RobolectricTestRunner.class)
public class TopBannerTest {

	@Test
	public void bannerShowsAndOpensItsPage() throws Exception {
		CMSActivity home = FeedTest.start();
		final View banner = home.findViewById(R.id.head_lin);
		// The banner stays hidden until its data arrives, so its becoming visible is the ready
		// signal.
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("姐闷儿晒图大赛开始啦", FeedTest.text(home, R.id.top_text));

		banner.performClick();
		TopImageActivity page = Host.follow();
		String url = StandIn.baseUrl() + "/files/web/top1.html";
		assertEquals(url, page.getIntent().getStringExtra("url"));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_browse)).getLastLoadedUrl());
		// Opening the page finishes the feed rather than stacking on top of it.
		assertTrue(home.isFinishing());
	}
}
