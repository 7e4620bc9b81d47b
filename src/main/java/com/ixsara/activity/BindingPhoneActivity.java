/*
 * Binds a new mobile number to the user's account through two server calls to the phone module.
 * approve_code sends a verification code to the entered number. approve_send submits the number
 * together with that code. Both calls build a sorted parameter map, send it through HttpUtil.get
 * and share one lazily created progress dialog. A successful code request starts a countdown on
 * the send button. A successful bind toasts, asks the security settings screen held by
 * MyApplication to reload, and closes this screen.
 */
package com.ixsara.activity;

import android.os.Bundle;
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

public class BindingPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText mNew_phone;
    private EditText mVerification_code;
    private Button mSendVerification_code;
    /**
     * Shared by both requests; created on the first onStart and reused afterwards.
     */
    private ProgressDialogBar mProgressBar;//网络加载框
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        intiView();
    }

     //初始化view
    private void intiView() {
        intiActionBar();
        mNew_phone = (EditText)findViewById(R.id.activity_bind_phone_et);//输入新手机号
        mVerification_code = (EditText)findViewById(R.id.activity_bind_phone_verification_code);//输入验证码
        mSendVerification_code = (Button)findViewById(R.id.activity_bind_phone_verification_code_btn);//发送验证码
        mSendVerification_code.setOnClickListener(this);
        findViewById(R.id.activity_bind_phone_binding_bind_submit_btn).setOnClickListener(this);//提交
    }

    private void intiActionBar() {
        ImageView img_back = (ImageView)findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        TextView mTitle_name = (TextView)findViewById(R.id.title_name);
        mTitle_name.setText(getString(R.string.activity_mobile_phone_bind_title));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.activity_bind_phone_verification_code_btn:// 点击验证码按钮
                // Trims only the ends, so inner spaces count: 138 0000 0000 has 13 characters and
                // is rejected.
                if (mNew_phone.getText().toString().trim().length()!=11) {// 判断输入号码正确性
                    ToastUtil.show(R.string.activity_mobile_phone_tip2);// 请输入正确的手机号码
                    break;
                }
                // No length check on the code here; only the number must pass before a code is
                // requested.
                getverificationCode();
                
                break;

            case R.id.activity_bind_phone_binding_bind_submit_btn:
               bindPhone();
                break;

            default:
                break;
        }
    }
    private void bindPhone() {
        // Counts the raw text including any spaces, while the trimmed text is what gets sent.
        if (mNew_phone.length()!=11) {// 判断电话号码
            ToastUtil.show(R.string.activity_mobile_phone_tip2);// 请输入正确的手机号码
            return;
        }
        // The code must be exactly 6 characters; a 5- or 7-character entry stops here with a
        // toast.
        if (mVerification_code.length()!=6) {// 判断验证码
            ToastUtil.show(R.string.activity_mobile_phone_tip3);// 验证码输入有误
            return;
        }
        TreeMap<String,String> map=new TreeMap<String, String>();
        map.put("module","phone");
        map.put("q","approve_send");
        // The method value travels as a parameter; the request itself still goes out through
        // HttpUtil.get.
        map.put("method","post");//提交
        map.put("type","add");//增加类型
        map.put("user_id",UserConfig.getInstance().getUserId(this));//获取账户id
        map.put("phone",mNew_phone.getText().toString().trim());//手机号码
        map.put("code",mVerification_code.getText().toString().trim());//验证码
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, String responseBody) {
                ToastUtil.show(responseBody);
                super.onFailure(error, responseBody);
            }
            @Override
            public void onStart(String url) {
                if(mProgressBar==null){
                    mProgressBar=ProgressDialogBar.createDialog(BindingPhoneActivity.this);
                }
                mProgressBar.show();
                super.onStart(url);
            }
            @Override
            public void onFinish(String url) {
                // Dismisses without a null check, relying on onStart having created the dialog
                // first.
                mProgressBar.dismiss();
                super.onFinish(url);
            }
            @Override
            public void onSuccess(String content) {
                
                try {
                    JSONObject storeJson=new JSONObject(content);
                    // A non-success result gets no toast and leaves the screen open with its input
                    // intact.
                    if (storeJson.optString("result").equals("success")) {
                        //验证成功 关闭页面
                        ToastUtil.show(R.string.activity_mobile_phone_tip4);
                        //刷新绑定电话号码
                        MyApplication.getInstance().getSecuritySettingsActivity().refreshSecurityData();
                        BindingPhoneActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(content);
            }
        });
        
    }
    /**
     * 获取验证码
     */
    private void getverificationCode() {
        TreeMap<String,String> map=new TreeMap<String, String>();
        map.put("module","phone");
        map.put("q","approve_code");
        map.put("type","add");//认证类型
        map.put("method","post");//提交方式
        map.put("phone",mNew_phone.getText().toString().trim());//手机号码
        map.put("user_id",UserConfig.getInstance().getUserId(this));//获取账户id
        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtil.show(content);
                super.onFailure(error, content);
            }
            // This three-argument failure path only forwards to super and shows no toast, unlike
            // the two-argument one above.
            @Override
            public void onFailure(Throwable error, String responseBody, String content) {
                super.onFailure(error, responseBody, content);
            }
            @Override
            public void onFinish(String url) {
                mProgressBar.dismiss();
                super.onFinish(url);
            }
            @Override
            public void onStart(String url) {
                if(mProgressBar==null){
                    mProgressBar=ProgressDialogBar.createDialog(BindingPhoneActivity.this);
                }
                mProgressBar.show();
                super.onStart(url);
            }
            @Override
            public void onSuccess(String content) {
                    try {
                        JSONObject storeJson=new JSONObject(content);
                          // getString throws if result is missing, which is caught and logged.
                          // contains accepts any result text that includes success, whereas
                          // bindPhone requires an exact match.
                          if (storeJson.getString("result").contains("success")) {
                              //倒计时
                              CountDownButton downButton=new CountDownButton();
                              downButton.init(BindingPhoneActivity.this, mSendVerification_code);
                              downButton.start();
                        } else {
                            //发送验证码失败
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
