/*
 * Lets the user put an amount into a loan product and submits it as a tender. onCreate registers
 * the activity with MyApplication and reads the remaining amount, balance and minimum from the
 * launching intent. intiView shows them, and investment() later reads the amounts back from those
 * views, not from the extras. A tender passing every check goes to the server (trust/newtender),
 * and an accepted one opens HuiFuPayActivity on the returned page.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestmentBuyActivity extends BaseActivity implements View.OnClickListener {

	private EditText investment_amount;
	private TextView buy_investment_activity_amount,buy_investment_activity_available_amount;
	private TextView buy_investment_activity_investment_amount_tip;
	/**
	 * The remaining amount, balance and minimum stay as text. Each must parse as a number, because
	 * Double.valueOf throws on null or non-numeric text.
	 */
	private String borrow_account_wait;
	private ProgressDialogBar mProgressBar;
	private View title_bar;
	private DecimalFormat df;
	private String balanceMoney;
	private String lowest_account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().setInvestmentBuyActivity(this);
		// The pattern keeps at least one integer digit and exactly two decimals: 5 becomes "5.00",
		// 0.5 becomes "0.50", 1234.567 becomes "1234.57". The point is fixed whatever the locale, as
		// investment() reads these texts back with Double.valueOf.
		df =new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		setContentView(R.layout.activity_buy_investment);
		borrow_account_wait = getIntent().getStringExtra("borrow_account_wait");
		balanceMoney = getIntent().getStringExtra("balanceMoney");
		lowest_account = getIntent().getStringExtra("lowest_account");
		intiView();
	}

	/**
	 * 请求服务器获取余额信息
	 */
	private void getInvestmentData() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("module", "users");
		map.put("q", "mobile_get_user_result");
		map.put("method", "get");
		map.put("user_id", UserConfig.getInstance().getUserId(this));
		HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String responseBody) {
				ToastUtil.show(responseBody);
				super.onFailure(error, responseBody);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				JSONObject storeJson;
				try {
					storeJson = new JSONObject(content);
					if (storeJson.optString("result").equals("success")) {
						// The label takes _total exactly as sent, without intiView's two-decimal
						// formatting, and investment() still parses it for the balance check.
						buy_investment_activity_available_amount.setText(storeJson.optString("_total"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Calls the handler's two-argument onSuccess, not super's three-argument one.
				onSuccess(statusCode, content);
			}
			
			@Override
			public void onStart(String url) {
				if (mProgressBar == null) {
					mProgressBar = ProgressDialogBar.createDialog(InvestmentBuyActivity.this);
				}
				mProgressBar.show();
				super.onStart(url);
			}
			
			@Override
			public void onFinish(String url) {
				// Dismisses with no null check, relying on onStart having created mProgressBar.
				mProgressBar.dismiss();
				super.onFinish(url);
			}
		});
	}

	private void intiView() {
		intiActionBar();
		investment_amount = (EditText) findViewById(R.id.buy_investment_activity_investment_amount);
		findViewById(R.id.buy_investment_activity_investment).setOnClickListener(this);
		buy_investment_activity_available_amount = (TextView) findViewById(R.id.buy_investment_activity_available_amount);
		buy_investment_activity_amount = (TextView) findViewById(R.id.buy_investment_activity_amount);
		buy_investment_activity_investment_amount_tip = (TextView) findViewById(R.id.buy_investment_activity_investment_amount_tip);
		// The tip is the minimum followed by a fixed suffix; a missing extra prints as null.
		buy_investment_activity_investment_amount_tip.setText(lowest_account+"元起投，折让率0.1%");
		// Left unformatted; investment() compares the input against this text for the
		// remaining-amount check.
		buy_investment_activity_amount.setText(borrow_account_wait);
		// Below 100 the remainder cannot be split. The field is filled with all of it and locked,
		// e.g. 80 becomes 80.00. 100 or more leaves the field editable.
		if (Double.valueOf(borrow_account_wait)<100) {
			investment_amount.setText(df.format(Double.valueOf(borrow_account_wait)));
			investment_amount.setEnabled(false);
			
		}
		// Formatted balance, e.g. 300 shows as 300.00; investment() reads this text back.
		buy_investment_activity_available_amount.setText(df.format(Double.valueOf(balanceMoney)));
	}

	private void intiActionBar() {
		title_bar = findViewById(R.id.activity_title_bar);
		ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
		TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
		// The title comes from the name extra; a null text leaves it empty.
		title_name.setText(getIntent().getStringExtra("name"));
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
	}

	/**
	 * Checks run in order: empty input, then the minimum (only when more than 100 remains, so
	 * exactly 100 skips it), then the remaining amount, then the balance. The field takes digits and
	 * one point (numberDecimal), so a lone point is the one non-number it can hold; it counts as
	 * empty. Example: remaining 5000, minimum 100, balance 300.00. An amount of 50
	 * gets explan4, and 400 gets explan2.
	 */
	private void investment() {
		if (TextUtils.isEmpty(investment_amount.getText().toString().trim()) || ".".equals(investment_amount.getText().toString().trim())) {
			ToastUtil.show(R.string.buy_investment_activity_investment_explan3);
		}else if (Double.valueOf(borrow_account_wait) > 100 && Double.valueOf(investment_amount.getText().toString().trim())<Double.valueOf(lowest_account)) {
			ToastUtil.show(R.string.buy_investment_activity_investment_explan4);
		}  else if (Double.valueOf(investment_amount.getText().toString().trim())> Double.valueOf(buy_investment_activity_amount.getText().toString().trim())) {
			ToastUtil.show(R.string.buy_investment_activity_investment_explan1);
		}else if (Double.valueOf(investment_amount.getText().toString().trim())> Double.valueOf(buy_investment_activity_available_amount.getText().toString().trim())) {
			ToastUtil.show(R.string.buy_investment_activity_investment_explan2);
		}else {
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("module", "trust");
			map.put("q", "newtender");
			map.put("method", "post");
			map.put("user_id", UserConfig.getInstance().getUserId(this));
			map.put("borrow_nid", getIntent().getStringExtra("borrow_nid"));
			// Sent as typed and trimmed, not reformatted, so 150.5 goes out as 150.5.
			map.put("tender_account", investment_amount.getText().toString().trim());
			map.put("product_type", getIntent().getStringExtra("product_type"));
			HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

				@Override
				public void onFailure(Throwable error, String responseBody) {
					ToastUtil.show(responseBody);
					super.onFailure(error, responseBody);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					JSONObject storeJson;
					try {
						storeJson = new JSONObject(content);
						if (storeJson.optString("result").equals("success")) {
							// On success, the decrypted data.url is passed as the "url" extra to
							// HuiFuPayActivity. Any other result goes to onFailure, and an answer
							// without data.url to the catch below.
							String url  = CreateCode.decrypt2HF(storeJson.getJSONObject("data").getString("url"));
							Intent intent = new Intent();
							intent.setClass(InvestmentBuyActivity.this, HuiFuPayActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A missing data.url or other unreadable answer only toasts; the screen
						// stays open for another try.
						ToastUtil.show(R.string.generic_error);
					}
					onSuccess(statusCode, content);
				}
				
				@Override
				public void onStart(String url) {
					if (mProgressBar == null) {
						mProgressBar = ProgressDialogBar.createDialog(InvestmentBuyActivity.this);
					}
					mProgressBar.show();
					super.onStart(url);
				}
				
				@Override
				public void onFinish(String url) {
					mProgressBar.dismiss();
					super.onFinish(url);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.buy_investment_activity_investment:
			investment();
			break;
		}

	}
}
