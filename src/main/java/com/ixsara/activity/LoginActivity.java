/*
 * Signs a user in with a login name and password after local checks on the input, sending them
 * with HttpUtil.post. Failed attempts are counted in loginNumber. From the third failure on, the
 * code panel appears with a random background, and getCode fetches a code and a trans_id that
 * later logins send along. A successful reply sets the static login flag and stores the user id,
 * key and name in UserConfig and, encrypted, in shared preferences. It then shows a dialog whose
 * buttons refresh the person center fragment and finish the activity. The screen also links to
 * registration and password recovery.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.config.AESencrypt;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.CustomDialog;
import com.ixsara.utils.SharedPreUtils;
import com.ixsara.utils.StringUtils;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private View title_bar;

    //验证码背景
    private RelativeLayout activity_login_code_layout;
    //显示验证码
    private TextView activity_login_code_textView;
    //输入验证码
    private EditText activity_login_code_editText;
    //用户名
    private EditText login_username;
    //密码
    private EditText login_password;
    //进度条
    private ProgressDialogBar mProgressBar;
    //验证码后期所需
    private String trans_id;
    //登录次数--登录失败超过3次后，验证码输入框显示
    private int loginNumber = 1;
    private LinearLayout activity_login_code_layout_isShow;

    //用来存贮随机化验证码Image
    private List<Integer> listImageView = new ArrayList<>();

    /**
     * Picks the code panel's background from listImageView on each failure past the threshold.
     */
    private Random random = new Random();

    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setLoginActivity(this);
        setContentView(R.layout.activity_login);
        intiView();
    }

    private void intiView() {
        //初始化ActionBar
        intiActionBar();
        login_username = (EditText) findViewById(R.id.activity_login_username);
        login_password = (EditText) findViewById(R.id.activity_login_password);
        findViewById(R.id.activity_login_button).setOnClickListener(this);
        activity_login_code_layout_isShow = (LinearLayout) findViewById(R.id.activity_login_code_layout_isShow);
        activity_login_code_layout = (RelativeLayout) findViewById(R.id.activity_login_code_layout);
        activity_login_code_textView = (TextView) findViewById(R.id.activity_login_code_textView);
        activity_login_code_editText = (EditText) findViewById(R.id.activity_login_code_editText);
        findViewById(R.id.activity_login_user_register).setOnClickListener(this);
        findViewById(R.id.activity_login_forget_password).setOnClickListener(this);
    }

    //初始化actionBar
    private void intiActionBar() {
        title_bar = findViewById(R.id.activity_title_bar);
        ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
        TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
        title_name.setText(R.string.activity_login_user);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_login_button:
                login();
                break;
            case R.id.activity_login_user_register:
                startActivity(new Intent(this, RegisterFirstActivity.class));
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.activity_login_forget_password:
                startActivity(new Intent(this, ForgetPasswordFirstActivity.class));
                break;
        }
    }

    //登录
    private void login() {
        //用户名不能为空
        if (StringUtils.isEmpty(login_username.getText().toString())) {
            ToastUtil.show(R.string.activity_register_phone_tip3);
            return;
            //密码不能为空
        } else if (StringUtils.isEmpty(login_password.getText().toString())) {
            ToastUtil.show(R.string.activity_register_phone_tip4);
            return;
            //用户名长度不符
        } else if (login_username.getText().toString().trim().length() < 4 || login_username.getText().toString().trim().length() > 16) {
            ToastUtil.show(R.string.activity_register_phone_tip1);
            return;
            //密码长度不符
        } else if (login_password.getText().toString().trim().length() < 6 || login_password.getText().toString().trim().length() > 16) {
            ToastUtil.show(R.string.activity_register_password_tip);
            return;
            //验证码不一致
        } else if (!activity_login_code_textView.getText().toString().trim().equals(activity_login_code_editText.getText().toString().trim())) {
            ToastUtil.show(R.string.activity_register_verificationCode_tip2);
            return;
        } else {
            // Parameters go into a key-sorted TreeMap and are passed straight to HttpUtil.post,
            // not built into a URL as in getCode.
            TreeMap<String, String> map = new TreeMap<>();

            map.put("module", "users");
            map.put("q", "login");
            map.put("type", "phone");
            map.put("method", "post");
            map.put("loginname", login_username.getText().toString().trim());
            map.put("password", login_password.getText().toString().trim());
            //判断是否有验证码信息
            if (!StringUtils.isEmpty(trans_id)) {
                map.put("check_code", activity_login_code_editText.getText().toString().trim());
                map.put("trans_id", trans_id);
            }

            HttpUtil.post(map, new HCKHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    ToastUtil.show(responseBody);

                    // Counted on every failure the handler reports, whatever its cause.
                    loginNumber++;
                    //登录失败超过3次后显示验证码并请求获取验证码接口
                    if (loginNumber > 3) {
                        // The five background images are loaded once; later failures reuse the
                        // list and only draw a new random index.
                        if (listImageView.size() == 0) {
                            listImageView.add(R.mipmap.activity_login_code1);
                            listImageView.add(R.mipmap.activity_login_code2);
                            listImageView.add(R.mipmap.activity_login_code3);
                            listImageView.add(R.mipmap.activity_login_code4);
                            listImageView.add(R.mipmap.activity_login_code5);

                        }

                        activity_login_code_layout.setBackgroundResource(listImageView.get(random.nextInt(listImageView.size())));
                        activity_login_code_layout_isShow.setVisibility(View.VISIBLE);
                        // Each failure past the threshold fetches a fresh code and trans_id,
                        // replacing the ones shown before.
                        getCode();
                    }
                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String content) {
                    //解析数据
                    try {
                        JSONObject storeJson = new JSONObject(content);
                        // Only a result of success logs in; any other reply leaves the screen as
                        // it is, and this method shows no message.
                        if (storeJson.optString("result").equals("success")) {
                            // The static flag is set first. The same id, key and name then go into
                            // UserConfig and, through inputUserInfo, into preferences.
                            MyApplication.isLogin = true;
                            UserConfig.getInstance().setUserId(storeJson.optString("user_id"));
                            UserConfig.getInstance().setUserKey(storeJson.optString("login_key"));
                            UserConfig.getInstance().setUserName(storeJson.optString("username"));
                            inputUserInfo(storeJson.optString("login_key"), storeJson.optString("user_id"), storeJson.optString("username"));

                            // The dialog's buttons, not this handler, close the activity.
                            showDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(content);
                }

                @Override
                public void onStart(String url) {
                    // mProgressBar is shared with getCode's handler, and whichever request starts
                    // first creates it.
                    if (mProgressBar == null) {
                        mProgressBar = ProgressDialogBar.createDialog(LoginActivity.this);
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

    //登录成功后把用户信息存到本地
    private void inputUserInfo(String userkey, String userid, String username) {
        // Each value is encrypted with AESencrypt.encrypt2PHP before it is written under the keys
        // userkey, userid and username.
        SharedPreUtils.putString("userkey", AESencrypt.encrypt2PHP("AES_KEY_PLACEHOLDER", userkey), this);
        SharedPreUtils.putString("userid", AESencrypt.encrypt2PHP("AES_KEY_PLACEHOLDER", userid), this);
        SharedPreUtils.putString("username", AESencrypt.encrypt2PHP("AES_KEY_PLACEHOLDER", username), this);
    }

    private void showDialog()
    {
        dialog = new CustomDialog(this, getString(R.string.tip),getString(R.string.activity_login_forget_gesture_tip),
                getString(R.string.activity_login_forget_setting_next), getString(R.string.activity_login_forget_setting_right), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm sets result 3002, which MainActivity answers by opening
                // LockSetupActivity; cancel returns no result. Both refresh the person center
                // fragment before dismissing the dialog and finishing.
                if ( R.id.confirm_btn== v.getId()) {
                    setResult(3002);
                    MyApplication.getInstance().getPersonCenterFragment().refresh();
                    dialog.dismiss();
                    finish();
                } else if (R.id.cancel_btn== v.getId()) {
                    MyApplication.getInstance().getPersonCenterFragment().refresh();
                    dialog.dismiss();
                    finish();
                }
            }
        });
        dialog.show();
    }

    //获取验证码
    private void getCode() {
        // The request goes out through CreateCode.getUrl and HttpUtil.get. A success reply
        // supplies the code shown in the text view and the trans_id that the next login sends.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("module", "users");
        map.put("q", "reg_bycheckcode");
        map.put("method", "post");

        HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String responseBody) {
                ToastUtil.show(responseBody);
                super.onFailure(error, responseBody);
            }

            @Override
            public void onSuccess(String content) {
                //解析数据
                try {
                    JSONObject storeJson = new JSONObject(content);
                    if (storeJson.optString("result").equals("success")) {
                        trans_id = storeJson.optString("trans_id");
                        activity_login_code_textView.setText(storeJson.optString("check_code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(content);
            }

            @Override
            public void onStart(String url) {
                if (mProgressBar == null) {
                    mProgressBar = ProgressDialogBar.createDialog(LoginActivity.this);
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
