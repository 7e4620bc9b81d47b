package com.ixsara.http;

import android.content.Context;

/**
 * Handler for HttpUtil.post: a successful answer (result "success") is handed to
 * onSuccessHandle(content). Failures end in HCKHttpResponseHandler's silent onFailure.
 */
public class MyHttpResponseHandle extends HCKHttpResponseHandler {

	/** The context is not needed here; the constructor keeps the callers' form. */
	public MyHttpResponseHandle(Context context) {
		super();
	}

	@Override
	public void onSuccess(String content) {
		onSuccessHandle(content);
	}

	/** The answer's body; subclasses override. */
	public void onSuccessHandle(String content) {
	}
}
