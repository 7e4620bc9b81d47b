/*
 * Investment payment screen. Because getRequestQ keeps the base's null, the "url" extra is loaded
 * directly. A confirmed success refreshes the investment details, if open, and finishes the buy
 * screen.
 */
package com.ixsara.activity;

import com.ixsara.application.MyApplication;
import com.ixsara.php_lejinsuo.R;

/**
 * 投资支付: loads the payment page of the "url" extra (from InvestmentBuyActivity).
 */
public class HuiFuPayActivity extends HuiFuWebActivity {

	@Override
	protected int getTitleId() {
		return R.string.screens_huifu_pay_title;
	}

	@Override
	protected int getSuccessMessageId() {
		return R.string.screens_huifu_pay_success;
	}

	@Override
	protected void onSuccessConfirmed() {
		MyApplication app = MyApplication.getInstance();
		if (app.getInvestmentDetailsActivity() != null) {
			app.getInvestmentDetailsActivity().refreshData();
		}
		if (app.getInvestmentBuyActivity() != null) {
			app.getInvestmentBuyActivity().finish();
		}
	}
}
