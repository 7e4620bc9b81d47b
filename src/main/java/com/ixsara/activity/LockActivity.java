package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixsara.application.MyApplication;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;

/**
 * Asks for the gesture stored in "lock"/"lock_key". The right one closes it; with the extra
 * "resetPassword" it then opens LockSetupActivity.
 */
public class LockActivity extends GestureActivity {

	private boolean resetPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.lockActivityIstThere = true;
		resetPassword = getIntent().getBooleanExtra("resetPassword", false);
		// Changing the gesture from the security screen may be abandoned.
		initPad(R.string.screens_lock_title, R.string.screens_lock_enter, resetPassword);
	}

	@Override
	protected void onDestroy() {
		MyApplication.lockActivityIstThere = false;
		super.onDestroy();
	}

	/**
	 * Unlocking cannot be skipped: back sends the app to the background instead.
	 */
	@Override
	public void onBackPressed() {
		if (resetPassword) {
			finish();
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onGesture(String entered, int pointCount) {
		String stored = getSharedPreferences(MainActivity.LOCK, MODE_PRIVATE).getString(MainActivity.LOCK_KEY, null);
		if (entered.equals(stored)) {
			if (resetPassword) {
				startActivity(new Intent(this, LockSetupActivity.class));
			}
			finish();
		} else {
			lock_tip.setText(R.string.screens_lock_wrong);
			ToastUtil.show(R.string.screens_lock_wrong);
		}
	}
}
