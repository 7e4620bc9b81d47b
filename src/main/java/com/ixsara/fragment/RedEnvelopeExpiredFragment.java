/*
 * Lists red envelope records for the current user, page by page, asking the server with rpstatus
 * fixed at 1 and showing them through MyRedEnvelopeExpiredAdapter. onCreateView loads page 1.
 * Pull-down resets page to 1 and reloads, and pull-up moves to the next page only while it is
 * within total_page. Each request goes through getListDataFromServer, whose handler fills listBean
 * in place, notifies the adapter, and on finishing hides the progress dialog and stops the
 * refresh. Taps on rows are received but do nothing.
 */
package com.ixsara.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixsara.adapter.MyRedEnvelopeExpiredAdapter;
import com.ixsara.bean.RedEnvelopeBean;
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
 * 过期的红包
 */
public class RedEnvelopeExpiredFragment extends Fragment {


    private PullToRefreshListView mListView;
    /**
     * Shared with the adapter, which gets this list in intiView. The handler edits it in place and
     * then notifies the adapter.
     */
    private List<RedEnvelopeBean> listBean = new ArrayList<>();
    private MyRedEnvelopeExpiredAdapter mAdapter;
    /**
     * 1-based page to ask for next; the listener and the handler both change it.
     */
    private int page = 1;
    /**
     * Rows asked for per page.
     */
    private int epage = 10;
    /**
     * Number of pages from the last successful response, 0 before any response.
     */
    private int total_page;
    /**
     * Made lazily in the first request's onStart and reused by every request after it.
     */
    private ProgressDialogBar mProgressBar;
    

    public RedEnvelopeExpiredFragment() {
    }

    /**
     * Passed as rpstatus in every request this fragment makes.
     */
    private int RESTATUS = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_red_envelope_expired, null);
        // A view created again starts over from page 1, without the rows of the view before.
        page = 1;
        listBean.clear();
        // mListView and mAdapter must exist before the request starts, since its callbacks use
        // both.
        intiView(rootView);
        getListDataFromServer();
        return rootView;
    }

    private void intiView(ViewGroup container) {
        mListView = (PullToRefreshListView) container.findViewById(R.id.fragment_red_envelope_been_listView);
        // Both pull directions are enabled: down for reloading page 1, up for the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(MyOnRefreshListener());
        mAdapter = new MyRedEnvelopeExpiredAdapter(getActivity(), listBean);
        mListView.setOnItemClickListener(MyOnItemClickListener());
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @NonNull
    private AdapterView.OnItemClickListener MyOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            // A tapped row gets no action here.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        };
    }

    @NonNull
    private PullToRefreshBase.OnRefreshListener2<ListView> MyOnRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The reload is posted to run 300 ms later. page goes back to 1, so the response
                // replaces the rows instead of appending them.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getListDataFromServer();
                    }
                }, 300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with total_page 2 and page 1, page becomes 2 and is loaded.
                        // From page 2 it becomes 3, which exceeds total_page, so no request is
                        // sent and the refresh is closed here, because onFinish will not be
                        // called.
                        page++;
                        if (page <= total_page) {
                            getListDataFromServer();
                        } else {
                            ToastUtil.show("已经是最后一页");
                            mListView.onRefreshComplete();
                        }
                    }
                }, 300);
            }
        };
    }

    private void getListDataFromServer() {
        // Keys come out of a TreeMap sorted, not in the order they are put in.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("module", "redpaper");
        map.put("q", "get_redpaper_bystatus");
        map.put("method", "get");
        map.put("user_id", UserConfig.getInstance().getUserId(getActivity()));
        map.put("rpstatus",String.valueOf(RESTATUS));
        map.put("page", String.valueOf(page));
        map.put("epage", String.valueOf(epage));
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String responseBody) {
                // The body of the failed response is shown as the toast.
                ToastUtil.show(responseBody);
                page--; // the failed page is asked for again on the next pull-up
                super.onFailure(error, responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                try {


                    JSONObject storeJson = new JSONObject(content);
                    // A response whose result is missing or is not success leaves listBean
                    // untouched.
                    if (storeJson.optString("result").equals("success")) {
                        // optInt yields 0 if total_page is absent, which leads into the no-data
                        // branch below.
                        total_page = storeJson.optInt("total_page");
                        // With no data, the rows already shown are cleared, and the method
                        // returns before super.onSuccess.
                        if (total_page == 0) {
                            ToastUtil.show(R.string.activity_investment_no_data);
                            listBean.clear();
                            mAdapter.notifyDataSetChanged();
                            return;
                        }

                        // Only page 1 drops the rows already shown. Any later page is added after
                        // them, so page 2 with epage 10 fills rows 11 to 20 if the page is full.
                        if (page == 1) {
                            listBean.clear();
                        }
                        JSONArray lists = storeJson.optJSONArray("list");
                        for (int i = 0; i < lists.length(); i++) {
                            RedEnvelopeBean info = new RedEnvelopeBean();
                            // Fields the entry lacks come through as an empty string, or as 0 for
                            // redpaper_status.
                            JSONObject listObject = (JSONObject) lists.get(i);
                            info.setId(listObject.optString("id"));
                            info.setPaper_account(listObject.optString("paper_account"));
                            info.setName(listObject.optString("name"));
                            info.setEffect_time(listObject.optString("effect_time"));
                            info.setTypename(listObject.optString("typename"));
                            info.setRedpaper_status(listObject.optInt("redpaper_status"));
                            info.setTender_id(listObject.optString("tender_id"));

                            listBean.add(info);
                        }
                        mAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    // Malformed JSON only gets a stack trace; super.onSuccess below is still
                    // called.
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onStart(String url) {
                if (mProgressBar == null) {
                    // The dialog is tied to whatever activity hosts the fragment when the first
                    // request begins.
                    mProgressBar = ProgressDialogBar.createDialog(getActivity());
                }
                mProgressBar.show();
                super.onStart(url);
            }

            @Override
            public void onFinish(String url) {
                // Expects the dialog made in onStart. Also stops the refresh animation, whichever
                // pull started it.
                mProgressBar.dismiss();
                mListView.onRefreshComplete();
                super.onFinish(url);
            }
        });
    }
}
