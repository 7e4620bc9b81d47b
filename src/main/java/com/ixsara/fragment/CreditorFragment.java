/*
 * Shows creditor-right transfers from the server in a pull-to-refresh list, loading ten rows per
 * request and letting the user buy an open one. The list request, the two pull handlers and
 * refreshData share page, total_page and listBean, and the adapter reads listBean directly, so
 * each reply either replaces the rows (page 1) or appends to them. A tap on a row whose status is
 * "0" first needs a stored user id, then asks the server for the user's trust status. That reply
 * opens either the buy screen with the row or the registration screen.
 */
package com.ixsara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixsara.activity.CreditorBuyActivity;
import com.ixsara.activity.LoginActivity;
import com.ixsara.activity.RegisterHuihuActivity;
import com.ixsara.adapter.CreditorFragmentAdapter;
import com.ixsara.application.MyApplication;
import com.ixsara.bean.CreditorInfo;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.utils.StringUtils;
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
 * Serves as both the row-click listener and the two-way pull listener for its own list view.
 */
public class CreditorFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private View viewCreditor;
    private PullToRefreshListView fragment_listview;
    private CreditorFragmentAdapter adapter;
    /**
     * Shared with the adapter by reference, so changes here show only after notifyDataSetChanged.
     */
    private List<CreditorInfo> listBean = new ArrayList<>();
    private ProgressDialogBar mProgressBar;
    /**
     * One-based number of the page last requested; the pull handlers move it before each request
     * and a failed request moves it back.
     */
    private int page = 1;
    /**
     * Rows asked for per request, sent as the epage parameter.
     */
    private int epage = 10;
    /**
     * Change status of a row that can still be bought, compared against each row when its buy
     * request returns.
     */
    private String buttonStatus = "0";
    /**
     * Page count from the last successful list reply; it stays 0 until one arrives and bounds how
     * far pull-up may go.
     */
    private int total_page;
    /**
     * One Intent is reused for both the buy and the registration screens; setClass only changes
     * its target.
     */
    private Intent intent = new Intent();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this instance with the application object, so code holding it there can call
        // refreshData.
        MyApplication.getInstance().setCreditorFragment(this);
        viewCreditor = inflater.inflate(R.layout.activity_creditor_fragment, null);
        // A view created again starts over from page 1, without the rows of the view before.
        page = 1;
        listBean.clear();
        // The view must be set up first, because the list callbacks use adapter and
        // fragment_listview.
        intiView();
        intiCreditorData();
        return viewCreditor;
    }

    private void intiView() {
        fragment_listview = (PullToRefreshListView) viewCreditor.findViewById(R.id.investment_creditor_listview);
        adapter = new CreditorFragmentAdapter(getActivity(), listBean);
        fragment_listview.setAdapter(adapter);
        fragment_listview.setOnItemClickListener(this);
        fragment_listview.setOnRefreshListener(this);
        // BOTH enables pull-down, which reaches onPullDownToRefresh, and pull-up, which reaches
        // onPullUpToRefresh.
        fragment_listview.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The click position runs one ahead of the listBean index, so tapping position 3 reads
        // listBean[2].
        if ("0".equals(listBean.get(position - 1).getChange_status())) { //只有未处理的债权才能购买
            // An empty stored user id counts as logged out, so the login screen opens with request
            // code 1 instead of the status check.
            if (StringUtils.isEmpty(UserConfig.getInstance().getUserId(getActivity()))) {
                ToastUtil.show(R.string.login_tip);
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            } else {
                getVipInfromation(position);
            }
        }
    }

    /**
     * Asks the server for the user's trust status and picks the next screen from it; position is
     * the raw click position.
     */
    private void getVipInfromation(final int position) {
        // A TreeMap hands the parameters to CreateCode.getUrl in key order.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("module", "users");
        map.put("q", "mobile_get_user_result");
        map.put("method", "get");
        map.put("user_id", UserConfig.getInstance().getUserId(getActivity()));  //用户id
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtil.show(content);
                super.onFailure(error, content);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {

                try {
                    JSONObject storeJson = new JSONObject(content);
                    String result = storeJson.optString("result");
                    // Any other result, or a body that is not JSON, opens no screen.
                    if (result.equals("success")) {
                        // Only 1 allows buying; any other value, including a missing field that
                        // optInt reads as 0, leads to registration.
                        if (1 == storeJson.optInt("trust_status")) {    //进行
                            // Checks the status again when the reply arrives, since a refresh may
                            // have replaced the list since the tap, or shortened it past the
                            // tapped row. buttonStatus is "0".
                            if (position - 1 < listBean.size() && buttonStatus.equals(listBean.get(position - 1).getChange_status())) {
                                intent.setClass(getActivity(), CreditorBuyActivity.class);
                                // The cast requires CreditorInfo to implement Parcelable, or it
                                // throws ClassCastException here.
                                intent.putExtra("creditorInfo", (Parcelable) listBean.get(position - 1));
                                startActivity(intent);
                            } else {
                                ToastUtil.show(R.string.creditor_fragment_buy_explian);
                            }
                        } else {
                            intent.setClass(getActivity(), RegisterHuihuActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onStart(String url) {
                // One dialog is created lazily and shared by both requests; onFinish dismisses it.
                if (null == mProgressBar) {
                    mProgressBar = ProgressDialogBar.createDialog(getActivity());
                }
                mProgressBar.show();
                super.onStart(url);
            }

            @Override
            public void onFinish(String url) {
                mProgressBar.dismiss();
                super.onFinish(url);

            }
        });
    }

    /**
     * Requests page number page of the transfer list, with epage rows, and fills listBean from the
     * reply.
     */
    private void intiCreditorData() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("module", "borrow");
        map.put("q", "change_get_list");
        map.put("method", "get");
        map.put("status_nid", "now_yes");
        map.put("page", String.valueOf(page));
        map.put("epage", String.valueOf(epage));
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                // If page 1 fails, page drops to 0, so the next pull-up asks for page 1 again and
                // that reply replaces the rows.
                ToastUtil.show(content);
                page--; // the failed page is asked for again on the next pull-up
                super.onFailure(error, content);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {

                try {
                    JSONObject storeJson = new JSONObject(content);
                    String result = storeJson.optString("result");
                    if (result.equals("success")) {
                        // Stored on every successful reply, so a shrinking list also lowers the
                        // pull-up bound.
                        total_page = storeJson.optInt("total_page");
                        // With no pages, the toast shows and the rows already shown are cleared.
                        if (0 == total_page) {
                            ToastUtil.show(R.string.activity_investment_no_data);
                            listBean.clear();
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // Only page 1 replaces the rows; for example page 2 with epage 10 appends
                        // rows 11 to 20 after the first ten.
                        if (page == 1) {
                            listBean.clear();
                        }
                        JSONArray lists = storeJson.optJSONArray("list");
                        for (int i = 0; i < lists.length(); i++) {
                            CreditorInfo info = new CreditorInfo();
                            JSONObject listObject = (JSONObject) lists.get(i);
                            info.setBorrow_name(listObject.optString("borrow_name"));//项目名称
                            info.setChange_period(listObject.optInt("change_period"));//剩余期限
                            info.setRecover_account_capital_wait(listObject.optDouble("recover_account_capital_wait"));//可转让本金
                            info.setRecover_account_interest_wait(listObject.optDouble("recover_account_interest_wait"));//可转让利息
                            info.setBorrow_apr(listObject.optString("borrow_apr"));//年化收益率
                            info.setBorrow_period(listObject.optInt("borrow_period"));//总期数
                            info.setChange_account(listObject.optDouble("change_account"));//转让价格
                            info.setChange_username(listObject.optString("change_username"));//转让人
                            info.setChange_status(listObject.optString("change_status"));//购买状态
                            info.setBorrow_nid(listObject.optString("borrow_nid"));//tender.borrow_id=borrow_nid
                            info.setTender_id(listObject.optString("tender_id"));//投标id
                            info.setRecover_account_wait(listObject.optDouble("recover_account_wait"));
                            listBean.add(info);
                        }
                        // Notifies once after the whole page is added, so the list redraws one
                        // time per reply.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onStart(String url) {
                if (null == mProgressBar) {
                    mProgressBar = ProgressDialogBar.createDialog(getActivity());
                }
                mProgressBar.show();
                super.onStart(url);
            }

            @Override
            public void onFinish(String url) {
                mProgressBar.dismiss();
                // Ends the pull indicator, whichever direction started this request.
                fragment_listview.onRefreshComplete();
                super.onFinish(url);

            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reset before the request so the reply clears the old rows instead of appending.
        page = 1;
        intiCreditorData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page step runs after a 300 ms delay on the list's view.
        fragment_listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With total_page 3 and page 3, page becomes 4, which is past the bound, so no
                // request is made; page keeps rising on later pull-ups until a pull-down sets it
                // back to 1.
                page++;
                if (page <= total_page) {
                    intiCreditorData();
                } else {
                    ToastUtil.show(R.string.activity_investment_no_more_data);
                    // No request runs on this branch, so the indicator is ended here instead of in
                    // onFinish.
                    fragment_listview.onRefreshComplete();
                }
            }
        }, 300);
    }

    /**
     * Reloads from page 1 and replaces the rows, as a pull-down does, for callers outside the
     * list.
     */
    public void refreshData() {
        page = 1;
        intiCreditorData();
    }
}
