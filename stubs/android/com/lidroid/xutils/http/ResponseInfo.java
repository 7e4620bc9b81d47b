// Stand-in for the xUtils 2 HTTP API (com.lidroid.xutils.http.ResponseInfo): a small replacement, not the library.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
