package com.ixsara.http;

import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.Global;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.TreeMap;

/**
 * Sends the backend requests through one shared loopj client.
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** GET of a full URL (built by CreateCode.getUrl). */
	public static void get(String url, HCKHttpResponseHandler handler) {
		handler.setUrl(url);
		client.get(url, handler);
	}

	/** POST of the map as form fields to the base URL. */
	public static void post(TreeMap<String, String> map, HCKHttpResponseHandler handler) {
		String url = Global.getApplicationContext().getString(R.string.base_url);
		handler.setUrl(url);
		client.post(url, new RequestParams(map), handler);
	}
}
