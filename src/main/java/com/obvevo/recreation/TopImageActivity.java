/*
 * Opens the page given in the "url" extra in a WebView with JavaScript enabled. Before that, it
 * cancels all notifications through CmsNewCountService's shared manager if that field is set. Back
 * navigation steps through the page's history first; once there is none, it opens CMSActivity and
 * closes this screen.
 */
package com.obvevo.recreation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvevo.recreation.service.CmsNewCountService;
import com.umeng.analytics.MobclickAgent;

public class TopImageActivity extends CommonProcessCenter{
	private WebView webView;
	private View back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_image_webview_layout);
		if(CmsNewCountService.mNotificationManager!=null){
			CmsNewCountService.mNotificationManager.cancelAll();
		}
		webView = (WebView) findViewById(R.id.web_browse);
		WebSettings settings = webView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setJavaScriptEnabled(true);
		settings.setPluginsEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		String url=getIntent().getStringExtra("url");
		webView.loadUrl(url);
		back=findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}else{
					Intent intent=new Intent(TopImageActivity.this,CMSActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		// Records a Umeng analytics event named jieshuo_click each time the screen is created.
		MobclickAgent.onEvent(this, "jieshuo_click");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with page history is consumed here; other keys, and back without history, go to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(TopImageActivity.this,CMSActivity.class);
		startActivity(intent);
		finish();
		// Unlike the on-screen back button, this path also clears the shared notification manager
		// field.
		CmsNewCountService.mNotificationManager=null;
	}
}
