// Stand-in for the xUtils 2 HTTP API (com.lidroid.xutils.exception.HttpException): a small replacement, not the library.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
