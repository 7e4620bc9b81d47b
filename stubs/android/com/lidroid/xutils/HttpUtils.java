// Stand-in for the xUtils 2 HTTP API (com.lidroid.xutils.HttpUtils): a small replacement, not the library.
// A download to a file and a multipart/form-data send, each over HttpURLConnection on a background
// thread, every callback posted to the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

	private final int timeout;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The timeout (ms) applies to connecting and to each read. */
	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/** autoResume and autoRename are accepted and ignored: the target file is always written from its start. */
	public HttpHandler<File> download(final HttpRequest.HttpMethod method, final String url, final String target,
			RequestParams params, boolean autoResume, boolean autoRename, final RequestCallBack<File> callBack) {
		mainHandler.post(() -> callBack.onStart());
		new Thread(() -> {
			try {
				HttpURLConnection conn = open(method, url);
				check(conn);
				final long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[8192];
					long current = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						current += n;
						final long done = current;
						mainHandler.post(() -> callBack.onLoading(total, done, false));
					}
				} finally {
					in.close();
					out.close();
				}
				mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<File>(new File(target))));
			} catch (Exception e) {
				fail(callBack, e);
			}
		}).start();
		// The handler returned here is a new object not tied to the transfer thread, so it cannot
		// stop the download, unlike xUtils, where HttpHandler runs the request and can cancel it.
		return new HttpHandler<File>();
	}

	/** POST sends the file parts of params as multipart/form-data; the result is the response body text. */
	@SuppressWarnings("unchecked")
	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		mainHandler.post(() -> callBack.onStart());
		new Thread(() -> {
			try {
				HttpURLConnection conn = open(method, url);
				// Only file parts are sent; string body parameters, and query parameters for any
				// method, are ignored in this stub, whereas xUtils sends them.
				if (method == HttpRequest.HttpMethod.POST) {
					writeMultipart(conn, params);
				}
				check(conn);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(conn.getInputStream(), body);
				final T result = (T) body.toString("UTF-8");
				mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
			} catch (Exception e) {
				fail(callBack, e);
			}
		}).start();
		return new HttpHandler<T>();
	}

	private HttpURLConnection open(HttpRequest.HttpMethod method, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method.name());
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	private static void check(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code >= 300) {
			throw new HttpException(code + " " + conn.getResponseMessage());
		}
	}

	private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
		String boundary = "xutils" + System.nanoTime();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, File> part : params.getFileParams().entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
						+ "\"; filename=\"" + part.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				copy(new FileInputStream(part.getValue()), out);
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Copies in to out and closes in. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}

	private void fail(final RequestCallBack<?> callBack, Exception e) {
		final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
		mainHandler.post(() -> callBack.onFailure(error, error.getMessage()));
	}
}
