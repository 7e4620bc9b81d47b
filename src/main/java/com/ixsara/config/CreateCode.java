package com.ixsara.config;

import android.util.Base64;

import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.Global;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds request URLs and decodes the depository page address of the trust answers.
 */
public class CreateCode {

	/**
	 * base_url + "?" + k1=v1&k2=v2... in the map's (key) order, keys and values URL-encoded as
	 * UTF-8. A null value is sent empty.
	 */
	public static String getUrl(TreeMap<String, String> map) {
		StringBuilder sb = new StringBuilder(Global.getApplicationContext().getString(R.string.base_url));
		sb.append('?');
		boolean first = true;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	/** data.url of the trust answers: Base64 of the UTF-8 URL text. */
	public static String decrypt2HF(String content) {
		return new String(Base64.decode(content, Base64.DEFAULT), Charset.forName("UTF-8"));
	}

	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
