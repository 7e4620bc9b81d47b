/*
 * Shows a web page under a title bar with a back arrow, reusing the activity_hui_fu_pay layout of
 * the depository screens with its progress bar and WebView. onCreate reads both extras, sets up
 * the WebView and loads the page, the chrome client drives the progress bar, and onDestroy
 * releases the WebView.
 */
package com.ixsara.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsara.php_lejinsuo.R;

/**
 * Page of a home banner: extras "url" (loaded in the WebView) and "name" (the title).
 */
public class AdvertisingActivity extends Activity implements View.OnClickListener {

	private WebView advertising_wv;
	private ProgressBar advertising_pb;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hui_fu_pay);
		View title_bar = findViewById(R.id.activity_title_bar);
		ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
		TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
		title_name.setText(getIntent().getStringExtra("name"));
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		advertising_pb = (ProgressBar) findViewById(R.id.huifupay_pb);
		advertising_wv = (WebView) findViewById(R.id.huifupay_wv);
		// Links open in this WebView, not in a browser.
		advertising_wv.setWebViewClient(new WebViewClient());
		advertising_wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100: at 60 the bar shows 60% and stays visible, and at
				// 100 it is hidden.
				advertising_pb.setMax(100);
				advertising_pb.setProgress(newProgress);
				advertising_pb.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				super.onProgressChanged(view, newProgress);
			}
		});
		WebSettings webSettings = advertising_wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Together with overview mode, the page's viewport width is used and the page starts
		// zoomed out to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		advertising_wv.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView's resources, so it must not be used after this call.
		advertising_wv.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
}
