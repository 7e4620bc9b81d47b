package com.ixsara.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.php_lejinsuo.R;

/**
 * The gesture pad of LockActivity and LockSetupActivity: nine points tapped in order, then
 * lock_ok hands the gesture (e.g. "0,1,2,5") to onGesture; lock_clear starts over.
 */
public abstract class GestureActivity extends Activity implements View.OnClickListener {

	private static final int[] POINT_IDS = { R.id.lock_point_0, R.id.lock_point_1, R.id.lock_point_2,
			R.id.lock_point_3, R.id.lock_point_4, R.id.lock_point_5, R.id.lock_point_6, R.id.lock_point_7,
			R.id.lock_point_8 };

	private Button[] points = new Button[POINT_IDS.length];
	protected TextView lock_tip;
	/** The gesture being entered, e.g. "0,1,2,5". */
	private StringBuilder gesture = new StringBuilder();
	private int count;

	/** Sets up the pad with its title and first tip; the back arrow shows when backVisible. */
	protected void initPad(int titleId, int tipId, boolean backVisible) {
		setContentView(R.layout.activity_lock);
		View title_bar = findViewById(R.id.activity_title_bar);
		TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
		title_name.setText(titleId);
		if (backVisible) {
			ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
			img_back.setVisibility(View.VISIBLE);
			img_back.setOnClickListener(this);
		}
		lock_tip = (TextView) findViewById(R.id.lock_tip);
		lock_tip.setText(tipId);
		for (int i = 0; i < POINT_IDS.length; i++) {
			points[i] = (Button) findViewById(POINT_IDS[i]);
			points[i].setOnClickListener(this);
		}
		findViewById(R.id.lock_ok).setOnClickListener(this);
		findViewById(R.id.lock_clear).setOnClickListener(this);
	}

	/** The gesture entered when lock_ok was tapped, with its number of points. */
	protected abstract void onGesture(String entered, int pointCount);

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
			String entered = gesture.toString();
			int pointCount = count;
			clearGesture();
			onGesture(entered, pointCount);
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

	private void clearGesture() {
		gesture.setLength(0);
		count = 0;
		for (Button point : points) {
			point.setEnabled(true);
		}
	}
}
