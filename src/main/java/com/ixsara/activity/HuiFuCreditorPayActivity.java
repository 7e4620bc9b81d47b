/*
 * Creditor-rights purchase screen. Because getRequestQ is not overridden, the base loads the "url"
 * extra as it is. A confirmed success refreshes the creditor list and finishes the buy screen.
 */
package com.ixsara.activity;

import com.ixsara.application.MyApplication;
import com.ixsara.php_lejinsuo.R;

/**
 * 债权购买: loads the payment page of the "url" extra (from CreditorBuyActivity).
 */
public class HuiFuCreditorPayActivity extends HuiFuWebActivity {

	@Override
	protected int getTitleId() {
		return R.string.screens_huifu_creditor_pay_title;
	}

	@Override
	protected int getSuccessMessageId() {
		return R.string.screens_huifu_creditor_pay_success;
	}

	@Override
	protected void onSuccessConfirmed() {
		MyApplication app = MyApplication.getInstance();
		if (app.getCreditorFragment() != null) {
			app.getCreditorFragment().refreshData();
		}
		if (app.getCreditorBuyActivity() != null) {
			app.getCreditorBuyActivity().finish();
		}
	}
}
