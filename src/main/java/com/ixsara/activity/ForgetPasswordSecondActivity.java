/*
 * Second step of password recovery: the user picks a new password, and the activity posts it
 * together with the phone number and SMS code that the first step passed as intent extras. The
 * submit click checks the length, then sends a setforpass request through HttpUtil.post. On a
 * "success" result it finishes the first-step activity held by MyApplication and then itself, so
 * both recovery screens leave the back stack. A SwitchButton toggles whether the password field
 * masks its text.
 */
package com.ixsara.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;
import com.ixsara.view.SwitchButton;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:忘记密码第二步
 */
public class ForgetPasswordSecondActivity extends Activity implements View.OnClickListener {
    private ProgressDialogBar mProgressBar;  //用于显示现在加载的状况
    private View title_bar;
    private EditText password;
    /**
     * Checked shows the password as plain text and unchecked masks it, through
     * CheckedChangeListener.
     */
    private SwitchButton switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_second);
        intiView();
    }

    private void intiView() {
        title_bar = findViewById(R.id.activity_title_bar);
        ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
        TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
        title_name.setText(R.string.activity_forget_password);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        password = (EditText) findViewById(R.id.activity_forget_password_second_password);
        View button = findViewById(R.id.activity_forget_password_second_button);
        button.setOnClickListener(this);
        switchButton = (SwitchButton) findViewById(R.id.activity_forget_password_second_switchButton);
        // The listener field is built by its initializer when the object is constructed, so it is
        // already non-null here; its callback reads password, which is assigned a few lines
        // earlier.
        switchButton.setOnCheckedChangeListener(CheckedChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.activity_forget_password_second_button:
                ResetPassword();
                break;
        }
    }

    /**
     * 功能:重置登录密码
     */
    private void ResetPassword() {
        // The trimmed length must be within 6..15 inclusive: "abc12" (5 characters) and a
        // 16-character entry are refused with a toast, while 6 and 15 characters go through.
        int passwordL = password.getText().toString().trim().length();
        if (passwordL < 6 || passwordL > 15) { //密码长度限制
            ToastUtil.show(R.string.activity_forget_password_phone_tip3);
            return;
        } else {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("module", "users");
            map.put("q", "setforpass");
            // These extras come from ForgetPasswordFirstActivity; the entered code is checked by
            // the server against this phone, not on this screen.
            map.put("phone", getIntent().getStringExtra("phone")); //账号
            map.put("phone_code", getIntent().getStringExtra("verificationCode")); //输入的验证码
            map.put("password", password.getText().toString().trim()); // 重置的密码
            map.put("method", "post");


            // Here the map itself is handed to HttpUtil.post, instead of first being turned into a
            // URL with CreateCode.getUrl.
            HttpUtil.post(map, new HCKHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObjSplit = new JSONObject(response);
                        // Only an exact "success" acts; any other result leaves both screens open
                        // with no message from this handler.
                        if (jsonObjSplit.optString("result").equals("success")) {//密码成功更改
                            // The first step is finished before this one, so once both close the
                            // user goes back to whatever screen opened the recovery flow.
                            ToastUtil.show(R.string.activity_forget_password_phone_tip4);
                            //首页面销毁
                            MyApplication.getInstance().getForgetPasswordFirstActivity().finish();
                            //自己销毁
                            ForgetPasswordSecondActivity.this.finish();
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
                        mProgressBar = ProgressDialogBar.createDialog(ForgetPasswordSecondActivity.this);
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
     * 功能:密码可见性开关监听
     */

    private CompoundButton.OnCheckedChangeListener CheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Plain TYPE_CLASS_TEXT drops the password variation so the characters show; adding
            // TYPE_TEXT_VARIATION_PASSWORD masks them again.
            if (isChecked) {
                // 显示密码
                password.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                // 隐藏密码
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    };

}
