package com.ixsara.utils;

public class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Same test as isEmpty; used on user ids. */
	public static boolean isEmpty2(String str) {
		return str == null || str.length() == 0;
	}
}
