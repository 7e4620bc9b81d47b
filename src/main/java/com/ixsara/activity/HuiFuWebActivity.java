package com.ixsara.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared part of the depository (HuiFu) web screens, after HuiFuRegisterActivity: gets the page URL
 * (ready in the "url" extra, or asked from the backend with a trust request), loads it in the
 * WebView of activity_hui_fu_pay and watches onPageStarted for "trust/success" and "/error/<message>".
 */
public abstract class HuiFuWebActivity extends Activity implements View.OnClickListener {

	private ProgressDialogBar progressBar;
	private WebView huifupay_wv;
	private ProgressBar huifupay_pb;

	/** Title of the screen. */
	protected abstract int getTitleId();

	/** Text of the dialog shown on the success page. */
	protected abstract int getSuccessMessageId();

	/** The "q" of the trust request, or null when the "url" extra brings the ready URL. */
	protected String getRequestQ() {
		return null;
	}

	/** The "money" parameter of the trust request, or null when it has none. */
	protected String getMoney() {
		return null;
	}

	/** Runs when the user confirms the success dialog, before the screen finishes. */
	protected abstract void onSuccessConfirmed();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hui_fu_pay);
		initView();
		if (getRequestQ() == null) {
			loadUrl(getIntent().getStringExtra("url"));
		} else {
			getHuiFuUrl();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		View title_bar = findViewById(R.id.activity_title_bar);
		ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
		TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
		title_name.setText(getTitleId());
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		huifupay_wv = (WebView) findViewById(R.id.huifupay_wv);
		huifupay_pb = (ProgressBar) findViewById(R.id.huifupay_pb);
		// 使得加载的网页自动在此Activity显示
		huifupay_wv.setWebViewClient(new myWebClient());
		WebSettings webSettings = huifupay_wv.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		huifupay_wv.setWebChromeClient(new WebClient());
	}

	private void loadUrl(String url) {
		huifupay_wv.loadUrl(url);
	}

	/**
	 * Asks the backend for the depository page (module=trust). On failure the server text is
	 * toasted and the screen closes.
	 */
	private void getHuiFuUrl() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("module", "trust");
		map.put("q", getRequestQ());
		map.put("user_id", UserConfig.getInstance().getUserId(this));
		map.put("method", "post");
		if (getMoney() != null) {
			map.put("money", getMoney());
		}
		HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				ToastUtil.show(content);
				finish();
				super.onFailure(error, content);
			}

			@Override
			public void onFinish(String url) {
				if (progressBar != null) {
					progressBar.dismiss();
				}
				super.onFinish(url);
			}

			@Override
			public void onStart(String url) {
				if (progressBar == null) {
					progressBar = ProgressDialogBar.createDialog(HuiFuWebActivity.this);
				}
				progressBar.show();
				super.onStart(url);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				try {
					JSONObject dataSplit = new JSONObject(content).getJSONObject("data");
					loadUrl(CreateCode.decrypt2HF(dataSplit.getString("url")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, content);
			}
		});
	}

	@Override
	protected void onDestroy() {
		huifupay_wv.destroy();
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

	/**
	 * Shows the outcome; OK runs the success action when the page reported success, then finishes.
	 */
	private void showDialog(String message, final boolean success) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (success) {
					onSuccessConfirmed();
				}
				dialog.dismiss();
				finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private class WebClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			huifupay_pb.setMax(100);
			if (newProgress < 100) {
				huifupay_pb.setVisibility(View.VISIBLE);
				huifupay_pb.setProgress(newProgress);
			} else {
				huifupay_pb.setProgress(100);
				Animation animation = AnimationUtils.loadAnimation(HuiFuWebActivity.this, R.anim.web_animation);
				huifupay_pb.startAnimation(animation);
				huifupay_pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	private class myWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.contains("trust/success")) {
				huifupay_wv.setVisibility(View.GONE);
				showDialog(getString(getSuccessMessageId()), true);
			} else if (url.contains("/error/")) {
				huifupay_wv.setVisibility(View.GONE);
				String str = "";
				try {
					str = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Everything after the first "/error/" is the message.
				String code = "/error/";
				str = str.substring(str.indexOf(code) + code.length());
				showDialog(str, false);
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}
	}
}
