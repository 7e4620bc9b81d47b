/*
 * Shows the account's security settings. It fetches a "safe_set" record when created and on each
 * pull-to-refresh, then fills the real-name, ID card, masked phone, bank and cust_id views. The
 * fetch also keeps trust_status and phone_status, and later row taps compare these against "0" to
 * choose a binding screen or a details screen. The gesture switch mirrors the "lock" preferences'
 * lock_key. Turning it on with no key launches LockSetupActivity for a result, and turning it off
 * clears those preferences. The activity registers itself with MyApplication and exposes
 * refreshSecurityData to re-run the fetch.
 */
package com.ixsara.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshScrollView;
import com.ixsara.utils.StringUtils;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.ProgressDialogBar;
import com.ixsara.view.SwitchButton;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全设置界面
 * 
 */
public class SecuritySettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared instance reused for the phone-binding and phone-rebinding screens; the other branches
	 * build their own Intents.
	 */
	private Intent intent = new Intent();
	private ProgressDialogBar mProgressBar;
	// 安全设置

	private TextView mReal_name, mReal_card, mPhone_number, mBank_name, mBank_card, mHuifu_code;
	/**
	 * Fixed value passed as the "SecurityStatus" extra when opening BankCardInfomationActivity.
	 */
	private String SecurityStatus = "1";

	/**
	 * Public and static, so its value outlives this activity. It is set to 2 only when the
	 * bank-card row is tapped while trust_status is "0", and nothing here resets it.
	 */
	public static int REGISTER_HUIFU = 1;
	// 判断是否绑定汇付
	private String trust_status;
	private String phone_status;
	private SwitchButton switchButton;

	private RelativeLayout update_gesture_layout;

	private PullToRefreshScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().setSecuritySettingsActivity(this);
		setContentView(R.layout.activity_security_settings);
		intiView();
		getSecurityData();
	}

	/**
	 * 事件初始化
	 */
	private void intiView() {
		initActionBar();
		scrollView = (PullToRefreshScrollView) findViewById(R.id.activity_security_settings_scrollView);
		scrollView.setOnRefreshListener(MyOnRefreshListener());
		mReal_name = (TextView) findViewById(R.id.activity_security_settings_real_name_tv);
		mReal_card = (TextView) findViewById(R.id.activity_security_settings_real_card_tv);
		mPhone_number = (TextView) findViewById(R.id.activity_security_settings_phone_number_tv);
		mBank_name = (TextView) findViewById(R.id.activity_security_settings_bank_name_tv);
		mBank_card = (TextView) findViewById(R.id.activity_security_settings_bank_card_tv);
		mHuifu_code = (TextView) findViewById(R.id.activity_security_settings_huifu_code);
		update_gesture_layout = (RelativeLayout) findViewById(R.id.activity_security_settings_update_gesture_layout);
		update_gesture_layout.setOnClickListener(this);

		switchButton = (SwitchButton) findViewById(R.id.activity_investment_btn_dedlinetype);
		// A non-empty lock_key means a gesture password exists, so the switch starts on and the
		// change-gesture row is shown.
		String nameStr = SecuritySettingsActivity.this.getSharedPreferences("lock", MODE_PRIVATE).getString("lock_key", "");
		if (!"".equals(nameStr) && nameStr != null) {
			switchButton.setChecked(true);
			update_gesture_layout.setVisibility(View.VISIBLE);
		} else {
			switchButton.setChecked(false);
			update_gesture_layout.setVisibility(View.GONE);
		}
		// The listener is attached only after the initial setChecked, so restoring the saved state
		// neither launches setup nor clears the lock preferences.
		switchButton.setOnCheckedChangeListener(CheckedChangeListener);
		findViewById(R.id.activity_security_settings_real_name_authentication_layout).setOnClickListener(this);
		findViewById(R.id.activity_security_settings_phone_authentication_layout).setOnClickListener(this);
		findViewById(R.id.activity_security_settings_bank_card_layout).setOnClickListener(this);
		findViewById(R.id.activity_security_settings_huifu_authentication_layout).setOnClickListener(this);
	}

	private PullToRefreshBase.OnRefreshListener<ScrollView> MyOnRefreshListener() {

		return new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull triggers the same fetch as onCreate, and onFinish ends the refresh
				// indicator.
				getSecurityData();
			}
		};
	}

	/**
	 * 监听开关按钮，选择是否开启手势密码
	 */
	private CompoundButton.OnCheckedChangeListener CheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				SharedPreferences lockCache = getSharedPreferences("lock", Context.MODE_PRIVATE);
				String nameStr = lockCache.getString("lock_key", "");
				// Setup is launched only when no key is stored. The change-gesture row is shown at
				// once, before setup reports back.
				if (StringUtils.isEmpty(nameStr)) {
					Intent intent = new Intent(SecuritySettingsActivity.this, LockSetupActivity.class);
					startActivityForResult(intent, 3003);
					update_gesture_layout.setVisibility(View.VISIBLE);
				}
			} else {
				update_gesture_layout.setVisibility(View.GONE);
				// clear() wipes every entry in the "lock" preferences file, not just lock_key.
				SecuritySettingsActivity.this.getSharedPreferences("lock", MODE_PRIVATE).edit().clear().commit();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch is chosen by resultCode, not requestCode. A result of 3003 turns the switch
		// back off and hides the change-gesture row.
		switch (resultCode) {
		case 3003:
			switchButton.setChecked(false);
			update_gesture_layout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		TextView mTitle_name = (TextView) findViewById(R.id.title_name);
		mTitle_name.setText(getString(R.string.activity_security_settings_title));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_security_settings_phone_authentication_layout:
			// 判断手机是否绑定过
			if ("0".equals(phone_status)) {
				ToastUtil.show("还没绑定手机哦");
				intent.setClass(this, BindingPhoneActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(this, MobilePhoneRebindActivity.class);
				// This passes the displayed text, which is the masked form built in onSuccess,
				// such as "138****5678".
				intent.putExtra("phone", mPhone_number.getText().toString().trim());
				startActivity(intent);
			}
			break;
		// 判断账户是否绑定汇付账户
		case R.id.activity_security_settings_bank_card_layout:

			// A trust_status of "0" means not yet bound. Such users are sent to
			// RegisterHuihuActivity, and REGISTER_HUIFU is set to 2 to mark this entry point.
			if ("0".equals(trust_status)) {
				ToastUtil.show(R.string.activity_security_settings_huifu_tip);
				REGISTER_HUIFU = 2;
				Intent intent = new Intent(SecuritySettingsActivity.this, RegisterHuihuActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(SecuritySettingsActivity.this, BankCardInfomationActivity.class);
				intent.putExtra("SecurityStatus", SecurityStatus);
				startActivity(intent);
			}
			break;
		case R.id.activity_security_settings_huifu_authentication_layout:
			if ("0".equals(trust_status)) {
				ToastUtil.show(R.string.activity_security_settings_huifu_tip);
				Intent intent = new Intent(SecuritySettingsActivity.this, RegisterHuihuActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(SecuritySettingsActivity.this, HuiFuTianXiaActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.img_back:
			this.finish();
			break;
		case R.id.activity_security_settings_update_gesture_layout:
			Intent intent = new Intent(SecuritySettingsActivity.this, LockActivity.class);
			// The "resetPassword" flag opens LockActivity for changing the existing gesture rather
			// than plain unlocking.
			intent.putExtra("resetPassword", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取安全设置信息
	 */
	private void getSecurityData() {

		// CreateCode.getUrl builds the GET URL from these sorted parameters, and user_id comes
		// from UserConfig for this context.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("module", "account");
		map.put("q", "safe_set");
		map.put("method", "get");
		map.put("user_id", UserConfig.getInstance().getUserId(this));
		HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				ToastUtil.show(content);
				super.onFailure(error, content);
			};

			@Override
			public void onFinish(String url) {
				// onFinish runs for both the initial load and pull-to-refresh. The null checks
				// cover requests whose onStart created no dialog.
				if (scrollView != null) {
					scrollView.onRefreshComplete();
				}

				if (mProgressBar != null) {
					mProgressBar.dismiss();
				}
				super.onFinish(url);
			}

			@Override
			public void onStart(String url) {
				if (mProgressBar == null) {
					mProgressBar = ProgressDialogBar.createDialog(SecuritySettingsActivity.this);
				}
				mProgressBar.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObjSplit = new JSONObject(content);
					if (jsonObjSplit.optString("result").equals("success")) {
						trust_status = jsonObjSplit.optString("trust_status");
						phone_status = jsonObjSplit.optString("phone_status");
						mReal_name.setText(jsonObjSplit.optString("realname"));
						// A card_id of exactly "****" is shown as an empty field.
						if ("****".equals(jsonObjSplit.optString("card_id"))) {
							mReal_card.setText("");
						} else {
							mReal_card.setText(jsonObjSplit.optString("card_id"));
						}

						// The phone is masked as its first 3 and last 4 characters around "****".
						// For example, "13812345678" becomes "138****5678".
						if (!StringUtils.isEmpty(jsonObjSplit.optString("phone"))) {
							String phone = jsonObjSplit.optString("phone");
							mPhone_number.setText(jsonObjSplit.optString("phone").substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
						}
						mBank_name.setText(jsonObjSplit.optString("bank_name"));
						mBank_card.setText(jsonObjSplit.optString("bank_id"));
						mHuifu_code.setText(jsonObjSplit.optString("cust_id"));
					} else {
						// On a non-success result the server's error_remark is shown, and the
						// views and statuses keep their previous values.
						ToastUtil.show(jsonObjSplit.optString("error_remark"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, content);
			}
		});
	}

	/**
	 * 刷新安全信息
	 */
	public void refreshSecurityData() {
		// Public entry for re-running the same safe_set fetch from outside this activity.
		getSecurityData();
	}
}
