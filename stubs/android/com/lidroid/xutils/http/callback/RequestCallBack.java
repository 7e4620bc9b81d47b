// Stand-in for the xUtils 2 HTTP API (com.lidroid.xutils.http.callback.RequestCallBack): a small replacement, not the library.
// HttpUtils calls every method on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** total is the Content-Length, or -1 when the server sends none. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
