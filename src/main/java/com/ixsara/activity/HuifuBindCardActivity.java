package com.ixsara.activity;

import com.ixsara.application.MyApplication;
import com.ixsara.php_lejinsuo.R;

/**
 * 绑定银行卡: asks trust/bindcard for the page (from BankCardInfomationActivity, with an unused
 * "SecurityStatus" extra, or from PersonCenterFragment).
 */
public class HuifuBindCardActivity extends HuiFuWebActivity {

	@Override
	protected int getTitleId() {
		return R.string.screens_huifu_bind_card_title;
	}

	@Override
	protected int getSuccessMessageId() {
		return R.string.screens_huifu_bind_card_success;
	}

	@Override
	protected String getRequestQ() {
		return "bindcard";
	}

	@Override
	protected void onSuccessConfirmed() {
		MyApplication app = MyApplication.getInstance();
		if (app.getBankCardInfomationActivity() != null) {
			app.getBankCardInfomationActivity().refreshBankCard();
		}
		if (app.getSecuritySettingsActivity() != null) {
			app.getSecuritySettingsActivity().refreshSecurityData();
		}
		// The person center decides between binding a card and withdrawing by the bank status.
		if (app.getPersonCenterFragment() != null) {
			app.getPersonCenterFragment().refresh();
		}
	}
}
