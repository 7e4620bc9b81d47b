/*
 * Shows the user's third-party account number and its total, available and frozen amounts, fetched
 * once from the account/safe_set request started in onCreate. Its button opens HuiFuLoginActivity.
 * The request handler shows a lazily made loading dialog in onStart, fills the four text views on
 * success and toasts the server's message otherwise.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiFuTianXiaActivity extends BaseActivity implements View.OnClickListener {

	private TextView mAccount_huifu;
	private TextView mTotals_amount;
	private TextView mAvailable_amount;
	private TextView mFrezzing_amount;
	/**
	 * Created on the first request start and reused; onFinish checks for null before dismissing.
	 */
	private ProgressDialogBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huifu_tianxia);
		intiView();
		// Runs after intiView because the success callback writes into the views it looks up.
		getAccountInformation();
	}

	private void intiView() {
		initActionBar();
		mAccount_huifu = (TextView) findViewById(R.id.activity_huifu_tianxia_account_tv);
		mTotals_amount = (TextView) findViewById(R.id.activity_huifu_tianxia_totals_amount_tv);
		mAvailable_amount = (TextView) findViewById(R.id.activity_huifu_tianxia_available_amount_tv);
		mFrezzing_amount = (TextView) findViewById(R.id.activity_huifu_tianxia_freezing_amount_tv);
		findViewById(R.id.activity_huifu_tianxia_login_huifu_btn).setOnClickListener(this);
	}

	private void initActionBar() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		
		TextView mTitle_name = (TextView) findViewById(R.id.title_name);
		mTitle_name.setText(getString(R.string.activity_huifu_tianxia_title));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
			
		case R.id.activity_huifu_tianxia_login_huifu_btn:
			startActivity(new Intent(this,HuiFuLoginActivity.class));
			break;

		default:
			break;
		}

	}

	private void getAccountInformation() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("module", "account");
		map.put("q", "safe_set");
		map.put("method", "get");
		map.put("user_id", UserConfig.getInstance().getUserId(this));
		HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed request only toasts; the four fields keep their layout texts.
				ToastUtil.show(content);
				super.onFailure(error, content);
			}

			@Override
			public void onFinish(String url) {
				if (mProgressBar != null)
					mProgressBar.dismiss();
				super.onFinish(url);
			}

			@Override
			public void onStart(String url) {
				if (mProgressBar == null) {
					mProgressBar = ProgressDialogBar.createDialog(HuiFuTianXiaActivity.this);
				}
				mProgressBar.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObjSplit = new JSONObject(content);
					// optString gives an empty string for a missing key. A missing field therefore
					// shows blank instead of throwing, and a missing result counts as failure.
					if (jsonObjSplit.optString("result").equals("success")) {
						mAccount_huifu.setText(jsonObjSplit.optString("cust_id"));
						mTotals_amount.setText(jsonObjSplit.optString("_total"));
						mAvailable_amount.setText(jsonObjSplit.optString("_balance"));
						mFrezzing_amount.setText(jsonObjSplit.optString("_frost"));
					} else {
						// Shows the server's error_remark, which is empty when the answer has
						// none.
						ToastUtil.show(jsonObjSplit.optString("error_remark"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, content);
			}

		});
	}

}
