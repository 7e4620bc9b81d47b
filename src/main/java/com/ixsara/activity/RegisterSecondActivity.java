/*
 * Second registration step: it checks the chosen username and password lengths, then posts them to
 * the server. The post also carries an optional referrer name and the phone number and
 * verification code taken from the launching Intent's extras. On a "success" reply, the returned
 * user id, login key and username go into UserConfig and, encrypted, into shared preferences. It
 * then opens RegisterHuihuActivity and finishes the register-first, login and current screens that
 * MyApplication holds. The switch toggles whether the password field shows its text.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.config.AESencrypt;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.SharedPreUtils;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;
import com.ixsara.view.SwitchButton;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步
 * 
 */
public class RegisterSecondActivity extends BaseActivity implements View.OnClickListener {

	private EditText reginster_username, reginster_password, reginster_recommend;
	/**
	 * Reused only for the navigation to RegisterHuihuActivity after a successful registration.
	 */
	private Intent intent = new Intent();
	private View title_bar;
	/**
	 * Created lazily in the first request's onStart and reused for later attempts, so repeated
	 * taps do not build new dialogs.
	 */
	private ProgressDialogBar mProgressBar;
	private Button register_button;
	/**
	 * Sent as the "register_second_huifu" extra so the next screen receives this fixed value.
	 */
	private String register_second_huifu = "3004";
	private SwitchButton switchButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_second);
		intiView();
	}

	/**
	 * 事件初始化
	 */
	private void intiView() {
		intiActionBar();

		reginster_username = (EditText) findViewById(R.id.reginster_username);
		reginster_password = (EditText) findViewById(R.id.reginster_password);
		reginster_recommend = (EditText) findViewById(R.id.reginster_recommend);
		findViewById(R.id.activity_register_button).setOnClickListener(this);
		switchButton = (SwitchButton) findViewById(R.id.activity_register_second_switchButton);
		// Only the password field's input type reacts to the switch; the username and referrer
		// fields are unaffected.
		switchButton.setOnCheckedChangeListener(CheckedChangeListener);
	}

	/**
	 * ActionBar事件初始化
	 */
	private void intiActionBar() {
		title_bar = findViewById(R.id.activity_title_bar);
		ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
		TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
		title_name.setText(R.string.activity_login_user_register);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_register_button:

			// Validation and the network call both happen in register(); nothing is sent if a
			// length check fails.
			register();

			break;
		case R.id.img_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 注册下一步
	 */
	private void register() {
		// Limits are inclusive: the username must have 4 to 16 characters and the password 6 to
		// 16. The username is checked first, so a 3-character username shows only the username tip
		// and the password is not examined.
		if (reginster_username.getText().toString().length() < 4
				|| reginster_username.getText().toString().length() > 16) {
			ToastUtil.show(R.string.activity_register_username_tip);
			return;
		} else {
			if (reginster_password.getText().toString().length() < 6
					|| reginster_password.getText().toString().length() > 16) {
				ToastUtil.show(R.string.activity_register_password_tip);
				return;
			}
		}

		// Parameters go into a TreeMap, so HttpUtil.post receives them ordered by key rather than
		// by insertion.
		TreeMap<String, String> map = new TreeMap<String, String>();

		// The invite_username key is added only when the trimmed referrer text is non-empty, so a
		// blank field sends no referrer at all.
		if (!TextUtils.isEmpty(reginster_recommend.getText().toString().trim()))
			map.put("invite_username", reginster_recommend.getText().toString().trim());
		map.put("module", "users");
		map.put("q", "reg_byuserinfo");
		// getStringExtra returns null when the extra is absent, and TreeMap accepts null values,
		// so a missing phone or code is still put into the map.
		map.put("phone", getIntent().getStringExtra("phone"));
		map.put("phone_code", getIntent().getStringExtra("verificationCode"));
		map.put("username", reginster_username.getText().toString().trim());
		map.put("password", reginster_password.getText().toString().trim());
		map.put("reg_type", "phone");
		map.put("method", "post");
		HttpUtil.post(map, new HCKHttpResponseHandler() {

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
			public void onFinish(String url) {
				// This relies on onStart having created mProgressBar before the request finishes.
				mProgressBar.dismiss();
				super.onFinish(url);
			}

			@Override
			public void onStart(String url) {
				if (mProgressBar == null) {
					mProgressBar = ProgressDialogBar.createDialog(RegisterSecondActivity.this);
				}
				mProgressBar.show();
				super.onStart(url);
			}

			@Override
			public void onSuccess(String content) {
				System.out.println("注册成功");
				try {
					JSONObject storeJson = new JSONObject(content);
					// Any result other than "success" leaves the screen open with no message.
					if (storeJson.optString("result").equals("success")) {
						ToastUtil.show("注册成功");
						UserConfig.getInstance().setUserId(storeJson.optString("user_id"));
						UserConfig.getInstance().setUserKey(storeJson.optString("login_key"));
						UserConfig.getInstance().setUserName(storeJson.optString("username"));
						// The same three values are also persisted in encrypted form so they
						// survive beyond the UserConfig singleton.
						inputUserInfo(storeJson.optString("login_key"), storeJson.optString("user_id"), storeJson.optString("username"));
						intent.setClass(RegisterSecondActivity.this, RegisterHuihuActivity.class);
						intent.putExtra("register_second_huifu", register_second_huifu);
						startActivity(intent);
						// These references come from MyApplication, so the earlier registration
						// and login screens are closed and do not remain under the new screen.
						MyApplication.getInstance().getRegisterFirstActivity().finish();
						MyApplication.getInstance().getLoginActivity().finish();
						RegisterSecondActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(content);

			}
		});

	}

	/**
	 * 本地存储的内容进行加密处理
	 */
	private void inputUserInfo(String userkey, String userid, String username) {
		// Each value is passed through AESencrypt.encrypt2PHP with the same key before being
		// stored under "userkey", "userid" and "username".
		SharedPreUtils.putString("userkey", AESencrypt.encrypt2PHP("YOUR_AES_KEY_PLACEHOLDER", userkey), this);
		SharedPreUtils.putString("userid", AESencrypt.encrypt2PHP("YOUR_AES_KEY_PLACEHOLDER", userid), this);
		SharedPreUtils.putString("username", AESencrypt.encrypt2PHP("YOUR_AES_KEY_PLACEHOLDER", username), this);
	}

	private CompoundButton.OnCheckedChangeListener CheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			// Checked shows the password as plain text. Unchecked restores the text-password
			// variation, which masks the characters.
			if (isChecked)
				reginster_password.setInputType(InputType.TYPE_CLASS_TEXT);
			else
				reginster_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		}
	};
}
