/*
 * Builds the "more" tab: it shows the app version, fetches the customer-service number from the
 * account/other_more request, and sends taps on its rows to the account, feedback, about-us and
 * version-update screens or to a dial dialog. onCreateView inflates the layout, wires every row to
 * onClick, and starts the first fetch. Pull-to-refresh runs the same fetch again. The text of
 * customer_number is state shared by the fetch, the dialog label and the tel: URI. The dialog's
 * two buttons use the same onClick as the page rows, so showPhone must create viewDialog before
 * the phone or cancel case can run.
 */
package com.ixsara.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsara.activity.AboutUsActivity;
import com.ixsara.activity.ExitAccountActivity;
import com.ixsara.activity.FeedbackActivity;
import com.ixsara.activity.LoginActivity;
import com.ixsara.activity.MainActivity;
import com.ixsara.application.MyApplication;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshScrollView;
import com.ixsara.utils.StringUtils;
import com.ixsara.utils.ToastUtil;
import com.ixsara.utils.UpdateAPK;
import com.ixsara.utils.ViewDialogUtils;
import com.ixsara.view.ProgressDialogBar;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment implements View.OnClickListener {
	/**
	 * Filled once in intiView from getVersion; the server fetch never changes it.
	 */
	private TextView more_fragment_contact_version;// 版本号
	/**
	 * Holds the service number written by getMoreData; it keeps the layout's text until the first
	 * successful fetch, and both showPhone and callPhone read it.
	 */
	private TextView customer_number;
	private MainActivity mainActivity;
	/**
	 * Set only by showPhone, which makes a new dialog on each call; the phone and cancel cases in
	 * onClick dismiss whichever dialog was made last.
	 */
	private ViewDialogUtils viewDialog;
	/**
	 * Made lazily by the first request's onStart and reused by later fetches.
	 */
	private ProgressDialogBar mProgressBar;
	private PullToRefreshScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_more_abouts, null);
		// The host must be MainActivity or this cast throws ClassCastException. mainActivity is
		// also the context used for the login check in onClick.
		mainActivity = (MainActivity) getActivity();
		intiView(view);
		// The fetch runs each time the view is built, not only on pull, so a rebuilt tab reloads
		// the number.
		getMoreData();
		return view;
	}

	private void intiView(final ViewGroup container) {
		initActionBar(container);
		customer_number = (TextView) container
				.findViewById(R.id.more_fragment_contact_customer_number);
		more_fragment_contact_version = (TextView) container
				.findViewById(R.id.more_fragment_contact_version);

		// 显示版本号
		more_fragment_contact_version.setText("版本号：V" + getVersion());
		// 我的帐户
		container.findViewById(R.id.more_fragment_my_account_layout)
				.setOnClickListener(this);
		// 联系客服
		container.findViewById(R.id.more_fragment_contact_customer_layout)
				.setOnClickListener(this);
		// 版本信息
		container.findViewById(R.id.more_fragment_version_information_layout)
				.setOnClickListener(this);
		// 意见反馈
		container.findViewById(R.id.more_fragment_feedback_layout)
				.setOnClickListener(this);
		container.findViewById(R.id.more_fragment_about_us_layout)
				.setOnClickListener(this);
		scrollView = (PullToRefreshScrollView) container
				.findViewById(R.id.fragment_more_scrollView);
		// Each pull calls getMoreData again; onFinish ends the pull animation.
		scrollView.setOnRefreshListener(MyOnRefreshListener());
	}

	private PullToRefreshBase.OnRefreshListener<ScrollView> MyOnRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getMoreData();
			}
		};
	}

	private void initActionBar(View container) {
		ImageView img_back = (ImageView) container.findViewById(R.id.img_back);
		img_back.setVisibility(View.GONE);
		img_back.setOnClickListener(this);
		TextView mTitle_name = (TextView) container
				.findViewById(R.id.title_name);
		mTitle_name.setText(getString(R.string.more_fragment_title));
	}

	/**
	 * Sends a GET with module=account, q=other_more, method=get. The TreeMap keeps the keys in
	 * sorted order (method, module, q) when CreateCode.getUrl builds the URL from them.
	 */
	private void getMoreData() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("module", "account");
		map.put("q", "other_more");
		map.put("method", "get");
		HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				// Shows the failure content as a toast before the base handler runs.
				ToastUtil.show(content);
				super.onFailure(error, content);
			}

			@Override
			public void onFinish(String url) {
				// Runs after both success and failure, so the dialog closes and the pull header
				// resets either way.
				if (mProgressBar != null)
					mProgressBar.dismiss();
				if (scrollView != null)
					scrollView.onRefreshComplete();
				super.onFinish(url);
			}

			@Override
			public void onStart(String url) {
				// getActivity() is read when the request starts, not when it is sent.
				if (mProgressBar == null)
					mProgressBar = ProgressDialogBar
							.createDialog(getActivity());
				mProgressBar.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObjSplit = new JSONObject(content);
					// Only a "success" result is parsed; any other value shows the server's
					// error_remark instead.
					if (jsonObjSplit.optString("result").equals(
							"success")) {
						JSONArray listsObject = jsonObjSplit.optJSONArray(
								"list");
						// Scans every entry and keeps only "linkservice" ones. If there are
						// several, the last one's menucontent stays in the label.
						for (int i = 0; i < listsObject.length(); i++) {
							JSONObject listObject = (JSONObject) listsObject.get(i);
							if (listObject.optString("menu_nid").equals("linkservice")) {
								customer_number.setText(listObject.optString("menucontent"));
							}
						}
					} else {
						ToastUtil.show(jsonObjSplit.optString("error_remark"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, content);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tap on the number inside the dial dialog.
		case R.id.more_fragment_phone:
			callPhone();
			break;
		case R.id.more_fragment_cance:
			viewDialog.dismiss();
			break;
		case R.id.more_fragment_my_account_layout:
			// An empty user id counts as logged out: the user is sent to LoginActivity with
			// request code 1. Otherwise ExitAccountActivity opens with request code 2002.
			if (StringUtils
					.isEmpty(UserConfig.getInstance().getUserId(mainActivity))) {
				ToastUtil.show("还未登入，请先登入");
				startActivityForResult(new Intent(getActivity(),
						LoginActivity.class), 1);
			} else {
				startActivityForResult(
						new Intent(mainActivity, ExitAccountActivity.class), 2002);
			}
			break;
		case R.id.more_fragment_contact_customer_layout:
			showPhone();
			break;
		case R.id.more_fragment_version_information_layout:// 版本更新
			UpdateAPK.getInstance(getActivity(), true).updataVersion();
			break;
		case R.id.more_fragment_about_us_layout:// 关于我们
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
			break;
		case R.id.more_fragment_feedback_layout:// 意见反馈
			// Feedback uses the same login gate and request code as the account row, but opens
			// FeedbackActivity without expecting a result.
			if (StringUtils.isEmpty(UserConfig.getInstance().getUserId(mainActivity))) {
				ToastUtil.show("还未登入，请先登入");
				startActivityForResult(new Intent(getActivity(),
						LoginActivity.class), 1);
			} else {
				startActivity(new Intent(getActivity(), FeedbackActivity.class));
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * 拨号
	 */
	private void callPhone() {
		// Closes the dialog first so it is not left open behind the dialer.
		viewDialog.dismiss();
		Intent intent_call = new Intent(Intent.ACTION_DIAL);
		// Only the ends are trimmed, so " 4001234 " becomes "tel:4001234". ACTION_DIAL opens the
		// dialer with the number filled in and places no call itself.
		Uri uri = Uri.parse("tel:" + customer_number.getText().toString().trim());
		intent_call.setData(uri);
		startActivity(intent_call);
	}
	
	/**
	 * 电话选择框
	 */
	private void showPhone() {
		// A fresh dialog and fresh views each time, so the label and listeners below are set again
		// on every call.
		viewDialog = new ViewDialogUtils(getActivity(), R.style.MyDialog);
		viewDialog.setDialog(R.layout.activity_dialog_phone);
		TextView phone = (TextView) viewDialog
				.findViewById(R.id.more_fragment_phone);
		phone.setText(customer_number.getText().toString().trim());
		viewDialog.show();
		// Both buttons send their taps to this fragment's onClick, which tells them apart by view
		// id.
		viewDialog.findViewById(R.id.more_fragment_phone).setOnClickListener(
				this);
		viewDialog.findViewById(R.id.more_fragment_cance).setOnClickListener(
				this);
	}

	/** 获取版本号 */
	private String getVersion() {
		// If the version lookup throws, null is returned and the string concatenation shows
		// "版本号：Vnull".
		String version = null;
		try {
			version = MyApplication.getInstance().getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

}
