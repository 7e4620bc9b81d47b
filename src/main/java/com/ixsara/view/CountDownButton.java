package com.ixsara.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.ixsara.php_lejinsuo.R;

/**
 * Not a view: counts a Button down for 60 seconds after a code was sent. The button is disabled
 * and shows the seconds left ("60秒" ... "1秒"), then gets back its text and is enabled.
 */
public class CountDownButton {

	private static final int SECONDS = 60;

	private Context mContext;
	private Button mButton;

	public void init(Context context, Button button) {
		mContext = context;
		mButton = button;
	}

	public void start() {
		final CharSequence text = mButton.getText();
		mButton.setEnabled(false);
		showSeconds(SECONDS);
		new CountDownTimer(SECONDS * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				showSeconds((int) ((millisUntilFinished + 999) / 1000));
			}

			@Override
			public void onFinish() {
				mButton.setText(text);
				mButton.setEnabled(true);
			}
		}.start();
	}

	private void showSeconds(int seconds) {
		mButton.setText(mContext.getString(R.string.views_count_down_seconds, seconds));
	}
}
