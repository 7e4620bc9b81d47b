/*
 * Shows one investment row received from MyInvestmentActivity: the project name, the purchase and
 * expiry dates, the invested amount, the principal, and the total and received interest. Dates go
 * through DateUtils.stampToNowDay. Money fields go through a two-decimal DecimalFormat with a 元
 * suffix. An empty repay time shows a fixed label instead of a date.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.bean.MyListInvestmentInfo;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.DateUtils;
import com.ixsara.utils.StringUtils;

import java.text.DecimalFormat;

/**
 * 我的投资 ：item  ：重点：投资项目的项目名
 */
public class MyInvestmentDetailsActivity extends BaseActivity implements View.OnClickListener {
    private MyListInvestmentInfo info;
    private TextView mProject_name;
    private TextView mPurcase_date;
    private TextView mExpiration_date;
    private TextView mInvestment_amount;
    private TextView mPrincipal;
    private TextView mTotals_income;
    private TextView mReceived_income;
    private DecimalFormat df;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pattern always prints two decimals and at least one integer digit; for example,
        // "1234.5" gives "1234.50" and "0.456" gives "0.46".
        df = new DecimalFormat("######0.00");
        setContentView(R.layout.activity_my_investment_details);
        // Expects the row under the key MyInvestmentActivity uses; every later read of info needs
        // it to be present.
        info = getIntent().getParcelableExtra("myListInvestmentInfo");
        initView();
    }

    private void initView() {
        initActionBar();
        mProject_name = (TextView) findViewById(R.id.activity_my_investment_details_project_name_tv);
        mPurcase_date = (TextView) findViewById(R.id.activity_my_investment_details_purchase_date_tv);
        mExpiration_date = (TextView) findViewById(R.id.activity_my_investment_details_expiration_date_tv);
        mInvestment_amount = (TextView) findViewById(R.id.activity_my_investment_details_investment_amount_tv);
        mPrincipal = (TextView) findViewById(R.id.activity_my_investment_details_principal_tv);
        mTotals_income = (TextView) findViewById(R.id.activity_my_investment_totals_income_tv);
        mReceived_income = (TextView) findViewById(R.id.activity_my_investment_details_received_income_tv);
        mProject_name.setText(info.getBorrow_name());
        mPurcase_date.setText(DateUtils.stampToNowDay(info.getAddtime()));
        // An empty repay_last_time shows the activity_my_investment_full text instead of a date.
        if (StringUtils.isEmpty(info.getRepay_last_time())) {//如果没有数据
            mExpiration_date.setText(R.string.activity_my_investment_full);
        } else {//有数据的话，显示
            mExpiration_date.setText(DateUtils.stampToNowDay(info.getRepay_last_time()));
        }
        // A figure the server left out or empty stays blank.
        mInvestment_amount.setText(StringUtils.isEmpty(info.getAccount_tender()) ? "" : df.format(Double.valueOf(info.getAccount_tender())) + "元");
        // Each non-empty amount must parse as a double; Double.valueOf also accepts forms such as
        // "1e3", which prints as "1000.00".
        mPrincipal.setText(StringUtils.isEmpty(info.getTender_wait_capital()) ? "" : df.format(Double.valueOf(info.getTender_wait_capital())) + "元");
        mTotals_income.setText(StringUtils.isEmpty(info.getRecover_account_all_interest()) ? "" : df.format(Double.valueOf(info.getRecover_account_all_interest()))+"元");
        mReceived_income.setText(StringUtils.isEmpty(info.getRecover_account_all_interest_yes()) ? "" : df.format(Double.valueOf(info.getRecover_account_all_interest_yes()))+"元");
    }

    private void initActionBar() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        TextView mTitle_name = (TextView) findViewById(R.id.title_name);
        mTitle_name.setText(getString(R.string.activity_my_investment_details_title));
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
