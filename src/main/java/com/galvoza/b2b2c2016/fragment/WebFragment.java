/*
 * Loads the url argument in a WebView whose pages are handled by MyWebViewClient and copies each
 * page title into the toolbar; the toolbar arrow goes back through the activity.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.layout.MyWebViewClient;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;

/**
 * 网页：加载参数 url
 */
public class WebFragment extends Fragment {
	private BaseActivity mActivity;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (BaseActivity) getActivity();
		rootView = inflater.inflate(R.layout.fragment_web, container, false);
		// Declared final so the chrome client below can set its title.
		final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}
			}
		});
		WebView webview = (WebView) rootView.findViewById(R.id.webview);
		webview.setWebViewClient(new MyWebViewClient());
		// 标题栏显示网页标题
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Fires again for each new page, so the title follows navigation inside the web
				// view.
				toolbar.setTitle(title);
			}
		});
		// The arguments must hold a url key before the view is created; without arguments this
		// throws NullPointerException.
		webview.loadUrl(getArguments().getString("url"));
		return rootView;
	}
}
