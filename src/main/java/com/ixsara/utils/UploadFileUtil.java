/*
 * Sends one file to the server as a multipart POST and passes the URL the server reports back to a
 * caller's listener. A single lazily created instance holds one HttpUtils with a 60-second timeout
 * that every upload shares. The listener runs only when the reply parses and its result is
 * "success"; a transport failure shows a generic error toast instead.
 */
package com.ixsara.utils;

import android.content.Context;

import com.ixsara.config.CreateCode;
import com.ixsara.php_lejinsuo.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传类
 */
public class UploadFileUtil {

	private static final String TAG = UploadFileUtil.class.getSimpleName();
	// getInstance()
	private static UploadFileUtil mInstance;
	private HttpUtils mHttpUtils;

	/**
	 * Receives the reply's url field, an empty string if that key is missing.
	 */
	public interface OnFileUploadListener {
		public void OnFileUpdate(String url);
	}

	private UploadFileUtil() {
		mHttpUtils = new HttpUtils(60 * 1000);
	}

	public static UploadFileUtil getInstance() {
		if (mInstance == null) {
			mInstance = new UploadFileUtil();
		}
		return mInstance;
	}

	/**
	 * With a null file, the request goes out without the upload_file part.
	 */
	public void uploadFile(final Context context, final File uploadFile,
			final OnFileUploadListener onFileUploadListener) {
		RequestParams params = new RequestParams();
		TreeMap<String, String> map = new TreeMap<String, String>();
		if (uploadFile != null) {
			params.addBodyParameter("upload_file", uploadFile);
		}
		// The address is built from an empty parameter map.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, CreateCode.getUrl(map), params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.show(R.string.generic_error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						try {
							JSONObject jsonobject = new JSONObject(responseInfo.result);
							if (jsonobject.optString("result").equals("success")) {
								onFileUploadListener.OnFileUpdate(jsonobject.optString("url"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
