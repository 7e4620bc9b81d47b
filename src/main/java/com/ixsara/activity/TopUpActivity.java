/*
 * Top-up entry screen: the user types an amount and taps next. If the trimmed text is non-empty,
 * HuiFuTopUpActivity is started with it as the "money" extra; otherwise a prompt toast is shown.
 * The activity registers itself with MyApplication when created.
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
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

/**
 * 充值
 * 
 */
public class TopUpActivity extends BaseActivity implements View.OnClickListener {

	private EditText mAccount;
	private ProgressDialogBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before the layout is set, so MyApplication holds this instance for
		// as long as it stays there.
		MyApplication.getInstance().setTopUpActivity(this);
		setContentView(R.layout.activity_top_up);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		initActionBar();
		mAccount = (EditText) findViewById(R.id.activity_top_up_account_et);
		findViewById(R.id.activity_top_up_btn_next).setOnClickListener(this);
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		TextView mTitle_name = (TextView) findViewById(R.id.title_name);
		mTitle_name.setText(getString(R.string.activity_top_up_title));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.activity_top_up_btn_next:
			recharge();
			break;
		default:
			break;
		}
	}

	// 充值
	private void recharge() {
		// Only blankness is checked here. The amount is passed on as a string, so " 100 " becomes
		// "100" and non-numeric text is not rejected at this step.
		if (TextUtils.isEmpty(mAccount.getText().toString().trim())) {
			ToastUtil.show(R.string.activity_top_up_recharge);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, HuiFuTopUpActivity.class);
			// The trimmed text is read again rather than reused, so the extra matches exactly what
			// passed the emptiness check.
			intent.putExtra("money", mAccount.getText().toString().trim());
			startActivity(intent);
		}
	}
}
