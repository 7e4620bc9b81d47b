/*
 * Changes the signed-in user's password. The old password, the new one and its confirmation are
 * checked on the device before one POST is sent with all three. A success reply shows a message
 * and closes the screen. Any other reply leaves the screen open and shows nothing. A progress
 * dialog covers the request from start to finish.
 */
package com.ixsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.base.BaseActivity;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeActivity extends BaseActivity implements View.OnClickListener {

	private EditText mOld_phone;// 原密码
	private EditText mNew_phone;// 新密码
	private EditText mConfrim_New_phone;// 确认新密码
	private EditText mVerification_code;
	/**
	 * Created on the first request and reused after that.
	 */
	private ProgressDialogBar mProgressBar;// 进度指示条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_change);
		initView();
	}

	private void initView() {
		initActionBar();
		mOld_phone = (EditText) findViewById(R.id.activity_password_change_old_pass_word_et);
		mNew_phone = (EditText) findViewById(R.id.activity_password_change_new_pass_word_et);
		mConfrim_New_phone = (EditText) findViewById(R.id.activity_password_change_confrim_new_pass_word_et);
		// The submit button and the back arrow both go to this class's onClick.
		findViewById(R.id.activity_password_change_check_submit_btn).setOnClickListener(this);
	}

	private void initActionBar() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		TextView mTitle_name = (TextView) findViewById(R.id.title_name);
		mTitle_name.setText(getString(R.string.activity_password_change_title));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_password_change_check_submit_btn:// 更改密码
			updatePassword();
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 更改密码
	 */
	private void updatePassword() {
		// Lengths are counted on the raw text, spaces included, and must be 6 to 15. For example,
		// "abc12" has 5 characters and is rejected before any request.
		if(mOld_phone.getText().toString().length() < 6 ||mOld_phone.getText().toString().length() > 15){
			ToastUtil.show(R.string.activity_password_change_tip1);//原始密码长度不正确
		}
		else if(mNew_phone.getText().toString().length() < 6 || mNew_phone.getText().toString().length()> 15){
			ToastUtil.show(R.string.activity_password_change_tip2);//新密码长度不正确
		}
		else if (!mNew_phone.getText().toString().trim().equals(mConfrim_New_phone.getText().toString().trim())) {
			ToastUtil.show(R.string.activity_password_change_tip3);//两次密码输入的不相同。
		}
		else{
			getUpdatePassWordData();
		}
	}

	private void getUpdatePassWordData() {
		TreeMap<String, String> mTreeMap = new TreeMap<String, String>();
		mTreeMap.put("module", "users");
		mTreeMap.put("q", "setforpass_byoldpass");
		mTreeMap.put("method", "post");
		mTreeMap.put("user_id", UserConfig.getInstance().getUserId(this));
		// The values are trimmed here, so the server may get a shorter string than the one whose
		// length was checked.
		mTreeMap.put("oldpassword", mOld_phone.getText().toString().trim());// 老密码
		mTreeMap.put("newpassword", mNew_phone.getText().toString().trim());// 新密码
		mTreeMap.put("newconfirmpassword", mConfrim_New_phone.getText().toString().trim());// 确认新密码
		HttpUtil.post(mTreeMap, new HCKHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {

				ToastUtil.show(content);
				super.onFailure(error, content);
			}
			
			@Override
			public void onSuccess(String content) {
				JSONObject storeJson;
				try {
					storeJson = new JSONObject(content);
					// Any result other than "success" falls through without a message, and the
					// user stays on the form.
					if (storeJson.optString("result").equals("success")) {
						ToastUtil.show(R.string.activity_password_change_tip4);//密码修改成功
						// Closes the screen only after the success toast has been queued.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(content);
			}
			
			@Override
			public void onStart(String url) {
				// Created lazily, as in the other screens, and dismissed in onFinish.
				if(mProgressBar == null){
					mProgressBar = ProgressDialogBar.createDialog(PasswordChangeActivity.this);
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
