package com.ixsara.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;

/**
 * Sets the gesture: entered twice (points tapped in order, then lock_ok), at least four points.
 * It is stored in "lock"/"lock_key" and the result is RESULT_OK; leaving without one gives 3003.
 */
public class LockSetupActivity extends Activity implements View.OnClickListener {

	private static final int[] POINT_IDS = { R.id.lock_point_0, R.id.lock_point_1, R.id.lock_point_2,
			R.id.lock_point_3, R.id.lock_point_4, R.id.lock_point_5, R.id.lock_point_6, R.id.lock_point_7,
			R.id.lock_point_8 };

	private Button[] points = new Button[POINT_IDS.length];
	private TextView lock_tip;
	/** The gesture being entered, e.g. "0,1,2,5". */
	private StringBuilder gesture = new StringBuilder();
	private int count;
	/** The first entry, or null while it is being entered. */
	private String firstGesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		// Until a gesture is stored, leaving this screen in any way reports 3003.
		setResult(3003);
		View title_bar = findViewById(R.id.activity_title_bar);
		ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
		TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
		title_name.setText(R.string.screens_lock_setup_title);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		lock_tip = (TextView) findViewById(R.id.lock_tip);
		lock_tip.setText(R.string.screens_lock_setup_first);
		for (int i = 0; i < POINT_IDS.length; i++) {
			points[i] = (Button) findViewById(POINT_IDS[i]);
			points[i].setOnClickListener(this);
		}
		findViewById(R.id.lock_ok).setOnClickListener(this);
		findViewById(R.id.lock_clear).setOnClickListener(this);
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
		int entered_count = count;
		clearGesture();
		if (firstGesture == null) {
			if (entered_count < 4) {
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

	private void clearGesture() {
		gesture.setLength(0);
		count = 0;
		for (Button point : points) {
			point.setEnabled(true);
		}
	}
}
