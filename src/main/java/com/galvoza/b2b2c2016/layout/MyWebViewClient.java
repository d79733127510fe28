/*
 * Loads every link the page follows into this same WebView and returns true, so no other app
 * handles it.
 */
package com.galvoza.b2b2c2016.layout;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面里的链接在当前 WebView 中打开，不跳到浏览器
 */
public class MyWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
