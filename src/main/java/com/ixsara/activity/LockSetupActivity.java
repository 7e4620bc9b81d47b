package com.ixsara.activity;

import android.os.Bundle;

import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;

/**
 * Sets the gesture: entered twice, at least four points. It is stored in "lock"/"lock_key" and
 * the result is RESULT_OK; leaving without one gives 3003.
 */
public class LockSetupActivity extends GestureActivity {

	/** The first entry, or null while it is being entered. */
	private String firstGesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Until a gesture is stored, leaving this screen in any way reports 3003.
		setResult(3003);
		initPad(R.string.screens_lock_setup_title, R.string.screens_lock_setup_first, true);
	}

	@Override
	protected void onGesture(String entered, int pointCount) {
		if (firstGesture == null) {
			if (pointCount < 4) {
				showTip(R.string.screens_lock_setup_short);
			} else {
				firstGesture = entered;
				lock_tip.setText(R.string.screens_lock_setup_again);
			}
		} else if (firstGesture.equals(entered)) {
			getSharedPreferences(MainActivity.LOCK, MODE_PRIVATE).edit().putString(MainActivity.LOCK_KEY, entered).commit();
			ToastUtil.show(R.string.screens_lock_setup_success);
			setResult(RESULT_OK);
			finish();
		} else {
			firstGesture = null;
			showTip(R.string.screens_lock_setup_mismatch);
		}
	}

	private void showTip(int resId) {
		lock_tip.setText(resId);
		ToastUtil.show(resId);
	}
}
