/*
 * Withdrawal screen of the depository flow. The base sends a trust request with q "cash" and this
 * amount, then loads the page that comes back.
 */
package com.ixsara.activity;

import com.ixsara.application.MyApplication;
import com.ixsara.php_lejinsuo.R;

/**
 * 提现: asks trust/cash for the page, with the "mAccount" extra as money (from CashActivity).
 */
public class HuiFuCashActivity extends HuiFuWebActivity {

	@Override
	protected int getTitleId() {
		return R.string.screens_huifu_cash_title;
	}

	@Override
	protected int getSuccessMessageId() {
		return R.string.screens_huifu_cash_success;
	}

	@Override
	protected String getRequestQ() {
		return "cash";
	}

	@Override
	protected String getMoney() {
		// When the extra is missing this is null, and the base then sends no money parameter.
		return getIntent().getStringExtra("mAccount");
	}

	@Override
	protected void onSuccessConfirmed() {
		// Each screen held by MyApplication is null-checked and skipped when absent, before the
		// base finishes this screen.
		MyApplication app = MyApplication.getInstance();
		if (app.getPersonCenterFragment() != null) {
			app.getPersonCenterFragment().refresh();
		}
		if (app.getCashActivity() != null) {
			app.getCashActivity().finish();
		}
	}
}
