/*
 * Opens the URL of the "url" extra in a full-screen WebView with JavaScript on. The
 * CustomWebViewClient is set before loadUrl so that it applies from the first page.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.obvizo.v2.utils.CustomWebViewClient;

/**
 * In-app browser on the extra "url".
 */
public class CustomBrowserActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CustomWebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
