package com.ixsara.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unix time stamps (seconds) to date text. Text that is not a number (e.g. "使用中" or an
 * already formatted date) is returned as it is.
 */
public class DateUtils {

	/** Seconds to "yyyy-MM-dd HH:mm". */
	public static String stampToNowDate(String stamp) {
		return format(stamp, "yyyy-MM-dd HH:mm");
	}

	/** Seconds to "yyyy-MM-dd". */
	public static String stampToNowDay(String stamp) {
		return format(stamp, "yyyy-MM-dd");
	}

	private static String format(String stamp, String pattern) {
		if (stamp == null) {
			return null;
		}
		long seconds;
		try {
			seconds = Long.parseLong(stamp.trim());
		} catch (NumberFormatException e) {
			return stamp;
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
	}
}
