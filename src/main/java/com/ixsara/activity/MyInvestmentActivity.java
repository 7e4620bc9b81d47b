/*
 * Shows the logged-in user's investments as a paged list, with pull-down to reload and pull-up to
 * load more. page, epage and total_page carry the paging state between getMyInvestmentListData and
 * the refresh listener. Pull-down resets page to 1; pull-up advances it and fetches only while it
 * stays within total_page. Each successful response turns the "list" array into
 * MyListInvestmentInfo rows in listBean, which the adapter renders. Tapping a row opens
 * MyInvestmentDetailsActivity with that row passed as a Parcelable.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.adapter.MyInvestmentActivityAdapter;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.MyListInvestmentInfo;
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

/**
 * 我的投资
 */
public class MyInvestmentActivity extends BaseActivity implements View.OnClickListener {
    private ProgressDialogBar mProgressBar;
    private PullToRefreshListView mListView;
    /**
     * This is the same list object the adapter was given, so rows must be cleared and added in
     * place and followed by notifyDataSetChanged; replacing the field would leave the adapter on
     * the old list.
     */
    private List<MyListInvestmentInfo> listBean = new ArrayList<MyListInvestmentInfo>();
    private MyInvestmentActivityAdapter mAdapter;
    /**
     * 1-based page number sent as "page"; a response for page 1 rebuilds the list from scratch.
     */
    private int page = 1;
    /**
     * Rows requested per page, sent as "epage".
     */
    private int epage = 10;
    /**
     * Page count reported by the last successful response; it is 0 until then, so a pull-up before
     * any success finds page above it.
     */
    private int total_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_investment);
        initView();
        getMyInvestmentListData();
    }

    private void initView() {
        initActionBar();
        initListView();
    }

    private void initActionBar() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        TextView mTitle_name = (TextView) findViewById(R.id.title_name);
        mTitle_name.setText(getString(R.string.activity_my_investment_title));
    }

    private void initListView() {
        mListView = (PullToRefreshListView) findViewById(R.id.activity_my_investment_listView);
        // BOTH enables the pull-down and pull-up gestures handled by MyOnRefreshListener.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(MyOnRefreshListener());
        mAdapter = new MyInvestmentActivityAdapter(this, listBean);
        mListView.setOnItemClickListener(MyOnItemClickListener());
        mListView.setAdapter(mAdapter);
    }

    @NonNull
    private AdapterView.OnItemClickListener MyOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MyInvestmentActivity.this, MyInvestmentDetailsActivity.class);
                // Positions run one ahead of listBean indices, so the row at position 1 is
                // listBean.get(0). The cast requires MyListInvestmentInfo to be Parcelable, and
                // the key matches the one MyInvestmentDetailsActivity reads.
                intent.putExtra("myListInvestmentInfo", (Parcelable) listBean.get(position - 1));
                startActivity(intent);
            }
        };
    }

    @NonNull
    private PullToRefreshBase.OnRefreshListener2<ListView> MyOnRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The 300 ms delay posts the work to the list's message queue instead of running
                // it inside the refresh callback.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting to 1 makes the response handler clear the old rows before
                        // adding the new page.
                        page = 1;
                        getMyInvestmentListData();
                    }
                }, 300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is incremented before the check. For example, with total_page 3 and
                        // page 3, a pull-up makes page 4, shows the no-more-data toast, and ends
                        // the refresh indicator here because no request runs.
                        ++page;
                        if (page <= total_page) {
                            getMyInvestmentListData();
                        } else {
                            ToastUtil.show(R.string.activity_investment_no_more_data);
                            mListView.onRefreshComplete();
                        }
                    }
                }, 300);
            }
        };
    }

    /**
     * 获取理财列表的数据
     */
    private void getMyInvestmentListData() {
        // Parameters go into a TreeMap, kept in key order, for CreateCode.getUrl to build the
        // request URL.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("module", "borrow");  // 固定值
        map.put("q", "mobile_get_tender_list");      //固定值
        map.put("method", "get");
        map.put("user_id", UserConfig.getInstance().getUserId(this));
        map.put("page", String.valueOf(page));        // 第n页
        map.put("epage", String.valueOf(epage));      // 每页n项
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
                        // optInt gives 0 for a missing or non-numeric total_page, which lands in
                        // the empty branch below.
                        total_page = storeJson.optInt("total_page");
                        // An empty result clears the list and returns early, which skips the
                        // onSuccess call at the end of this method.
                        if (total_page == 0) {
                            ToastUtil.show(R.string.activity_investment_no_data);
                            listBean.clear();
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        // Only page 1 replaces rows; later pages are appended after the rows
                        // already shown.
                        if (page == 1) {
                            listBean.clear();
                        }
                        JSONArray lists = storeJson.optJSONArray("list");
                        // Each JSON object becomes one row. Every field is read with optString, so
                        // missing keys become empty strings instead of failing the parse.
                        for (int i = 0; i < lists.length(); i++) {
                            MyListInvestmentInfo info = new MyListInvestmentInfo();
                            JSONObject listObject = lists.getJSONObject(i);
                            info.setId(listObject.optString("id"));
                            info.setAddtime(listObject.optString("addtime"));
                            info.setRepay_last_time(listObject.optString("repay_last_time"));
                            info.setBorrow_name(listObject.optString("borrow_name"));
                            info.setBorrow_nid(listObject.optString("borrow_nid"));
                            info.setBorrow_apr(listObject.optString("borrow_apr"));
                            info.setBorrow_status_nid(listObject.optString("borrow_status_nid"));
                            info.setStatus_type_name(listObject.optString("status_type_name"));
                            info.setRecover_account_all_interest(listObject.optString("recover_account_all_interest"));
                            info.setRecover_account_all_interest_yes(listObject.optString("recover_account_all_interest_yes"));
                            info.setRecover_account_all_interest_wait(listObject.optString("recover_account_all_interest_wait"));
                            info.setAccount_tender(listObject.optString("account_tender"));
                            info.setLowest_account(listObject.optString("lowest_account"));
                            info.setTender_wait_capital(listObject.optString("tender_wait_capital"));
                            listBean.add(info);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(R.string.generic_error);
                    mAdapter.notifyDataSetChanged(); // the rows read before the fault
                }
                // Passes the status and body on to the handler's two-argument onSuccess; a
                // non-success result also reaches here, with the list left as it was.
                onSuccess(statusCode, content);
            }

            @Override
            public void onStart(String url) {
                if (mProgressBar == null) {
                    mProgressBar = ProgressDialogBar.createDialog(MyInvestmentActivity.this);
                }
                mProgressBar.show();
                super.onStart(url);
            }

            @Override
            public void onFinish(String url) {
                // Ends the pull-to-refresh indicator along with the dialog; this relies on onStart
                // having created the dialog.
                mProgressBar.dismiss();
                mListView.onRefreshComplete();
                super.onFinish(url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
