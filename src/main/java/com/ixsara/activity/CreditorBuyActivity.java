/*
 * Lets the user buy a debt claim offered for transfer, described by the CreditorInfo passed in the
 * Intent under "creditorInfo". The screen shows the total and the transfer amount from that
 * object, and on every resume it fetches the user's balance into a third text view. buyCreditor
 * reads the balance and the transfer amount back from those text views and compares them. It then
 * requests change_buy and opens the payment screen with the URL from the reply. The recharge
 * button asks the server for trust_status and opens either a registration screen or TopUpActivity.
 * All three requests share one lazily created progress dialog.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.CreditorInfo;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditorBuyActivity extends BaseActivity implements View.OnClickListener {
    private View title_bar;
    /**
     * Must be present in the starting Intent, because intiView dereferences it at once.
     */
    private CreditorInfo creditorInfo;
    private TextView buy_creditor_total_amount, buy_creditor_activity_Transfer_amount, buy_creditor_available_balance;// 项目总额、转让金额、账户余额
    private Double total_amount;
    private DecimalFormat df;// 数字转换格式
    /**
     * Set from each safe_set reply and read only inside that reply's callback.
     */
    private String trust_status;
    /**
     * Created by whichever request starts first, then reused by all three requests.
     */
    private ProgressDialogBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_creditor);
        MyApplication.getInstance().setCreditorBuyActivity(this);
        // The point is fixed whatever the locale, as buyCreditor reads the texts back with Double.valueOf.
        df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        creditorInfo = getIntent().getParcelableExtra("creditorInfo");
        intiView();
    }

    private void intiView() {
        title_bar = findViewById(R.id.activity_title_bar);
        ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
        TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
        title_name.setText(R.string.buy_creditor_activity);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        buy_creditor_total_amount = (TextView) findViewById(R.id.buy_creditor_total_amount);
        // Both amounts are formatted with two decimals, so 1500 shows as "1500.00"; buyCreditor
        // later parses the transfer text back into a number.
        buy_creditor_total_amount.setText(df.format(creditorInfo.getRecover_account_wait()));
        buy_creditor_activity_Transfer_amount = (TextView) findViewById(R.id.buy_creditor_activity_Transfer_amount);
        buy_creditor_activity_Transfer_amount.setText(df.format(creditorInfo.getChange_account()));
        buy_creditor_available_balance = (TextView) findViewById(R.id.buy_creditor_available_balance);
        findViewById(R.id.buy_creditor_button).setOnClickListener(this);
        findViewById(R.id.buy_creditor_recharge).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // 获取用户信息，显示账户余额
        getVipInformation();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.buy_creditor_button:
                buyCreditor();
                break;
            case R.id.buy_creditor_recharge:
                verificationHuifu();
                break;
            default:
                break;
        }
    }

    /**
     * 汇付存管验证
     */
    private void verificationHuifu() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("module", "account");
        map.put("q", "safe_set");
        map.put("method", "get");
        map.put("user_id", UserConfig.getInstance().getUserId(this));

        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtil.show(content);
                super.onFailure(error, content);
            }

            @Override
            public void onFinish(String url) {
                if (mProgressBar != null)
                    mProgressBar.dismiss();
                super.onFinish(url);
            }

            @Override
            public void onStart(String url) {
                if (mProgressBar == null)
                    mProgressBar = ProgressDialogBar.createDialog(CreditorBuyActivity.this);
                mProgressBar.show();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObjSplit = new JSONObject(content);
                    if (jsonObjSplit.optString("result").equals("success")) {
                        trust_status = jsonObjSplit.optString("trust_status");
                        // Only the exact string "0" leads to registration; any other value,
                        // including a missing field, opens the top-up screen.
                        if ("0".equals(trust_status)) {
                            startActivity(new Intent(CreditorBuyActivity.this, RegisterHuihuActivity.class));
                        } else {
                            startActivity(new Intent(CreditorBuyActivity.this, TopUpActivity.class));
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


    private void getVipInformation() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("module", "users");
        map.put("q", "mobile_get_user_result");
        map.put("method", "get");
        map.put("user_id", UserConfig.getInstance().getUserId(this));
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
                        double balanceMoney = storeJson.optDouble("_balance");// 账户余额
                        // buyCreditor reads the balance back from this text rather than from a
                        // stored double.
                        buy_creditor_available_balance.setText(df.format(balanceMoney));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hands the body on to the overload without headers.
                onSuccess(statusCode, content);
            }

            @Override
            public void onStart(String url) {
                if (mProgressBar == null) {
                    mProgressBar = ProgressDialogBar.createDialog(CreditorBuyActivity.this);
                }
                mProgressBar.show();
                super.onStart(url);
            }

            @Override
            public void onFinish(String url) {
                // Dismissed without a null check, relying on onStart having run first and created
                // the dialog.
                mProgressBar.dismiss();
                super.onFinish(url);
            }
        });
    }

    /**
     * 购买债权
     */
    private void buyCreditor() {
        // Compares the parsed texts, not the CreditorInfo values. A balance of "100.00" against a
        // transfer of "150.00" shows creditor_fragment_buy_explian3. Equal amounts go ahead,
        // because the test is a strict less-than.
        if (Double.valueOf(buy_creditor_available_balance.getText().toString().trim()) < Double.valueOf(buy_creditor_activity_Transfer_amount.getText().toString().trim())) {
            ToastUtil.show(R.string.creditor_fragment_buy_explian3);
        } else {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("module", "trust");
            map.put("q", "change_buy");
            map.put("method", "post");
            map.put("buy_userid", UserConfig.getInstance().getUserId(this));// 当前用户id
            map.put("borrow_nid", creditorInfo.getBorrow_nid());// 项目id
            map.put("tender_id", creditorInfo.getTender_id());// 投资记录id
            // Sends the buyer, project and tender ids; the sorted map goes through
            // CreateCode.getUrl like the other requests.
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
                        // A result other than "success" shows nothing and opens no screen.
                        if (storeJson.optString("result").equals("success")) {
                            // The returned URL goes through CreateCode.decrypt2HF before it is
                            // handed to the payment screen. An answer without data.url goes to the
                            // catch below.
                            String url = CreateCode.decrypt2HF(storeJson.getJSONObject("data").getString("url"));
                            Intent intent = new Intent();
                            intent.setClass(CreditorBuyActivity.this, HuiFuCreditorPayActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);

                        }
                    } catch (JSONException e) {
                        // Logged and reported with the generic error string; no screen is opened.
                        e.printStackTrace();
                        ToastUtil.show(R.string.generic_error);
                    }
                    onSuccess(statusCode, content);
                }

                @Override
                public void onStart(String url) {
                    if (mProgressBar == null) {
                        mProgressBar = ProgressDialogBar.createDialog(CreditorBuyActivity.this);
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
    }
}
