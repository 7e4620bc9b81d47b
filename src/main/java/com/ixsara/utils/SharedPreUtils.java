package com.ixsara.utils;

import android.content.Context;

/**
 * Writes to the preferences file "dysp" (GuideActivity reads "firstStartApp" from it directly).
 */
public class SharedPreUtils {

	private static final String NAME = "dysp";

	public static void putString(String key, String value, Context context) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void putBoolean(String key, boolean value, Context context) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
