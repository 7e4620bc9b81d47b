/*
 * Runs the first registration step. The user enters an 11-character phone number, asks for an SMS
 * code, and types the code. "Next" passes the phone and code to RegisterSecondActivity as intent
 * extras. The code request sends a "reg" send_code call. On success it starts a countdown on the
 * request button; otherwise it shows the server's error_remark. Both actions check the phone
 * length first, and onCreate registers this instance with MyApplication.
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
import com.ixsara.utils.StringUtils;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.CountDownButton;
import com.ixsara.view.ProgressDialogBar;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步的Activity
 */
public class RegisterFirstActivity extends BaseActivity implements View.OnClickListener {
	private View title_bar;

	/**
	 * Starts the code request; a successful request also starts a countdown on this button.
	 */
	private Button reginster_code;// 获取验证码button
	private EditText register_phone;// 电话号的eidt
	private EditText reginster_code_textView;// 验证号的eidt
	/**
	 * One Intent object is reused on every "next" click, and its class and extras are overwritten
	 * each time.
	 */
	private Intent intent = new Intent();// 跳转的intent
	private ProgressDialogBar mProgressBar;//进度指示条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records this instance in the application singleton before the layout is set.
		MyApplication.getInstance().setRegisterFirstActivity(this);
		setContentView(R.layout.activity_register_first);
		intiView();
	}

	
	/**
	 * 初始化数据
	 */
	private void intiView() {
		intiActionBar();
		reginster_code = (Button) findViewById(R.id.reginster_code_button);
		reginster_code.setOnClickListener(this);
		
		register_phone = (EditText) findViewById(R.id.activity_register_phone);
		reginster_code_textView = (EditText) findViewById(R.id.reginster_code_textView);

		findViewById(R.id.reginster_first_next).setOnClickListener(this);
	

	}
	
	//初始化自定义的actionBar
	private void intiActionBar(){
		title_bar = findViewById(R.id.activity_title_bar);
		ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
		TextView tv_title = (TextView) title_bar.findViewById(R.id.title_name);
		tv_title.setText(R.string.activity_login_user_register);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reginster_code_button://获取验证码
			getverificationCode();
			break;
		case R.id.reginster_first_next://注册第二步
			reginsterSecond();
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	
	/**
	 *  注册第二步
	 */
	private void reginsterSecond() {
		// Only the length is checked, on untrimmed text: "13800138000" passes, and a 10-character
		// entry shows the tip.
		if (register_phone.getText().length() != 11) {
			ToastUtil.show(R.string.activity_register_phone_tip);//手机号码输入不正确
		} else if(StringUtils.isEmpty(reginster_code_textView.getText().toString().trim())){
			ToastUtil.show(R.string.activity_register_verificationCode_tip1);//验证码为空
		} else {
			// The trimmed code and phone go to step two as the "verificationCode" and "phone"
			// extras.
			intent.setClass(this, RegisterSecondActivity.class);
			intent.putExtra("verificationCode", reginster_code_textView.getText().toString().trim());
			intent.putExtra("phone", register_phone.getText().toString().trim());
			startActivity(intent);
		}
	}

	/**
	 * 获取验证码
	 */
	private void getverificationCode() {
		// The same 11-character check runs before any code is requested.
		if (register_phone.getText().length() != 11) {
			ToastUtil.show(R.string.activity_register_phone_tip);//手机号码输入不正确
		} else {
			TreeMap<String, String> mTreeMap = new TreeMap<String, String>();
			mTreeMap.put("module", "phone");
			mTreeMap.put("q", "send_code");
			mTreeMap.put("type", "reg");
			mTreeMap.put("method", "post");
			mTreeMap.put("phone", register_phone.getText().toString().trim());
			// The account does not exist yet, so user_id is sent as "0"; "type" marks the code as
			// a registration code.
			mTreeMap.put("user_id", "0");
			String url = CreateCode.getUrl(mTreeMap);
			
			HttpUtil.get(url, new HCKHttpResponseHandler(){
				
				@Override
				public void onStart(String url) {
					if(mProgressBar == null){
						mProgressBar = ProgressDialogBar.createDialog(RegisterFirstActivity.this);
					}
					mProgressBar.show();
					super.onStart(url);
				}
				
				@Override
				public void onFinish(String url) {
					mProgressBar.dismiss();
					super.onFinish(url);
				}
				@Override
				public void onSuccess(String content) {
					try {
						JSONObject storeJson = new JSONObject(content);
						// Uses getString, so a reply without "result" throws JSONException. That
						// exception is caught below, and then neither the countdown nor the error
						// toast happens.
						if (storeJson.getString("result").contains("success")) {
							// A new CountDownButton is made and bound to the request button on
							// each successful request.
							CountDownButton downButton = new CountDownButton();	
							downButton.init(RegisterFirstActivity.this, reginster_code);
							downButton.start();
						}else{
							// The server's error_remark text is shown as is.
							ToastUtil.show(storeJson.getString("error_remark"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(content);
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					ToastUtil.show(content);
					super.onFailure(error, content);
				}
				
				@Override
				public void onFailure(Throwable error, String responseBody, String content) {
					// The three-argument failure form only passes the call to the superclass.
					super.onFailure(error, responseBody, content);
				}

			});
		}
	}
}
