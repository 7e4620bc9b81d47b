package com.ixsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;

/**
 * Asks for the gesture stored in "lock"/"lock_key" (points tapped in order, then lock_ok). The
 * right one closes it; with the extra "resetPassword" it then opens LockSetupActivity.
 */
public class LockActivity extends Activity implements View.OnClickListener {

	private static final int[] POINT_IDS = { R.id.lock_point_0, R.id.lock_point_1, R.id.lock_point_2,
			R.id.lock_point_3, R.id.lock_point_4, R.id.lock_point_5, R.id.lock_point_6, R.id.lock_point_7,
			R.id.lock_point_8 };

	private Button[] points = new Button[POINT_IDS.length];
	private TextView lock_tip;
	/** The gesture being entered, e.g. "0,1,2,5". */
	private StringBuilder gesture = new StringBuilder();
	private int count;
	private boolean resetPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.lockActivityIstThere = true;
		setContentView(R.layout.activity_lock);
		resetPassword = getIntent().getBooleanExtra("resetPassword", false);
		View title_bar = findViewById(R.id.activity_title_bar);
		TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
		title_name.setText(R.string.screens_lock_title);
		if (resetPassword) {
			// Changing the gesture from the security screen may be abandoned.
			ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
			img_back.setVisibility(View.VISIBLE);
			img_back.setOnClickListener(this);
		}
		lock_tip = (TextView) findViewById(R.id.lock_tip);
		lock_tip.setText(R.string.screens_lock_enter);
		for (int i = 0; i < POINT_IDS.length; i++) {
			points[i] = (Button) findViewById(POINT_IDS[i]);
			points[i].setOnClickListener(this);
		}
		findViewById(R.id.lock_ok).setOnClickListener(this);
		findViewById(R.id.lock_clear).setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lock_clear:
			clearGesture();
			break;
		case R.id.lock_ok:
			confirm();
			break;
		default:
			// A point: added once, then disabled until the gesture is cleared.
			for (int i = 0; i < POINT_IDS.length; i++) {
				if (POINT_IDS[i] == v.getId()) {
					if (count > 0) {
						gesture.append(',');
					}
					gesture.append(i);
					count++;
					v.setEnabled(false);
				}
			}
			break;
		}
	}

	private void confirm() {
		String entered = gesture.toString();
		clearGesture();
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

	private void clearGesture() {
		gesture.setLength(0);
		count = 0;
		for (Button point : points) {
			point.setEnabled(true);
		}
	}
}
