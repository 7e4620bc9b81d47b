package com.ixsara.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsara.utils.Global;

/**
 * The logged-in user. Keeps its own plain copy in the preferences file "user_config", so a login
 * survives a restart of the app. (The AES-encrypted copies in "dysp" are not read back.) The
 * setters have no Context and write through Global's application context; the getters read
 * through the context they are handed, so they work before MyApplication.app is set.
 */
public class UserConfig {

	private static final String NAME = "user_config";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_KEY = "user_key";
	private static final String KEY_USER_NAME = "user_name";

	private static UserConfig instance;

	private UserConfig() {
	}

	public static synchronized UserConfig getInstance() {
		if (instance == null) {
			instance = new UserConfig();
		}
		return instance;
	}

	public void setUserId(String userId) {
		put(KEY_USER_ID, userId);
	}

	public void setUserKey(String userKey) {
		put(KEY_USER_KEY, userKey);
	}

	public void setUserName(String userName) {
		put(KEY_USER_NAME, userName);
	}

	/** The user id, "" when nobody is logged in. */
	public String getUserId(Context context) {
		return prefs(context).getString(KEY_USER_ID, "");
	}

	public String getUserName(Context context) {
		return prefs(context).getString(KEY_USER_NAME, "");
	}

	public boolean isLogin(Context context) {
		return getUserId(context).length() > 0;
	}

	/** Logs out: afterwards getUserId is "". */
	public void clear() {
		prefs(Global.getApplicationContext()).edit().clear().commit();
	}

	private void put(String key, String value) {
		prefs(Global.getApplicationContext()).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
