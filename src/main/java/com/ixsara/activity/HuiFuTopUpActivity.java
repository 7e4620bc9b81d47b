/*
 * Top-up screen of the depository flow. The base sends q "recharge" with the amount and loads the
 * returned page. A confirmed success refreshes the person center and finishes the top-up form,
 * each only when present.
 */
package com.ixsara.activity;

import com.ixsara.application.MyApplication;
import com.ixsara.php_lejinsuo.R;

/**
 * 充值: asks trust/recharge for the page, with the "money" extra (from TopUpActivity).
 */
public class HuiFuTopUpActivity extends HuiFuWebActivity {

	@Override
	protected int getTitleId() {
		return R.string.screens_huifu_top_up_title;
	}

	@Override
	protected int getSuccessMessageId() {
		return R.string.screens_huifu_top_up_success;
	}

	@Override
	protected String getRequestQ() {
		return "recharge";
	}

	@Override
	protected String getMoney() {
		// Without the extra this is null, and the request then goes out with no money parameter.
		return getIntent().getStringExtra("money");
	}

	@Override
	protected void onSuccessConfirmed() {
		MyApplication app = MyApplication.getInstance();
		if (app.getPersonCenterFragment() != null) {
			app.getPersonCenterFragment().refresh();
		}
		if (app.getTopUpActivity() != null) {
			app.getTopUpActivity().finish();
		}
	}
}
