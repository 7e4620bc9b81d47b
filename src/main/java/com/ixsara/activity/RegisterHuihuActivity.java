/*
 * Offers the newly registered user the step of opening a Huifu trusteeship account. "Open"
 * forwards the register_second_huifu extra to HuiFuRegisterActivity and closes this screen. Back
 * comes from the arrow or the device key. When the extra equals huifu_code, back shows a dialog
 * about setting a gesture password; otherwise it just finishes. Both dialog buttons refresh the
 * personal-center fragment and close the screen, and the confirm button also opens
 * LockSetupActivity first.
 */
package com.ixsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.CustomDialog;

/**
 * 注册汇付托管页面
 * 让用户选择去开启汇付托管之路
 */
public class RegisterHuihuActivity extends Activity implements View.OnClickListener {

	private View title_bar;
	/**
	 * Compared with the extra from the previous step to decide whether back shows the dialog.
	 */
	private String huifu_code = "3004";// 汇付注册码
	/**
	 * May be null if the extra is missing; equals on huifu_code then returns false, and back
	 * simply finishes.
	 */
	private String register_second_huifu;// 上一步传入的汇付注册结果
	private CustomDialog dialog;// 返回时提示设置手势密码的dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records this instance in the application singleton.
		MyApplication.getInstance().setRegisterHuihuActivity(this);
		setContentView(R.layout.activity_register_huihu);

		register_second_huifu = getIntent().getStringExtra("register_second_huifu");

		intiView();
	}

	private void intiView() {
		title_bar = findViewById(R.id.activity_title_bar);
		ImageView img_back = (ImageView) title_bar.findViewById(R.id.img_back);
		TextView tv_title = (TextView) title_bar.findViewById(R.id.title_name);
		tv_title.setText(R.string.activity_register_trusteeship);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);

		findViewById(R.id.activity_register_open_huifu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.img_back:
			if (huifu_code.equals(register_second_huifu)) {
				showDialog();
			} else {
				finish();
			}

			break;
		case R.id.activity_register_open_huifu:// 开启汇付之旅
			// The same extra goes on to the Huifu registration screen, and finish() keeps this
			// page off the back stack.
			intent = new Intent(RegisterHuihuActivity.this, HuiFuRegisterActivity.class);
			intent.putExtra("register_second_huifu", register_second_huifu);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 创建dialog，提示用户设置手势密码
	 */
	private void showDialog() {

		// The button labels come from the login string set; the listener tells the buttons apart
		// by the confirm_btn and cancel_btn ids.
		dialog = new CustomDialog(this, getString(R.string.tip), getString(R.string.activity_login_forget_gesture_tip), getString(R.string.activity_login_forget_setting_next),
				getString(R.string.activity_login_forget_setting_right), new android.view.View.OnClickListener() {
					public void onClick(View v) {
						if (R.id.confirm_btn == v.getId()) {
							// 设置手势解锁密码
							Intent intent = new Intent(RegisterHuihuActivity.this, LockSetupActivity.class);
							startActivityForResult(intent, 0);
							// The refresh uses the fragment stored in MyApplication, which must be
							// set by the time this button is pressed.
							MyApplication.getInstance().getPersonCenterFragment().refresh();// 刷新数据
							dialog.dismiss();
							finish();

						} else if (R.id.cancel_btn == v.getId()) {
							MyApplication.getInstance().getPersonCenterFragment().refresh();// 刷新数据
							dialog.dismiss();
							finish();
						}
					}
				});
		dialog.show();
	}

	/**
	 * 重写按键事件 监听手机退出按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as the back arrow and returns true to consume the
		// event; every other key goes to the default handler.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (huifu_code.equals(register_second_huifu)) {
				showDialog();
			}else{
				finish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
