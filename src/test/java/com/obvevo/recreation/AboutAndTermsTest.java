/*
 * Walks two info screens. MoreActivity's about_us entry opens AboutActivity, which must show the
 * version line and finish from its back button. RegisterActivity's service_terms link opens
 * ServiceTermActivity, whose WebView must have loaded the terms page and which finishes from
 * btnBack.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About (from settings' about_us) shows the app's version; the service terms (from registration) load their page. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndTermsTest {

	@Test
	public void aboutAndServiceTermsShowTheirContent() throws Exception {
		Application app = Host.boot();
		// setup takes each screen through create, start and resume before its views are clicked.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class)).setup().get();
		more.findViewById(R.id.about_us).performClick();
		AboutActivity about = Host.follow();
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.tvCurrAppVersion)).getText().toString());
		about.findViewById(R.id.back).performClick();
		// isFinishing is true once the back click has called finish.
		assertTrue(about.isFinishing());

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class))
				.setup().get();
		register.findViewById(R.id.service_terms).performClick();
		ServiceTermActivity terms = Host.follow();
		WebView page = (WebView) terms.findViewById(R.id.webview);
		// shadowOf exposes Robolectric's record of the WebView; the assertion checks the URL the
		// page asked to load, not any fetched content.
		assertEquals("http://service.example/gamebox/web/jmfwxy.html", shadowOf(page).getLastLoadedUrl());
		terms.findViewById(R.id.btnBack).performClick();
		assertTrue(terms.isFinishing());
	}
}
