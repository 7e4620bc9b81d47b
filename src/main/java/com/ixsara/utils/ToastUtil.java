package com.ixsara.utils;

import android.widget.Toast;

/**
 * Short toasts through the application context. Null or empty text shows nothing.
 */
public class ToastUtil {

	public static void show(int resId) {
		show(Global.getApplicationContext().getString(resId));
	}

	public static void show(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		Toast.makeText(Global.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
