package com.ixsara.http;

import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.Global;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Response handler of every backend request (loopj 1.4.4).
 * <ul>
 * <li>onStart(url) / onFinish(url) run on the main thread before and after every request, after
 * success and failure alike. The base bodies do nothing.</li>
 * <li>A JSON answer whose "result" is "success" goes down loopj's onSuccess chain:
 * onSuccess(int, Header[], String) -> onSuccess(int, String) -> onSuccess(String).</li>
 * <li>Any other answer goes to onFailure(Throwable, String, String) and from there once to
 * onFailure(Throwable, String), with the server's error_remark as the text.</li>
 * <li>A network failure or an HTTP error status goes the same way with the generic_error text.</li>
 * </ul>
 */
public class HCKHttpResponseHandler extends AsyncHttpResponseHandler {

	/** loopj 1.4.4's Handler holds its response handler only weakly: each is kept here until its request finishes. */
	private static final Set<HCKHttpResponseHandler> PENDING = Collections.synchronizedSet(new HashSet<HCKHttpResponseHandler>());

	private String url;

	public HCKHttpResponseHandler() {
		super();
	}

	/** Set by HttpUtil before the request is sent. */
	void setUrl(String url) {
		this.url = url;
		PENDING.add(this);
	}

	public void onStart(String url) {
	}

	public void onFinish(String url) {
	}

	@Override
	public void onStart() {
		onStart(url);
	}

	@Override
	public void onFinish() {
		PENDING.remove(this);
		onFinish(url);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String content = toText(responseBody);
		JSONObject json = null;
		if (content != null) {
			try {
				json = new JSONObject(content);
			} catch (JSONException e) {
				// Not JSON: reported as a failure below.
			}
		}
		if (json != null && "success".equals(json.optString("result"))) {
			onSuccess(statusCode, headers, content);
			return;
		}
		String remark = json == null ? "" : json.optString("error_remark");
		if (remark.length() == 0) {
			remark = genericError();
		}
		onFailure(new Exception(remark), content, remark);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Not passed on to loopj's chain, which would hand the raw body (or null) to
		// onFailure(Throwable, String).
		onFailure(error, toText(responseBody), genericError());
	}

	/**
	 * Every failure comes here first; responseBody is the raw answer (may be null), content the
	 * text for the user. Passes on to onFailure(Throwable, String).
	 */
	public void onFailure(Throwable error, String responseBody, String content) {
		onFailure(error, content);
	}

	private String toText(byte[] body) {
		if (body == null) {
			return null;
		}
		try {
			return new String(body, getCharset());
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	private static String genericError() {
		return Global.getApplicationContext().getString(R.string.generic_error);
	}
}
