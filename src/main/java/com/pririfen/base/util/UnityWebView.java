/*
 * A JavaScript-enabled WebView whose client, set in the constructor, decides each navigation;
 * loadWebViewUrl only starts the first page.
 */
package com.pririfen.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririfen.base.BaseActivity;

/**
 * Web view for pay pages. http and https links load in the view; any other link is the page handing
 * off to a payment app, which goes to the system, and Lua hears "succ" when an app took it, "fail"
 * when none did.
 */
public class UnityWebView extends WebView {

	public UnityWebView(final Activity activity)
	{
		super(activity);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if( url.startsWith("http://") || url.startsWith("https://") )
				{
					// Returning false lets the WebView load the page itself.
					return false;
				}
				try
				{
					// When no app handles the scheme, startActivity throws, and the catch reports
					// "fail" instead.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					BaseActivity.onWebviewCallback("succ");
				}catch(Exception e){
					BaseActivity.onWebviewCallback("fail");
				}
				// Returning true keeps the WebView from loading the link, whichever outcome.
				return true;
			}
		});
	}

	public void loadWebViewUrl(String url)
	{
		loadUrl(url);
	}
}
