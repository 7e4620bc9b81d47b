// Stand-in for the xUtils 2 HTTP API (com.lidroid.xutils.http.RequestParams): a small replacement, not the library.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String key, File file) {
		fileParams.put(key, file);
	}

	/** The file parts in the order added; read by HttpUtils.send. */
	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
