/*
 * Shows the signed-in user's transaction records in a pull-to-refresh list that can be pulled both
 * down and up. The records are fetched one page at a time. Each request sends the page and page
 * size and reads back total_page and a list of records. onCreate builds the views and then loads
 * page 1. A pull down reloads from page 1. A pull up asks for the next page until total_page is
 * reached. The page counter, total_page and listBean are shared by the listeners and the HTTP
 * callback, and the adapter reads straight from listBean.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.adapter.MyTransactionRecordsAdapter;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.MyTransactionRecordInfo;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTransactionRecordsActivity extends BaseActivity implements View.OnClickListener {

	//交易记录列表
	private List<MyTransactionRecordInfo> listBean = new ArrayList<MyTransactionRecordInfo>();
	private PullToRefreshListView mListView;// 交易记录列表控件
	/**
	 * 1-based page index sent with each request; the pull listeners change it before calling
	 * getMyTransactionRecordsData.
	 */
	private int page = 1; // 页数
	/**
	 * Page size sent with each request as "epage".
	 */
	private int epage = 10;
	/**
	 * Taken from each successful response; it bounds the pull-up paging.
	 */
	private int total_page;// 总的页数
	private ProgressDialogBar mProgressBar;// 进度圈
	// 适配器
	private MyTransactionRecordsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_transaction_records);
		// Must run before the first request, because the callback uses adapter and mListView.
		initView();
		getMyTransactionRecordsData();
	}

	private void initView() {
		initActionBar();
		intiContent();
	}

	private void intiContent() {
		mListView = (PullToRefreshListView) findViewById(R.id.activity_my_transaction_listView);
		// BOTH makes pull-down and pull-up each call back into MyOnRefreshListener.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置支持上拉和下拉
		mListView.setOnRefreshListener(MyOnRefreshListener());// 注册下拉监听
		adapter = new MyTransactionRecordsAdapter(this, listBean);
		mListView.setAdapter(adapter);
	}

	private void initActionBar() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		TextView mTitle_name = (TextView) findViewById(R.id.title_name);
		mTitle_name.setText(getString(R.string.activity_my_transaction_records_title));
	}

	// 获取我的交易记录数据
	private void getMyTransactionRecordsData() {
		// Holds the request parameters, kept sorted by key, for CreateCode.getUrl to build the GET
		// address from.
		TreeMap<String, String> mTreeMap = new TreeMap<String, String>();
		mTreeMap.put("module", "account");
		mTreeMap.put("q", "get_mobile_log_list");
		mTreeMap.put("method", "get");
		mTreeMap.put("user_id", UserConfig.getInstance().getUserId(this));
		mTreeMap.put("page", String.valueOf(page));// 当前的页数
		mTreeMap.put("epage", String.valueOf(epage));// 每页多少条数据
		// 请求的网络地址
		String code = CreateCode.getUrl(mTreeMap);
		HttpUtil.get(code, new HCKHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				JSONObject storeJson;
				try {
					storeJson = new JSONObject(content);
					if (storeJson.optString("result").equals("success")) {
						total_page = storeJson.optInt("total_page");
						// A total of zero empties the list, so a refresh that finds no records
						// leaves no stale rows.
						if (total_page == 0) {
							ToastUtil.show(R.string.activity_investment_no_data);
							listBean.clear();
							adapter.notifyDataSetChanged();
							return;
						} else {
							// Page 1 replaces the list and later pages append. After a pull down,
							// page 1 clears the rows; a following pull up for page 2 adds up to 10
							// more rows.
							if (page == 1) {
								listBean.clear();
							}
							JSONArray lists = storeJson.optJSONArray("list");

							for (int i = 0; i < lists.length(); i++) {

								MyTransactionRecordInfo info = new MyTransactionRecordInfo();
								// Every field is read with optString, so a missing key gives an
								// empty string rather than an exception.
								JSONObject listObject = (JSONObject) lists.get(i);
								info.setType(listObject.optString("type"));
								info.setMoney(listObject.optString("money"));
								info.setAction_name(listObject.optString("action_name"));
								info.setBalance(listObject.optString("balance"));
								info.setRemark(listObject.optString("remark"));
								info.setAddtime(listObject.optString("addtime"));
								listBean.add(info);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(statusCode, content);
			}

			@Override
			public void onStart(String url) {
				// The dialog is created on the first request and reused by every later one.
				if (mProgressBar == null) {
					mProgressBar = ProgressDialogBar.createDialog(MyTransactionRecordsActivity.this);
				}
				mProgressBar.show();
				super.onStart(url);
			}

			@Override
			public void onFailure(Throwable error, String content) {

				ToastUtil.show(content);
				page--; // the failed page is asked for again on the next pull-up
				super.onFailure(error, content);
			}

			@Override
			public void onFinish(String url) {
				// onFinish also stops the pull-to-refresh indicator that a pull started.
				mProgressBar.dismiss();
				mListView.onRefreshComplete();
				super.onFinish(url);
			}
		});
	}

	/**
	 * 上拉下拉监听器
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> MyOnRefreshListener() {
		PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The reload runs 300 ms after the pull, on the list view's thread.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						page = 1;
						getMyTransactionRecordsData();
					}
				}, 300);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The counter is raised before the check. With total_page 3 and page 3,
						// page becomes 4, so no request is sent.
						page++;
						if (page <= total_page) {

							getMyTransactionRecordsData();
						} else {
							ToastUtil.show(R.string.activity_investment_no_more_data);
							// No request runs on this path, so no onFinish will stop the refresh
							// indicator; it must be stopped here.
							mListView.onRefreshComplete();
						}
					}
				}, 300);
			}
		};
		return onRefreshListener2;
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	
}
