/*
 * Dialog that asks for an amount and a term, sends them with the rate and repayment style given to
 * its constructor to the server, and shows the interest the server returns. onCreate sets the
 * layout and then wires the views; one onClick handles both the exit and the compute buttons. The
 * compute path checks that both fields are non-empty before issuing a GET, and a successful reply
 * writes account_interest into the result view.
 */
package com.ixsara.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsara.config.CreateCode;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CalculatorDialog extends Dialog implements View.OnClickListener {
	/** 投资金额 */
	private EditText calculator_money;
	/** 投资期限 */
	private EditText calculator_day;
	/** 计算按钮 */

	private TextView calculator_complete;
	/** 计算结果 */
	private TextView calculator_result;

	private Context context;
	/**
	 * Sent unchanged as the lilv parameter of each request.
	 */
	private String borrow_apr;
	/**
	 * Sent unchanged as the style parameter.
	 */
	private String style_nid;

	public CalculatorDialog(Context context, String borrow_apr,String style_nid) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.borrow_apr = borrow_apr;
		this.style_nid = style_nid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_investment_calculator);

		// Must follow setContentView, since the views are looked up in that layout.
		intiView();
	}

	private void intiView() {
		calculator_money = (EditText) findViewById(R.id.calculator_money);
		calculator_day = (EditText) findViewById(R.id.calculator_day);
		calculator_complete = (TextView) findViewById(R.id.calculator_complete);
		calculator_result = (TextView) findViewById(R.id.calculator_result);
		findViewById(R.id.calculator_exit).setOnClickListener(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// The keyboard is requested for the amount field as the dialog opens.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(calculator_money, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// Touches outside the dialog do not close it.
		this.setCanceledOnTouchOutside(false);
		calculator_complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calculator_exit:
			closeInputSoft();
			break;
		case R.id.calculator_complete:
			calculator();
			break;

		default:
			break;
		}
	}

	public void closeInputSoft() {
		InputMethodManager imm = (InputMethodManager) calculator_money
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only while the input method is active; exit closes the dialog
		// either way.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(calculator_money.getApplicationWindowToken(), 0);
		}
		this.dismiss();
	}

	private void calculator() {
		// Checked in order: an empty amount toasts and stops before the term is looked at. Only
		// emptiness after trimming is tested, not whether the text is a number.
		if (TextUtils.isEmpty(calculator_money.getText().toString().trim())) {
			ToastUtil.show(R.string.calculator_dialog_tip1);
		} else if (TextUtils.isEmpty(calculator_day.getText().toString().trim())) {
			ToastUtil.show(R.string.calculator_dialog_tip2);
		} else {
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("module", "borrow");
			map.put("q", "get_tender_shouyi");
			// With 10000 and 30 typed, the request carries tender_account=10000 and times=30
			// beside the rate and style.
			map.put("tender_account", calculator_money.getText().toString()
					.trim());
			map.put("lilv", borrow_apr);
			map.put("times", calculator_day.getText().toString().trim());
			map.put("style", style_nid);
			map.put("method", "get");
			HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					// The failure content itself is shown as the toast text.
					ToastUtil.show(content);
					super.onFailure(error, content);
				}

				@Override
				public void onFailure(Throwable error, String responseBody,
						String content) {
					super.onFailure(error, responseBody, content);
				}

				@Override
				public void onFinish(String url) {
					super.onFinish(url);
				}

				@Override
				public void onStart(String url) {
					super.onStart(url);
				}

				@Override
				public void onSuccess(String content) {
					JSONObject storeJson;
					try {
						storeJson = new JSONObject(content);
						// Any other result, or unparseable text, leaves the previous result text
						// in place.
						if (storeJson.optString("result").equals("success")) {
							calculator_result.setText(storeJson.optString("account_interest"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(content);
				}
			});
		}
	}

}
