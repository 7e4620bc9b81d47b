/*
 * Lists the user's bank cards from the trust module and lets the user open HuifuBindCardActivity
 * to add one. onCreate registers this activity with MyApplication, wires the adapter to the shared
 * listBean, and then requests the list. Pull-to-refresh and the public refreshBankCard both rerun
 * the same request. The response handler rebuilds listBean from the list array and notifies the
 * adapter. It clears the list when the server reports zero pages.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsara.adapter.BankCardInfomationAdapter;
import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.BankCardInfomationInfo;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshScrollView;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;
import com.ixsara.view.ScrollableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户银行
 */
public class BankCardInfomationActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {
    private PullToRefreshScrollView pullToRefreshScrollView;
    private ScrollableListView mListView;
    private ProgressDialogBar mProgressBar;//网络加载框
    private BankCardInfomationAdapter adapter;
    /**
     * Nothing here changes page, so every request asks for page 1 and the list is cleared before
     * it is refilled.
     */
    private int page = 1;
    /**
     * Page size sent as epage; with page fixed at 1, at most this many cards are asked for.
     */
    private int epage = 10;
    /**
     * Taken from the last response; only its zero case is acted on.
     */
    private int total_page;
    /**
     * The adapter holds this same list, so it is mutated in place and followed by
     * notifyDataSetChanged rather than being replaced.
     */
    private List<BankCardInfomationInfo> listBean =new ArrayList<BankCardInfomationInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this instance in the application object, where a holder of that reference can
        // call refreshBankCard to reload the list.
        MyApplication.getInstance().setBankCardInfomationActivity(this);
        setContentView(R.layout.activity_bank_card_infomation);
        // Must run before getBankCard, because the response callbacks use adapter and
        // pullToRefreshScrollView.
        intiView();
        getBankCard();
    }

    private void getBankCard() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("module", "trust");
        map.put("q", "get_users_bank_list");
        map.put("method", "get");
        map.put("user_id", UserConfig.getInstance().getUserId(this));
        map.put("page", String.valueOf(page));
        map.put("epage", String.valueOf(epage));
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String responseBody) {
                ToastUtil.show(responseBody);
                super.onFailure(error, responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                try {
                    JSONObject storeJson = new JSONObject(content);
                    if (storeJson.optString("result").equals("success")) {
                        total_page = storeJson.optInt("total_page");
                        // Zero pages: empty the list, show a no-data toast, and return early. That
                        // return also skips the trailing onSuccess call below.
                        if (total_page == 0) {
                            ToastUtil.show(R.string.activity_investment_no_data);
                            listBean.clear();
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // On page 1 the old cards are dropped first, so a refresh replaces the
                        // list instead of appending duplicates.
                        if (page == 1) {
                            listBean.clear();
                        }
                        JSONArray lists = storeJson.optJSONArray("list");
                        for (int i = 0; i < lists.length(); i++) {
                            BankCardInfomationInfo info = new BankCardInfomationInfo();
                            JSONObject listObject = (JSONObject) lists.get(i);
                            // optInt and optString fall back to 0 and an empty string for missing
                            // fields, so a partial entry still produces a card.
                            info.setIs_default(listObject.optInt("is_default"));
                            info.setId(listObject.optInt("id"));
                            info.setBank_name(listObject.optString("bank_name"));
                            info.setRealname(listObject.optString("realname"));
                            info.setAccount(listObject.optString("account"));
                            info.setBank_full_url(listObject.optString("bank_full_url"));
                            info.setExpressFlag(listObject.optString("ExpressFlag"));
                            info.setCard_id(listObject.optString("card_id"));
                            listBean.add(info);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Calls the handler's two-argument onSuccess overload rather than super. It is
                // reached on success, on failure results and after a parse error, but not after
                // the zero-page return.
                onSuccess(statusCode, content);
            }

            @Override
            public void onStart(String url) {
                if (mProgressBar == null) {
                    mProgressBar = ProgressDialogBar.createDialog(BankCardInfomationActivity.this);
                }
                mProgressBar.show();
                super.onStart(url);
            }

            @Override
            public void onFinish(String url) {
                // No null check here: this relies on onStart having created mProgressBar before
                // the request finishes.
                pullToRefreshScrollView.onRefreshComplete();
                mProgressBar.dismiss();
                super.onFinish(url);
            }
        });
    }


    private void intiView() {
        initActionBar();
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_bank_card_information_ScrollView);
        pullToRefreshScrollView.setOnRefreshListener(this);
        mListView = (ScrollableListView) findViewById(R.id.activity_bank_card_information_listview);
        adapter = new BankCardInfomationAdapter(this,listBean);
        mListView.setAdapter(adapter);

    }

    private void initActionBar() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        TextView mTitle_name = (TextView) findViewById(R.id.title_name);
        mTitle_name.setText(getString(R.string.activity_security_settings_bank_card));
        findViewById(R.id.bank_card_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.bank_card_add:
                Intent intent=new Intent(this,HuifuBindCardActivity.class);
                // Forwards the SecurityStatus extra this activity was started with; it is null if
                // the starter supplied none.
                intent.putExtra("SecurityStatus", getIntent().getStringExtra("SecurityStatus"));
                startActivity(intent);
                break;
            default:
                break;

        }
    }
    /**
     * Public reload entry that reruns the same page-1 request as a pull-to-refresh.
     */
    public void refreshBankCard() {
        getBankCard();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        getBankCard();
    }
}
