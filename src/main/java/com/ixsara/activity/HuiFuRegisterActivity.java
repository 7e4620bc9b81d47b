/*
 * Opens a third-party account for the current user inside a WebView and reports how it ended.
 * onCreate reads the register_second_huifu extra and builds the views, then asks the server for
 * the page (module trust, q reg); the answer's data.url is decrypted and loaded. WebClient moves
 * the progress bar while pages load. myWebClient watches each page start: a URL containing
 * trust/success or /error/ hides the WebView and opens a dialog whose handled buttons all finish
 * the activity. A failed request or an unreadable answer also closes the screen.
 */
package com.ixsara.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.CustomDialog;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HuiFuRegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Created lazily in the request's onStart and reused; onFinish dismisses it with no null
	 * check, so it relies on onStart having run first.
	 */
	private ProgressDialogBar progressBar;
	private WebView huifutopup_wv;
	private ProgressBar huifutopup_pb;
	private View title_bar;
	/**
	 * Compared with register_second_huifu when the success page starts. Equal values lead to the
	 * gesture-lock dialog; anything else, including a missing extra (null), leads to the plain
	 * success dialog.
	 */
	private String huifu_code="3004";
	private String register_second_huifu;
	/**
	 * Kept in a field so the anonymous click listener can dismiss this same instance.
	 */
	private CustomDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hui_fu_pay);
		register_second_huifu = getIntent().getStringExtra("register_second_huifu");
		initView();
		initData();
	}

	private void initData() {
		getBindCardUrl();
	}

	/**
	 * The TreeMap hands the parameters to CreateCode.getUrl sorted by key: method, module, q,
	 * user_id.
	 */
	private void getBindCardUrl() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("module", "trust");
		map.put("q", "reg");
		map.put("user_id", UserConfig.getInstance().getUserId(this));
		map.put("method", "post");
		HttpUtil.get(CreateCode.getUrl(map),
				new HCKHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						// With nothing to load, the message is toasted and the screen closes.
						ToastUtil.show(content);
						finish();
						super.onFailure(error, content);
					}

					@Override
					public void onFinish(String url) {
						progressBar.dismiss();
						super.onFinish(url);
					}

					@Override
					public void onStart(String url) {
						if (progressBar == null)
							progressBar = ProgressDialogBar
									.createDialog(HuiFuRegisterActivity.this);
						progressBar.setCanceledOnTouchOutside(true);
						progressBar.show();
						super.onStart(url);
					}

					@SuppressLint("SetJavaScriptEnabled")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						try {
							// A missing "data" or "url" key throws JSONException: the generic error
							// is shown and the screen closes, as on failure.
							JSONObject dataSplit = new JSONObject(content).getJSONObject("data");
							// The page address arrives encrypted and is decrypted before any
							// WebView setting is touched, so a bad answer leaves the WebView
							// unconfigured.
							String url = CreateCode.decrypt2HF(dataSplit.getString("url"));
							// 使得加载的网页自动在此Activity显示
							huifutopup_wv.setWebViewClient(new myWebClient());
							WebSettings webSettings = huifutopup_wv.getSettings();
							webSettings.setAllowFileAccess(true);
							webSettings.setSupportZoom(true);
							webSettings.setJavaScriptEnabled(true);
							webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
							webSettings.setUseWideViewPort(true);
							webSettings.setLoadWithOverviewMode(true); 
							huifutopup_wv.setWebChromeClient(new WebClient());
							huifutopup_wv.loadUrl(url);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.show(R.string.generic_error);
							finish();
						}
						super.onSuccess(statusCode, headers, content);
					}

				});
	}
	
	/**
	 * Shown only after success when the caller's extra matched huifu_code. Both buttons refresh
	 * the person-center fragment held by MyApplication, dismiss and finish. Confirm first starts
	 * LockSetupActivity with request code 0.
	 */
	private void showGestureDialog() {
		dialog =  new CustomDialog(this,getString(R.string.tip), getString(R.string.activity_login_forget_gesture_tip),getString(R.string.activity_login_forget_setting_next),getString(R.string.activity_login_forget_setting_right),
				new View.OnClickListener() {
					public void onClick(View v) {
						 if (R.id.confirm_btn== v.getId()){
							Intent intent = new Intent(HuiFuRegisterActivity.this, LockSetupActivity.class);
							startActivityForResult(intent, 0);
							 MyApplication.getInstance().getPersonCenterFragment().refresh();
							dialog.dismiss();
							finish();
						} else if (R.id.cancel_btn == v.getId()){
							MyApplication.getInstance().getPersonCenterFragment().refresh();
							dialog.dismiss();
							finish();
						}
					}
				});
		dialog.show();
	}

	/**
	 * 在退出 activity 之前调用 destory() 来释放网页所占的内存。
	 * 在 onDestroy() 之前掉用 destroy()
	 */
	@Override
	protected void onDestroy() {
		huifutopup_wv.destroy();
		super.onDestroy();
	}
	private void initView() {
		title_bar = findViewById(R.id.activity_title_bar);
		ImageView img_back = (ImageView)title_bar.findViewById(R.id.img_back);
		TextView title_name = (TextView)title_bar.findViewById(R.id.title_name);
		title_name.setText(R.string.buy_investment_activity_register);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		huifutopup_wv = (WebView) findViewById(R.id.huifupay_wv);
		huifutopup_pb = (ProgressBar) findViewById(R.id.huifupay_pb);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}

	}

	private class WebClient extends WebChromeClient {// 辅助WebView处理JS的对话框、网站图标、网站标题等等。
		private Animation animation;

		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {// JS：求交互信息框。就是在alert()中写上一串字符串，然后点确认的信息框
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		// 处理进度发生变化
		public void onProgressChanged(WebView view, int newProgress) {
			// The max is reset to 100 on each call, so progress reads as percent. For example, 40
			// shows the bar 40% full. 100 fills it, plays web_animation and sets it GONE, and a
			// later value below 100 shows it again.
			huifutopup_pb.setMax(100);
			if (newProgress < 100) {
				huifutopup_pb.setVisibility(View.VISIBLE);
				huifutopup_pb.setProgress(newProgress);
			} else {
				huifutopup_pb.setProgress(100);
				animation = AnimationUtils.loadAnimation(HuiFuRegisterActivity.this,R.anim.web_animation);
				huifutopup_pb.startAnimation(animation);
				huifutopup_pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);

		}

	}

	private class myWebClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
		    super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Both tests match a substring anywhere in the URL. Success is checked first, so a URL
			// holding both markers counts as success, and neither branch passes the page on to
			// super.
			if (url.contains("trust/success")) {
				huifutopup_wv.setVisibility(View.GONE);
				if (huifu_code.equals(register_second_huifu)) {
					showGestureDialog();
				}else{
					showDialog("开户成功");
				}
			}else if(url.contains("/error/")){
				huifutopup_wv.setVisibility(View.GONE);
				String str = "";
				try {
					// The message is percent-encoded in the URL, so it is decoded before being cut
					// out; UTF-8 is always supported by Java.
					str = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String code="/error/";
				// Keeps everything after the first /error/, e.g. x/error/Bad%20card becomes Bad
				// card.
				str = str.substring(str.indexOf(code) + code.length());
				showDialog(str);
			} else {
				super.onPageStarted(view, url, favicon);
			}
			
		}

		/**
		 * Non-cancelable, so OK is the only way out. It refreshes the security screen held by
		 * MyApplication when SecuritySettingsActivity.REGISTER_HUIFU is 2, then finishes this
		 * activity.
		 */
		private void showDialog(String message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(HuiFuRegisterActivity.this);
			builder.setTitle("");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (SecuritySettingsActivity.REGISTER_HUIFU==2) {
						MyApplication.getInstance().getSecuritySettingsActivity().refreshSecurityData();
					}
					dialog.dismiss();
					finish();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
