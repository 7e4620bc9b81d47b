// Stand-in for the xUtils 2 HTTP API (com.lidroid.xutils.http.HttpHandler): a small replacement, not the library.
// A plain handle of a running request; the app only keeps it.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
