/*
 * Lets the user move their account to a new phone number in two server calls: a send-code request
 * for the number typed as new, then a submit that carries the old number, the new number and the
 * received code. onClick routes the two buttons, and each path checks the inputs before its
 * request. Both requests go through HttpUtil.get, with a URL that CreateCode.getUrl builds from a
 * TreeMap of parameters. The two response handlers share one lazily created progress dialog. A
 * successful submit asks the security settings screen, reached through MyApplication, to refresh,
 * and then closes this screen.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.CountDownButton;
import com.ixsara.view.ProgressDialogBar;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定新手机验证码
 */
public class MobilePhoneBindingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created by the first request's onStart and reused by every later request; onFinish in both
     * handlers dismisses it, so it must exist by then.
     */
    private ProgressDialogBar mProgressBar;
    private EditText mOld_phone;
    private EditText mNew_phone;
    private EditText mVerification_code;
    /**
     * Kept as a field so a successful send-code response can hand it to CountDownButton.
     */
    private Button mSendVerification_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_phone_binding);
        initView();
    }


    /**
     * Both action buttons and the back arrow share this activity as their click listener, so
     * onClick tells them apart by view id.
     */
    private void initView() {
        initActionBar();
        mOld_phone = (EditText) findViewById(R.id.activity_mobile_phone_binding_old_phone_et);
        mNew_phone = (EditText) findViewById(R.id.activity_mobile_phone_binding_new_phone_et);
        mVerification_code = (EditText) findViewById(R.id.activity_mobile_phone_binding_verification_code_et);
        mSendVerification_code = (Button) findViewById(R.id.activity_mobile_phone_binding_get_verification_code_btn);
        mSendVerification_code.setOnClickListener(this);
        findViewById(R.id.activity_mobile_phone_binding_check_submit_btn).setOnClickListener(this);

    }

    private void initActionBar() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        TextView mTitle_name = (TextView) findViewById(R.id.title_name);
        mTitle_name.setText(getString(R.string.activity_mobile_phone_binding_title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.activity_mobile_phone_binding_check_submit_btn:// 提交
                updatePhone();//修改手机号码
                break;
            case R.id.activity_mobile_phone_binding_get_verification_code_btn:// 发送验证码
                // 手机号码不能为空
                if (TextUtils.isEmpty(mOld_phone.getText().toString())) {
                    ToastUtil.show(R.string.activity_mobile_phone_tip5);
                    return;
                }
                // The text is trimmed before counting, so a number typed with surrounding spaces
                // still counts as 11 characters.
                if ( mNew_phone.getText().toString().trim().length() != 11) {//手机号码不合法
                    ToastUtil.show(R.string.activity_mobile_phone_tip2);
                    return;
                }
                // Reached only after both checks pass; otherwise no code is requested.
                getverificationCode();
                break;
        }
    }

    /**
     * 修改手机号码
     */
    private void updatePhone() {
        // 手机号码不能为空
        if (TextUtils.isEmpty(mOld_phone.getText().toString())) {
            ToastUtil.show(R.string.activity_mobile_phone_tip5);
        } else if (mNew_phone.getText().length() != 11) {
            ToastUtil.show(R.string.activity_mobile_phone_tip2);
        } else if (mVerification_code.getText().length() != 6) {//VerificationCode
            ToastUtil.show(R.string.activity_mobile_phone_tip3);
        } else {//ok
            // TreeMap keeps the parameters sorted by key whatever order they are put in, and that
            // is the form CreateCode.getUrl receives.
            TreeMap<String, String> map = new TreeMap<>();
            map.put("module","phone");
            map.put("q","unbund_send");
            map.put("method","post");
            map.put("type", "add");
            map.put("oldphone",mOld_phone.getText().toString().trim());
            map.put("user_id", UserConfig.getInstance().getUserId(this));
            map.put("phone", mNew_phone.getText().toString().trim());
            map.put("code", mVerification_code.getText().toString().trim());
            HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    // The raw failure body is shown to the user as is.
                    ToastUtil.show(responseBody);
                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String content) {
                    JSONObject storeJson = null;
                    try {
                        storeJson = new JSONObject(content);
                        // optString yields an empty string for a missing key, so any result other
                        // than exactly "success" leaves the screen open with no message.
                        if (storeJson.optString("result").equals("success")) {
                            ToastUtil.show(R.string.activity_mobile_phone_tip4);
                            //刷新安全设置的数据
                            MyApplication.getInstance().getSecuritySettingsActivity().refreshSecurityData();
                            MobilePhoneBindingActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON is only logged; no message is shown.
                        e.printStackTrace();
                    }

                    super.onSuccess(content);
                }

                @Override
                public void onStart(String url) {
                    // Built once per activity on first use and shared with the send-code handler.
                    if (mProgressBar == null) {
                        mProgressBar = ProgressDialogBar.createDialog(MobilePhoneBindingActivity.this);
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

    /**
     * 获取验证码
     */
    private void getverificationCode() {
        //验证码由服务器生成并发送
        TreeMap<String, String> map = new TreeMap<>();
        map.put("module","phone");
        map.put("q", "approve_code");
        map.put("type", "update");
        map.put("method", "post");
        map.put("phone", mNew_phone.getText().toString().trim());
        map.put("user_id", UserConfig.getInstance().getUserId(this));
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtil.show(content);
                super.onFailure(error, content);
            }

            @Override
            public void onFailure(Throwable error, String responseBody, String content) {
                // Adds nothing to the base behaviour; only the two-argument failure shows a toast.
                super.onFailure(error, responseBody, content);
            }

            @Override
            public void onFinish(String url) {
                // Relies on onStart having created the dialog.
                mProgressBar.dismiss();
                super.onFinish(url);
            }

            @Override
            public void onStart(String url) {
                if (mProgressBar == null) {
                    mProgressBar = ProgressDialogBar.createDialog(MobilePhoneBindingActivity.this);
                }
                mProgressBar.show();
                super.onStart(url);
            }

            @Override
            public void onSuccess(String content) {
                JSONObject storeJson = null;
                try {
                    storeJson = new JSONObject(content);

                    // Uses contains, not equals, so any result text that includes "success" starts
                    // the countdown.
                    if (storeJson.getString("result").contains("success")) {
                        // A new CountDownButton is built for each successful request and bound to
                        // the send button.
                        CountDownButton downButton = new CountDownButton();
                        downButton.init(MobilePhoneBindingActivity.this, mSendVerification_code);
                        downButton.start();
                    } else {
                        // getString throws if error_remark is missing; that lands in the catch
                        // below, which shows nothing.
                        ToastUtil.show(storeJson.getString("error_remark"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(content);
            }
        });
    }
}
