/*
 * Shows the user's withdrawal account and balance, takes a withdrawal amount and hands that amount
 * to the next screen. onCreate builds the number format and the views, then calls getVipAccount.
 * The success callback of getVipAccount fills in the balance, the holder name, the bank logo and
 * the account tail from the JSON reply. While the user types, the TextWatcher in initView rewrites
 * the field so it stays a plain non-negative number with at most two decimals, using
 * isPositiveInteger and isPositiveDecimal. The next button leads through onClick to getCash, which
 * puts the trimmed amount into an Intent extra named "mAccount".
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.StringUtils;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 提现界面
 */
public class CashActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle_name, mAccount_balance, mAccount_information, mAccount_number;
    private EditText mAccount;
    private ImageView mAccount_logo, img_back;
    private Button activity_cash_btn_next;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DecimalFormat df;// 数字转换格式
    /**
     * The first request's onStart creates this dialog, and later requests reuse it; onFinish only
     * dismisses it, so one dialog object serves the whole activity.
     */
    private ProgressDialogBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setCashActivity(this);
        setContentView(R.layout.activity_cash);
        // Always shows two decimals and at least one integer digit: 1234.5 becomes "1234.50" and
        // 0.3 becomes "0.30". It must be set before getVipAccount, whose callback formats the
        // balance with it.
        df = new DecimalFormat("######0.00");
        // initView must run before the request, because the success callback writes into the views
        // that initView looks up.
        initView();
        getVipAccount();
    }

    /**
     * 获取用户银行账户信息
     */
    private void getVipAccount() {
        // The request parameters go into a TreeMap, which keeps the keys sorted by name before
        // they are passed to CreateCode.getUrl.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("module", "account");
        map.put("q", "get_users_bank_one");
        map.put("method", "get");
        map.put("user_id", UserConfig.getInstance().getUserId(this));
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                // The failure text is shown as is, and the views keep their layout defaults.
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
                    mProgressBar = ProgressDialogBar.createDialog(CashActivity.this);
                mProgressBar.show();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObjSplit = new JSONObject(content);
                    // Any result other than "success" leaves the views unchanged and shows the
                    // server's error_remark; a body that is not JSON is only logged.
                    if (jsonObjSplit.optString("result").equals("success")) {
                        mAccount_balance.setText(df.format(jsonObjSplit.optDouble("balance")) + "元");
                        mAccount_information.setText(jsonObjSplit.optString("realname"));
                        imageLoader.displayImage(jsonObjSplit.optString("bank_full_url"), mAccount_logo);
                        // Only the account tail that the server sends in _account is shown, after
                        // the label.
                        mAccount_number.setText("尾号：" + jsonObjSplit.optString("_account"));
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

    private void initView() {
        initActionBar();
        mAccount_balance = (TextView) findViewById(R.id.activity_cash_account_balance_tv);
        mAccount_information = (TextView) findViewById(R.id.activity_cash_account_information_tv);
        mAccount_logo = (ImageView) findViewById(R.id.activity_cash_account_logo);
        mAccount_number = (TextView) findViewById(R.id.activity_cash_account_number);
        activity_cash_btn_next = (Button) findViewById(R.id.activity_cash_btn_next);
        activity_cash_btn_next.setOnClickListener(this);
        mAccount = (EditText) findViewById(R.id.activity_cash_account_et);
        mAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each setText below fires this watcher again, so one edit can take several
                // passes. For example, a pasted "1ab" loses one character per pass until "1"
                // remains. Empty text is skipped entirely.
                if (!StringUtils.isEmpty(mAccount.getText().toString())) {
                    // A leading zero followed by anything but a point is cut back to the zero:
                    // "05" becomes "0" with the cursor after it, while "0.5" passes.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                        mAccount.setText(s.subSequence(0, 1));
                        mAccount.setSelection(1);
                    } else if (!isPositiveInteger(s.toString()) && !isPositiveDecimal(s.toString())) {
                        // Drops the last character, which is not necessarily the one just typed:
                        // "." alone matches neither pattern and becomes empty, and "12a" becomes
                        // "12".
                        mAccount.setText(s.toString().substring(0, s.length() - 1));
                    } else {
                        if (s.toString().contains(".")) {
                            // Counts the digits after the point. For "12.345" that is 6 - 1 - 2 =
                            // 3, which is more than 2, so the text is cut to indexOf + 3 = 5
                            // characters, giving "12.34".
                            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                                CharSequence temp = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                                mAccount.setText(temp);
                                mAccount.setSelection(temp.length());
                            }
                        }
                        // The button state is recomputed only on this branch, after the text has
                        // passed the checks above.
                        activity_cash_btn_next.setEnabled(isCanPost());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private boolean isCanPost() {
        return !StringUtils.isEmpty(mAccount.getText().toString().trim());
    }

    /**
     * 正整数
     */
    public static boolean isPositiveInteger(String orginal) {
        // Allows an optional plus sign, then a non-zero digit and any further digits: "12" and
        // "+7" match, while "0" and "012" do not.
        return isMatch("^\\+{0,1}[1-9]\\d*", orginal);
    }

    /**
     * 正浮点数
     */
    public static boolean isPositiveDecimal(String orginal) {
        // Three alternatives are joined by |, and isMatch requires the whole string to fit one of
        // them. The first is "0." followed only by non-zero digits ("0.", "0.5"). The second is a
        // non-zero integer part with a point and any decimals ("12.", "12.3"). The third is digits
        // with an optional point and at least one decimal ("0", "0.05"). Neither "." nor "1.2.3"
        // matches any of them.
        return isMatch(
                "^\\+{0,1}[0]\\" + "." + "[1-9]*|\\+{0,1}[1-9]\\d*\\" + "."
                        + "\\d*|^[0-9]+([.]{1}[0-9]+){0,1}$", orginal);
    }

    /**
     * 功能：判断字符串是否完整匹配正则表达式
     */
    private static boolean isMatch(String regex, String orginal) {
        // Null, empty and whitespace-only input are rejected before any compiling; the pattern is
        // compiled anew on each call.
        if (orginal == null || orginal.trim().equals("")) {
            return false;
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher isNum = pattern.matcher(orginal);
        // matches() requires the whole string to fit, so a partial match such as "12" inside "12a"
        // counts as false.
        return isNum.matches();
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        mTitle_name = (TextView) findViewById(R.id.title_name);
        mTitle_name.setText(getString(R.string.activity_cash_title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.activity_cash_btn_next:
                getCash();
                break;
            default:
                break;
        }
    }

    /**
     * 提现
     */
    private void getCash() {
        // The watcher skips empty text, so the button can stay enabled after the field is emptied;
        // emptiness is therefore checked again here.
        if (TextUtils.isEmpty(mAccount.getText().toString().trim())) {
            ToastUtil.show("提现金额不能为空");
        } else {
            Intent intent = new Intent();
            intent.setClass(this, HuiFuCashActivity.class);
            // The amount travels as trimmed text, such as "12.34", not as a number, so the
            // receiving screen has to parse it.
            intent.putExtra("mAccount", mAccount.getText().toString().trim());
            startActivity(intent);
        }
    }
}
