// Stand-in for the xUtils 2 HTTP API (com.lidroid.xutils.util.LogUtils): a small replacement, not the library.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String content) {
		Log.e("xUtils", String.valueOf(content));
	}
}
