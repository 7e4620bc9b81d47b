/*
 * Shows a paged list of open investment projects, refreshed by pulling down and extended by
 * pulling up. Each request asks for page number page with epage rows. The reply sets total_page
 * and then replaces the rows (page 1) or appends them to listBean, the list the adapter shows.
 * Pull-down resets page to 1, pull-up raises it and requests only while it stays within
 * total_page, and a failed request lowers it again. Tapping a row opens its details by borrow_nid.
 */
package com.ixsara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixsara.activity.InvestmentDetailsActivity;
import com.ixsara.adapter.InvestmentFragmentAdapter;
import com.ixsara.bean.InvestmentInfo;
import com.ixsara.config.CreateCode;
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

public class InvestmentFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView fragment_listview;
	private int page = 1;
	/**
	 * Rows asked for per request.
	 */
	private int epage = 10;
	private List<InvestmentInfo> listBean = new ArrayList<InvestmentInfo>();
	private ProgressDialogBar mProgressBar;
	private InvestmentFragmentAdapter mAdapter;
	/**
	 * Page count from the last successful reply, which pull-up compares page against; zero until
	 * then.
	 */
	private int total_page;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.activity_investment_fragment, null);
		// A view created again starts over from page 1, without the rows of the view before.
		page = 1;
		listBean.clear();
		intiView(rootView);
		intiInvestmentData();
		return rootView;
	}

	/** 初始化投资列表数据 */
	private void intiInvestmentData() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("module", "borrow");
		map.put("q", "get_list");
		map.put("method", "get");
		map.put("showstatus", "invest");
		map.put("page", String.valueOf(page));
		map.put("epage", String.valueOf(epage));
		HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String responseBody) {
				ToastUtil.show(responseBody);
				page--; // the failed page is asked for again on the next pull-up
				super.onFailure(error, responseBody);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				try {
					JSONObject storeJson = new JSONObject(content);
					if (storeJson.optString("result").equals("success")) {
						total_page = storeJson.optInt("total_page");
						// An empty result clears the list and returns before
						// onSuccess(statusCode, content) is called.
						if(total_page==0){
							ToastUtil.show(R.string.activity_investment_no_data);
							listBean.clear();
							mAdapter.notifyDataSetChanged();
							return;
						}
						// Page 1 replaces the rows, so a pull-down shows only fresh data; later
						// pages append.
						if (page == 1) {
							listBean.clear();
						}
						JSONArray lists = storeJson.optJSONArray("list");
						for (int i = 0; i < lists.length(); i++) {
							InvestmentInfo info = new InvestmentInfo();
							JSONObject listObject = (JSONObject) lists.get(i);
							info.setBorrow_nid(listObject.optString("borrow_nid"));
							info.setAccount(listObject.optString("account"));
							info.setName(listObject.optString("name"));
							info.setBorrow_apr(listObject.optString("borrow_apr"));
							info.setBorrow_period_name(listObject.optString("borrow_period_name"));
							info.setLowest_account(listObject.optString("lowest_account"));
							info.setStatus_type_name(listObject.optString("status_type_name"));
							info.setBorrow_account_scale(listObject.optDouble("borrow_account_scale"));
							listBean.add(info);
						}
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onSuccess(statusCode, content);
			}

			@Override
			public void onStart(String url) {
				if (mProgressBar == null) {
					mProgressBar = ProgressDialogBar.createDialog(getActivity());
				}
				mProgressBar.show();
				super.onStart(url);
			}

			@Override
			public void onFinish(String url) {
				// Both the dialog and the pull indicator end here, whatever the result.
				mProgressBar.dismiss();
				fragment_listview.onRefreshComplete();
				super.onFinish(url);
			}

		});

	}

	private void intiView(ViewGroup container) {
		fragment_listview = (PullToRefreshListView) container.findViewById(R.id.investment_fragment_listview);
		mAdapter = new InvestmentFragmentAdapter(getActivity(), listBean);
		fragment_listview.setAdapter(mAdapter);
		fragment_listview.setOnRefreshListener(this);
		// BOTH turns on pull-down for refresh and pull-up for the next page.
		fragment_listview.setMode(PullToRefreshBase.Mode.BOTH);
		fragment_listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), InvestmentDetailsActivity.class);
		// position is one past the listBean index here, so the row at position 1 opens the first
		// project.
		intent.putExtra("borrow_nid", listBean.get(position - 1).getBorrow_nid());
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		intiInvestmentData();
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment_listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				// E.g. with total_page 3 and page 3, page becomes 4, no request is sent and only
				// the indicator is stopped.
				page++;
				if(page<=total_page){
					intiInvestmentData();
				}else{
					ToastUtil.show(R.string.activity_investment_no_more_data);
					fragment_listview.onRefreshComplete();
				}
			}
		}, 300);
	}
}
