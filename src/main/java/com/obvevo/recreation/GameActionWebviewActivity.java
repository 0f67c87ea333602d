/*
 * Loads the page at guaguaka_url in a JavaScript-enabled WebView and exposes this activity to its
 * script under the name "JieMen". The page calls setPoint to add to or subtract from the cached
 * point balance of the signed-in user. When nobody is logged in, setPoint starts login first and
 * applies the change in the login callback.
 */
package com.obvevo.recreation;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvevo.recreation.cminterface.ILoginSuccessDo;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;

public class GameActionWebviewActivity extends CommonProcessCenter{
	
	private WebView webView;
	private CMUserInfo userInfo = null;
	private View back;
	private int user_point = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_action_webview_layout);
		webView = (WebView) findViewById(R.id.web_browse);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "JieMen");
		webView.loadUrl(getString(R.string.guaguaka_url));
		back= findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// 页面脚本只能调用标了 @JavascriptInterface 的方法(targetSdkVersion 17 起)
	@JavascriptInterface
	public void setPoint(final int point,final int type ){
		// WebView calls interface methods on a background thread, not the UI thread; only the
		// cached CMUserInfo point is changed here.
		if (CMLoginInfoManager.getIntance().isLogin()) {
			userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
			//更新为计算后的积分
			userInfo.setPoint(countPoint(point, type));
		} else {
			// For guests the change is applied only after login succeeds, using the point and type
			// captured at call time.
			AccountManager.getInstance(this).goLogin(new ILoginSuccessDo(){
				
				public void continueDoBeforeLogin() {
					userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
					userInfo.setPoint(countPoint(point, type));
				}
			});
		}
	}

	// 用户的积分加上(type 0)或减去本次积分; 游客登录后才有用户
	private int countPoint(int point, int type) {
		// Example: a balance of 100 with point 20 gives 120 for type 0 and 80 for any other type;
		// the result is also kept in user_point.
		if(type==0){
			user_point = userInfo.getPoint() + point;
		}else{
			user_point = userInfo.getPoint() - point;
		}
		return user_point;
	}
	
}
