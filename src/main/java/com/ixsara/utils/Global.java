package com.ixsara.utils;

import android.content.Context;

/**
 * Holds the application context, set by MyApplication.onCreate before any screen runs.
 */
public class Global {

	private static Context applicationContext;

	public static void setApplicationContext(Context context) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
