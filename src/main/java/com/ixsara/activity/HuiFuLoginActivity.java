package com.ixsara.activity;

import com.ixsara.php_lejinsuo.R;

/**
 * 汇付账户: asks trust/login for the depository account page (from HuiFuTianXiaActivity).
 */
public class HuiFuLoginActivity extends HuiFuWebActivity {

	@Override
	protected int getTitleId() {
		return R.string.screens_huifu_login_title;
	}

	@Override
	protected int getSuccessMessageId() {
		return R.string.screens_huifu_login_success;
	}

	@Override
	protected String getRequestQ() {
		return "login";
	}

	@Override
	protected void onSuccessConfirmed() {
	}
}
