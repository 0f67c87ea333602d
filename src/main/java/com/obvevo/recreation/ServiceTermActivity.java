/*
 * Shows the service terms page in a WebView, with file access on, zoom controls off and a
 * single-column layout, and the back button simply finishes the activity. RegisterActivity opens
 * this screen from its terms link.
 */
package com.obvevo.recreation;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;

public class ServiceTermActivity extends CommonProcessCenter {

	private View btnBack;
	private CheckBox checkBox = null;
	private WebView webview;
	private WebSettings webSettings = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.service_term_webview);
		btnBack = findViewById(R.id.btnBack);
		webview = (WebView) findViewById(R.id.webview);
		webSettings = webview.getSettings();
		
		webSettings.setAllowFileAccess(true); 
		webSettings.setBuiltInZoomControls(false); 
		// SINGLE_COLUMN fits page content to the WebView width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		String url = "http://service.example/gamebox/web/jmfwxy.html";
		webview.loadUrl(url);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
