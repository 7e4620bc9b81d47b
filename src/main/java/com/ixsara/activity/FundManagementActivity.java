/*
 * Shows the current user's account summary: total, account balance, available, frozen, principal
 * waiting to be collected, interest received and interest waiting to be collected. onCreate
 * prepares the number format, binds the views and loads data at once, and pulling the scroll view
 * down loads again after a short delay. Each load sends a GET built from a sorted parameter map
 * with the user id. The handler writes the seven JSON amounts into their TextViews on a "success"
 * result and toasts error_remark otherwise. onFinish ends the pull-to-refresh state and hides the
 * progress dialog.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshScrollView;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

import java.text.DecimalFormat;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FundManagementActivity extends BaseActivity implements View.OnClickListener {
    private ProgressDialogBar mProgressBar;  //用于显示现在加载的状况
    private PullToRefreshScrollView mScrollView;
    /**
     * Created in onCreate before the first request is sent, because the success callback formats
     * every amount with it.
     */
    private DecimalFormat df;

    private TextView
            mTotals_amount /*总金额*/, mAccount_balance /*账户余额*/, mAvailable_balance /*可用余额*/,
            mFrozen_balance /*冻结金额*/, mPrincipal /*待收本金*/, mInterest_received /*已收利息*/,
            mCollect_interest /*待收利息*/;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pattern forces at least one integer digit and exactly two decimals, with no
        // grouping: 1234.5 becomes "1234.50" and 0.3 becomes "0.30".
        df = new DecimalFormat("######0.00");   //format 输出
        setContentView(R.layout.activity_fund_management);
        intiView();
        getDataFromServer();
    }

    private void intiView() {
        initActionBar();
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_fund_management_scrollView);
        mScrollView.setOnRefreshListener(MyOnRefreshListener());
        mTotals_amount = (TextView) findViewById(R.id.activity_fund_management_total_tv);
        mAccount_balance = (TextView) findViewById(R.id.activity_fund_management_account_balance_tv);
        mAvailable_balance = (TextView) findViewById(R.id.activity_fund_management_available_balance_tv);
        mFrozen_balance = (TextView) findViewById(R.id.activity_fund_management_frozen_balance_tv);
        mPrincipal = (TextView) findViewById(R.id.activity_fund_management_principal_tv);
        mInterest_received = (TextView) findViewById(R.id.activity_fund_management_interest_received_tv);
        mCollect_interest = (TextView) findViewById(R.id.activity_fund_management_collect_interest_tv);
    }


    private void initActionBar() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        TextView mTitle_name = (TextView) findViewById(R.id.title_name);
        mTitle_name.setText(getString(R.string.activity_fund_management_title));
    }

    /**
     * Only pull-down is handled; pull-up does nothing.
     */
    private PullToRefreshBase.OnRefreshListener2<ScrollView> MyOnRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The reload is posted to run 300 ms later on the scroll view, rather than being
                // run inside the refresh callback.
                mScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This is the same method used for the first load, so both paths share one
                        // handler and one dialog field.
                        getDataFromServer();
                    }
                }, 300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        };
    }

    /**
     * 从服务器端获取数据
     */
    public void getDataFromServer() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("module", "account");
        map.put("q", "mobile_get_account_result");
        map.put("method", "get");
        map.put("user_id", UserConfig.getInstance().getUserId(this));         //用户id

        // 创建地址
        String url = CreateCode.getUrl(map);

        HttpUtil.get(url, new HCKHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    JSONObject jsonObjSplit = new JSONObject(response);
                    if (jsonObjSplit.optString("result").equals("success")) {
                        // optDouble returns NaN for a missing or non-numeric field, and the
                        // formatter prints its NaN symbol rather than failing; only the total is
                        // shown without the "元" suffix.
                        mTotals_amount.setText(df.format(jsonObjSplit.optDouble("_total")));//总金额
                        mAccount_balance.setText(df.format(jsonObjSplit.optDouble("_total_balance")) + "元");//账户余额
                        mAvailable_balance.setText(df.format(jsonObjSplit.optDouble("_balance")) + "元");//可用余额
                        mFrozen_balance.setText(df.format(jsonObjSplit.optDouble("_frost")) + "元");//冻结余额
                        mPrincipal.setText(df.format(jsonObjSplit.optDouble("tender_wait_capital")) + "元");//待收本金
                        mInterest_received.setText(df.format(jsonObjSplit.optDouble("recover_yes_interest")) + "元");//已收利息
                        mCollect_interest.setText(df.format(jsonObjSplit.optDouble("tender_wait_interest")) + "元");//待收利息
                    } else {
                        ToastUtil.show(jsonObjSplit.optString("error_remark"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtil.show(content);
                super.onFailure(error, content);
            }

            @Override
            public void onStart(String url) {
                // The dialog is created on the first load and reused by each refresh.
                if (mProgressBar == null)
                    mProgressBar = ProgressDialogBar.createDialog(FundManagementActivity.this);
                mProgressBar.show();
            }

            @Override
            public void onFinish(String url) {
                // onRefreshComplete resets the pull-to-refresh header whether the load came from
                // onCreate or from a pull; the dialog is hidden in the same place.
                if (mScrollView != null)
                    mScrollView.onRefreshComplete();
                if (mProgressBar != null)
                    mProgressBar.dismiss();
                super.onFinish(url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
        }
    }
}
