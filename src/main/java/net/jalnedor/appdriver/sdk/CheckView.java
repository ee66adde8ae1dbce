package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-screen browser for campaign pages: links open inside it, and back walks its history.
 */
class CheckView extends WebView
{
	CheckView(Context context)
	{
		super(context);
		// With a WebViewClient set, links load in this view instead of going to another app.
		setWebViewClient(new WebViewClient());
		getSettings().setJavaScriptEnabled(true);
	}

	void open(String url)
	{
		loadUrl(url);
	}

	boolean hasHistory()
	{
		return canGoBack();
	}

	void back()
	{
		goBack();
	}
}
