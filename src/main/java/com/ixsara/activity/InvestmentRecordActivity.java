/*
 * Shows the tender list of one borrow, named by the borrow_nid intent extra, in a pull-to-refresh
 * list that pages through the server's results. getInvestmentRecord builds its query from the
 * shared page and epage fields, and its handler fills listBean, the same list the adapter holds.
 * Pull-down resets page to 1 so the next reply replaces the rows. Pull-up advances page and
 * fetches only while page stays within the total_page of the last reply.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.adapter.InvestmentRecordAdapter;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.InvestmentRecordInfo;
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

/**
 * 投资记录
 */
public class InvestmentRecordActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private View title_bar;
    private PullToRefreshListView listview;
    private InvestmentRecordAdapter adapter;
    /**
     * Shared with the adapter, so rows are added or cleared here and then announced with
     * notifyDataSetChanged.
     */
    private List<InvestmentRecordInfo> listBean;
    private int page;
    private int epage;
    /**
     * Page count from the latest successful reply. It stays 0 until one arrives, so an early
     * pull-up turns page 1 into 2, finds 2 > 0 and fetches nothing.
     */
    private int total_page;
    private ProgressDialogBar mProgressBar;

    public InvestmentRecordActivity() {
        page = 1;
        epage = 10;
        listBean = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_record);
        // Views and the adapter must exist before the first request, because its handler writes
        // into them.
        intiView();
        getInvestmentRecord();
    }

    private void intiView() {
        title_bar = findViewById(R.id.activity_title_bar);
        ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
        TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
        title_name.setText(R.string.activity_investment_record);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        listview = (PullToRefreshListView) findViewById(R.id.investment_record_listview);
        adapter = new InvestmentRecordAdapter(this, listBean);
        listview.setAdapter(adapter);
        listview.setOnRefreshListener(this);
        listview.setMode(PullToRefreshBase.Mode.BOTH);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    //获取投资记录接口
    private void getInvestmentRecord()
    {
        // The TreeMap keeps the parameters sorted by key before CreateCode.getUrl turns them into
        // the request URL.
        TreeMap<String, String> map = new TreeMap<>();

        map.put("module", "borrow");
        map.put("q", "get_tender_list");
        map.put("method", "get");
        map.put("borrow_nid", getIntent().getStringExtra("borrow_nid"));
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

                        // A total of zero empties the list and returns early, so the two-argument
                        // onSuccess at the end is not reached.
                        total_page = storeJson.optInt("total_page");
                        if(total_page==0)
                        {
                            ToastUtil.show(R.string.activity_investment_no_data);
                            listBean.clear();
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // Page 1 replaces the rows on first load or pull-down; later pages append
                        // below the existing ones.
                        if (page == 1) listBean.clear();

                        JSONArray lists = storeJson.optJSONArray("list");
                        for (int i = 0; i < lists.length(); i++) {
                            InvestmentRecordInfo info = new InvestmentRecordInfo();
                            JSONObject listObject = lists.getJSONObject(i);
                            // optDouble and optString fall back to NaN or an empty string when a
                            // key is missing, so an incomplete row is still added.
                            info.setAccount(listObject.optDouble("account"));
                            info.setAddtime(listObject.optString("addtime"));
                            info.setTender_type(listObject.optString("tender_type"));
                            info.setUsername(listObject.optString("username"));
                            listBean.add(info);
                        }
                        adapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(R.string.generic_error);
                    adapter.notifyDataSetChanged(); // the rows read before the fault
                }

                // Reached after both the success path and a parse failure, and hands the reply to
                // the handler's two-argument overload.
                onSuccess(statusCode, content);
            }

            @Override
            public void onStart(String url) {
                if (mProgressBar == null) {
                    mProgressBar = ProgressDialogBar.createDialog(InvestmentRecordActivity.this);
                }
                mProgressBar.show();
                super.onStart(url);
            }

            @Override
            public void onFinish(String url) {
                mProgressBar.dismiss();
                // Ends the pull indicator whether the request succeeded or failed.
                listview.onRefreshComplete();
                super.onFinish(url);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getInvestmentRecord();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The check runs 300 ms later. With total_page 3 and page 3, page becomes 4 and exceeds
        // the total, so only the no-more toast shows. The indicator is released here because no
        // request will do it.
        listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                if (page <= total_page) {
                    getInvestmentRecord();
                } else {
                    ToastUtil.show(R.string.activity_investment_no_more_data);
                    listview.onRefreshComplete();
                }
            }
        }, 300);
    }
}
