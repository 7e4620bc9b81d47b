// Stand-in for the xUtils 2 HTTP API (com.lidroid.xutils.http.client.HttpRequest): a small replacement, not the library.
// Only the nested HttpMethod enum, with the methods the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
