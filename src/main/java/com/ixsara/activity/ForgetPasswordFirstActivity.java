/*
 * First step of password recovery: the user enters a phone number, asks the server to send an SMS
 * code, then types the code and moves on to the second step. onCreate registers this activity with
 * MyApplication so that ForgetPasswordSecondActivity can finish it after a successful reset. The
 * code button issues a send_code GET and, when the server reports success, starts a
 * CountDownButton on that button. The next button only checks the input locally and passes the
 * phone number and code to the second screen as intent extras, so verification is left to the
 * server.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.config.CreateCode;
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
 * 功能:忘记密码第一步
 */
public class ForgetPasswordFirstActivity extends BaseActivity implements View.OnClickListener {
    private EditText code;  //验证码
    private EditText phone;  //手机号
    private Button code_button;  //获取验证码按钮

    private View title_bar;
    /**
     * One Intent lives as long as the activity; each press of next overwrites the same "phone" and
     * "verificationCode" extras before starting the second step again.
     */
    private Intent intent = new Intent();

    private ProgressDialogBar mProgressBar;  //用于显示现在加载的状况

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second step later fetches this instance from MyApplication and finishes it, so
        // registration happens as soon as the activity is created.
        MyApplication.getInstance().setForgetPasswordFirstActivity(this);
        setContentView(R.layout.activity_forget_password_first);
        intiView();
    }

    private void intiView() {
        title_bar = findViewById(R.id.activity_title_bar);
        ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
        TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
        title_name.setText(R.string.activity_forget_password);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        phone = (EditText) findViewById(R.id.forget_password_first_phone);
        code = (EditText) findViewById(R.id.forget_password_first_code);
        code_button = (Button) findViewById(R.id.forget_password_first_code_button);
        code_button.setOnClickListener(this);
        View next = findViewById(R.id.forget_password_first_next);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.forget_password_first_code_button://获取验证码
                getverificationCode();
                break;
            case R.id.forget_password_first_next:  //下一步跳转
                skipVerification();
                break;
        }
    }

    /**
     * 功能:判断手机验证码是否正确
     */
    private void skipVerification() {
        // The phone must be exactly 11 characters after trimming, e.g. "13800000000" passes while
        // a 10-digit entry shows the phone tip; the code only has to be non-empty.
        if (phone.getText().toString().trim().length() != 11) {
            ToastUtil.show(R.string.activity_forget_password_phone_tip1);
        } else if (code.getText().toString().trim().length() == 0) {
            ToastUtil.show(R.string.activity_register_verificationCode_tip1);
        } else {
            intent.setClass(this, ForgetPasswordSecondActivity.class);
            intent.putExtra("phone", phone.getText().toString().trim());  //传递手机号码
            intent.putExtra("verificationCode", code.getText().toString().trim());  //传递输入的验证码，由服务器核对
            startActivity(intent);
        }
    }

    /**
     * 功能:获取验证码
     */
    private void getverificationCode() {
        // Length is read from the untrimmed text, so surrounding spaces count towards the 11
        // characters, while the value put into the map is trimmed.
        if (phone.getText().length() != 11) {
            ToastUtil.show(R.string.activity_forget_password_phone_tip1);
            return;
        } else {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("module", "phone");
            map.put("q", "send_code");
            map.put("type", "smscode");
            map.put("method", "post");
            map.put("phone", phone.getText().toString().trim()); //账号
            // The request carries user id "0" together with the trimmed phone number.
            map.put("user_id", "0"); //用户的id

            // 创建地址
            String url = CreateCode.getUrl(map);
            HttpUtil.get(url, new HCKHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject storeJson = new JSONObject(response);
                        // Any result text containing "success" starts the countdown. getString
                        // throws when result or error_remark is missing, and that case lands in
                        // the catch, which only logs.
                        if (storeJson.getString("result").contains("success")) {
                            // A new CountDownButton is made for each successful send; init binds
                            // it to code_button and has to run before start.
                            CountDownButton downButton = new CountDownButton();
                            downButton.init(ForgetPasswordFirstActivity.this, code_button);
                            downButton.start();
                        } else {
                            ToastUtil.show(storeJson.getString("error_remark"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    ToastUtil.show(content);
                    super.onFailure(error, content);
                }

                @Override
                public void onFailure(Throwable error, String responseBody, String content) {

                    super.onFailure(error, responseBody, content);
                }

                @Override
                public void onStart(String url) {
                    if (mProgressBar == null)
                        mProgressBar = ProgressDialogBar.createDialog(ForgetPasswordFirstActivity.this);
                    mProgressBar.show();
                    super.onStart(url);
                }

                @Override
                public void onFinish(String url) {
                    // Dismisses the dialog that this handler's onStart created or reused.
                    mProgressBar.dismiss();
                    super.onFinish(url);
                }
            });
        }
    }
}
