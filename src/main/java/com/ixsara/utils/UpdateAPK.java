/*
 * Checks a server for the newest app build, offers it in a dialog, downloads the package with
 * progress in a notification, verifies it, and hands it to the system installer. updataVersion
 * starts the chain: its response fills fileurl and mVersionCode, which the dialog's confirm button
 * needs before downLoadFile runs. The download's onStart calls showNotify, which creates the
 * notification objects that onLoading and finishNotify then update under one id. Because
 * getInstance keeps a single object, all of this state, including the context, is shared across
 * callers and replaced by each new check.
 */
package com.ixsara.utils;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixsara.application.MyApplication;
import com.ixsara.http.HttpUtil;
import com.ixsara.http.MyHttpResponseHandle;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.view.ProgressDialogBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAPK {

	/**
	 * Dialog from the latest showNoticeDialog call; its click listener dismisses whatever this
	 * field holds when a button is pressed.
	 */
	private VersionDialog customDialog;
	/**
	 * Whole percent from 0 to 100, recomputed on each download progress callback.
	 */
	private int progress;// 记录当前进度
	/**
	 * Progress, cancel and finished states all use this id, so each notify replaces the entry
	 * shown before.
	 */
	public static final int ID_DOWNLOAD_NOTIFI = 1201;
	private NotificationManager mNotifyManager;
	private Notification mNotification;
	private RemoteViews mRemoteViews;
	/**
	 * Set by downLoadFile and read by finishNotify; while it is null, finishNotify treats the
	 * package as failing verification.
	 */
	private File apkFile;

	private HttpHandler<File> httpHandler;
	private Context mContext;
	private String fileurl;// 下载地址
	/**
	 * Filled from the server's app_version; shown in the dialog text and used to name the saved
	 * package.
	 */
	private String mVersionCode;// 版本名称
	private int apkSize;

	/**
	 * When true, a check that finds nothing newer shows a toast; otherwise the check stays silent.
	 */
	private boolean isMoreActivity = false;
	private static UpdateAPK mInstance;

	private ProgressDialogBar progressDialogBar;
	private int mCurrVersionCode = 0;

	private UpdateAPK(Context context, boolean isMoreActivity) {
		this.mContext = context;
		this.isMoreActivity = isMoreActivity;
	}

	/**
	 * Synchronized, so two first calls at the same moment still create a single instance.
	 */
	public static synchronized UpdateAPK getInstance(Context context, boolean isMoreActivity) {
		if (mInstance == null) {
			mInstance = new UpdateAPK(context, isMoreActivity);
		} else {
			// The one instance checks for, and shows its dialogs on, the latest caller's screen.
			mInstance.mContext = context;
			mInstance.isMoreActivity = isMoreActivity;
		}
		return mInstance;
	}

	/**
	 * 加载提示框
	 */
	public void showProgressDialog() {
		// Created with the context of the first call and reused after that.
		if (progressDialogBar == null) {
			progressDialogBar = ProgressDialogBar.createDialog(mContext);
		}
		progressDialogBar.setProgressMsg("加载中...");
		progressDialogBar.show();
	}

	/**
	 * 取消提示框
	 */
	public void hideProgressDialog() {
		if (progressDialogBar != null) {
			if (progressDialogBar.isShowing()) {
				progressDialogBar.dismiss();
			}
		}
	}

	public void updataVersion() {
		// Dots are stripped, so a current version "2.1.0" is stored as 210.
		mCurrVersionCode = Integer.valueOf(getVersionName(mContext).replace(".", ""));
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("module", "app");
		map.put("q", "get_newest_one");
		map.put("method", "get");
		map.put("type_id", "2");
		// The version, download URL and update flag are read with optString, which gives an empty
		// string for a missing key.
		HttpUtil.post(map, new MyHttpResponseHandle(mContext) {

			@Override
			public void onFinish(String url) {
				super.onFinish(url);
			}

			@Override
			public void onSuccessHandle(String content) {
				JSONObject storeJson;
				try {
					storeJson = new JSONObject(content);
					// getString throws when result is absent, which lands in the catch below and
					// shows nothing to the user.
					if (storeJson.getString("result").equals("success")) {
						mVersionCode = storeJson.optString("app_version");
						fileurl = storeJson.optString("fileurl");
						String updateUrl = storeJson.optString("update_url");
						// An isUpdated of "1" marks a forced update: the dialog appears without
						// comparing versions, and its cancel button closes the main activity.
						if("1".equals(storeJson.optString("isUpdated"))){
							showNoticeDialog(storeJson.optString("isUpdated"));
						}else{
							// The versions are compared part by part as numbers, so "2.2.0" beats a
							// current "2.1.0" and "1.10.0" alike.
							String[] offered = mVersionCode.split("\\."), current = getVersionName(mContext).split("\\.");
							int newer = 0;
							// Missing parts count as zero and the loop stops at the first
							// differing part, so "2.1" against a current "2.1.0" ends with newer
							// at 0 and no dialog.
							for (int i = 0; newer == 0 && i < Math.max(offered.length, current.length); i++) {
								newer = Integer.compare(i < offered.length ? Integer.parseInt(offered[i]) : 0,
										i < current.length ? Integer.parseInt(current[i]) : 0);
							}
							if (newer > 0) {
								showNoticeDialog(storeJson.optString("isUpdated"));
							} else {
								if (isMoreActivity) {
									ToastUtil.show("当前已是最新版本！");
								}
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * Sets up the notification only; it runs from the download's onStart, and onLoading relies on
	 * the objects it stores in the fields. The two flags keep the entry from being swiped away
	 * while the download runs.
	 */
	private void showNotify() {

		mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.upgrade_notification);
		mNotification = new NotificationCompat.Builder(mContext).setSmallIcon(R.mipmap.ic_launcher).setTicker("开始下载")
				.setWhen(System.currentTimeMillis()).setContent(mRemoteViews).build();
		mNotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		mNotifyManager.notify(ID_DOWNLOAD_NOTIFI, mNotification);

	}

	/**
	 * Gate run before each download: a blank URL or unmounted external storage shows a toast and
	 * returns false.
	 */
	private boolean checkEnable() {
		if (StringUtils.isEmpty(fileurl)) {
			Toast.makeText(mContext, "下载地址错误", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(mContext, "请检查是否插入SD卡", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void downLoadFile() {
		// Connection timeout of 60000 milliseconds.
		HttpUtils httpUtils = new HttpUtils(1000 * 60);
		RequestParams param = new RequestParams();
		// Dots in the version become underscores, so "2.1.0" is saved as ixsara_koudaibao_2_1_0.apk
		// in the external storage root.
		apkFile = new File(Environment.getExternalStorageDirectory() + "/" + "ixsara_koudaibao_"
				+ mVersionCode.replace(".", "_") + ".apk");
		// A missing parent folder is created; otherwise any earlier file of the same name is
		// removed so the download starts from an empty file.
		if (!apkFile.getParentFile().exists()) {
			apkFile.getParentFile().mkdirs();
		} else {
			apkFile.delete();
		}
		try {
			// A failure here is only logged; the download is still started.
			apkFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		httpHandler = httpUtils.download(HttpRequest.HttpMethod.GET, fileurl, apkFile.getAbsolutePath(), param, true, true,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						showNotify();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Multiplied in long before dividing, so 512000 of 2048000 bytes gives 25.
						progress = (int) (current * 100 / total);
						mRemoteViews.setTextViewText(R.id.tv_notify_upgrade_msg, "已下载：" + progress + "%");
						mRemoteViews.setProgressBar(R.id.pb_notify_upgrade, 100, progress, false);
						// Re-posting the same notification object under the same id redraws the
						// bar in place.
						mNotifyManager.notify(ID_DOWNLOAD_NOTIFI, mNotification);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The manager exists only once showNotify has run.
						if (mNotifyManager != null) {
							mNotifyManager.cancel(ID_DOWNLOAD_NOTIFI);
						}
						ToastUtil.show("网络连接失败，请重试");
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						ToastUtil.show("下载完成");
						// Verification and the install step happen in finishNotify.
						finishNotify();
					}

				});
	}
	
	/**
	 * Installs only a package that passes isSignedLikeThisApp; a failing one is deleted, its
	 * notification cancelled and a toast asks for a new download. Otherwise the installer opens at
	 * once, and the same intent becomes the notification's tap action so the install can be
	 * started again from there.
	 */
	public void finishNotify(){
		if (apkFile == null || !isSignedLikeThisApp(apkFile)) {
			if (apkFile != null) {
				apkFile.delete();
			}
			if (mNotifyManager != null) {
				mNotifyManager.cancel(ID_DOWNLOAD_NOTIFI);
			}
			ToastUtil.show("安装包校验失败，请重新下载");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because mContext need not be an Activity when it starts a new screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(apkFile);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(uri, type);
		mContext.startActivity(intent);

		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, 0);
		mNotification .contentIntent = pi;
		// Replaces the ongoing and no-clear flags, so the finished entry can be dismissed and
		// clears itself when tapped.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mRemoteViews.setTextViewText(R.id.tv_notify_upgrade_msg, "点击更新");
		// The progress bar is hidden once the download is done, leaving only the prompt text.
		mRemoteViews.setViewVisibility(R.id.pb_notify_upgrade, View.GONE);
		mNotifyManager.notify(ID_DOWNLOAD_NOTIFI, mNotification);
		
	}

	/**
	 * Accepts the archive only if it parses, carries at least one signature, has this app's
	 * package name, and its signature set equals the installed app's. Sets ignore order and
	 * duplicates, so an archive signed with the same single certificate as the installed app
	 * compares equal.
	 */
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			// If the lookup of the app's own package fails, the result is false.
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private Dialog noticeDialog;

	/**
	 * Confirm starts the download when checkEnable passes; cancel also closes the main activity
	 * when isUpdate is "1". Either button dismisses the dialog.
	 */
	private void showNoticeDialog(final String isUpdate) {
		customDialog = new VersionDialog(mContext, mContext.getString(R.string.version_dialog_tip1),
				mContext.getString(R.string.version_dialog_tip2) + mVersionCode,
				mContext.getString(R.string.version_dialog_left_button),
				mContext.getString(R.string.version_dialog_right_button), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (R.id.confirm_btn == v.getId()) {
							if (checkEnable()) {
								downLoadFile();
							}
							customDialog.dismiss();
						} else if (R.id.cancel_btn == v.getId()) {
							if ("1".equals(isUpdate)) {
								MyApplication.getInstance().getMainActivity().finish();
							}
							customDialog.dismiss();
						}
					}
				});

		customDialog.show();
	}

	/**
	 * 获取当前版本号
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "1.0.0";
	}

}
