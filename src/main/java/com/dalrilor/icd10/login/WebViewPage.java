/*
 * Loads an HTML file bundled under assets into the layout's WebView; nothing is fetched from the
 * network and no WebView settings are changed.
 */
package com.dalrilor.icd10.login;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalrilor.icd10.R;

/**
 * Shows the terms and conditions page shipped in the app's assets.
 */
public class WebViewPage extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_condition);
		WebView webView = findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/terms.html");
	}
}
