/*
 * Shows the user's account totals and opens the account screens from the personal-center tab.
 * onCreateView registers this fragment with MyApplication, inflates the layout, and loads the
 * account/mobile_get_account_result data only when a user id is stored; pull-to-refresh and the
 * public refresh() load it again. The top-up and withdraw buttons do not open a screen at once.
 * They first query account/safe_set, and the answer decides which of four screens starts. The
 * three amounts share one DecimalFormat, and both requests read the current user id from
 * UserConfig.
 */
package com.ixsara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsara.activity.CashActivity;
import com.ixsara.activity.FundManagementActivity;
import com.ixsara.activity.HuifuBindCardActivity;
import com.ixsara.activity.MyInvestmentActivity;
import com.ixsara.activity.MyPromotionActivity;
import com.ixsara.activity.MyRedEnvelopeActivity;
import com.ixsara.activity.MyTransactionRecordsActivity;
import com.ixsara.activity.PasswordChangeActivity;
import com.ixsara.activity.RegisterHuihuActivity;
import com.ixsara.activity.SecuritySettingsActivity;
import com.ixsara.activity.TopUpActivity;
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

import java.text.DecimalFormat;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterFragment extends Fragment implements View.OnClickListener {

	// 账户总额
	private TextView person_center_fragment_total_tv;
	/**
	 * Shows recover_yes_interest from the account data.
	 */
	private TextView person_center_fragment_earnings_tv;
	/**
	 * Shows tender_wait_interest from the account data.
	 */
	private TextView person_center_fragment_income_tv;
	private PullToRefreshScrollView scrollView;
	private ProgressDialogBar mProgressBar;
	/**
	 * The pattern "######0.00" gives at least one integer digit and exactly two decimals, so
	 * 1234.5 shows "1234.50" and 0.456 shows "0.46".
	 */
	private DecimalFormat df;
	/**
	 * Copied from the last safe_set answer; "0" sends the user to RegisterHuihuActivity whichever
	 * button was pressed.
	 */
	private String trust_status;
	/**
	 * Also copied from safe_set; it is read only for withdraw, where "0" leads to
	 * HuifuBindCardActivity.
	 */
	private String bank_status;
	/**
	 * 1 means top-up and 2 means withdraw. The field is passed into verificationHuifu as a final
	 * argument, so the callback uses the value from the moment of the tap.
	 */
	private int buttonStstus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hands this instance to MyApplication, which lets code outside the tab reach refresh().
		MyApplication.getInstance().setPersonCenterFragment(this);
		df = new DecimalFormat("######0.00");
		// Made up front and used by the safe_set request's start and finish callbacks; the
		// account-data request shows no dialog.
		mProgressBar = ProgressDialogBar.createDialog(getActivity());
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.activity_person_center, null);
		initView(rootView);
		// With no stored user id nothing is requested, and the amounts keep the layout's text
		// until a pull or refresh().
		if (!StringUtils.isEmpty(UserConfig.getInstance().getUserId(
				getActivity()))) {
			getPersonCenterData();
		}
		return rootView;
	}

	private void initView(View view) {
		// 标题
		TextView mTitle = (TextView) view.findViewById(R.id.title_name);
		mTitle.setText(getString(R.string.person_center_fragment_title));

		// 资金管理
		view.findViewById(
				R.id.person_center_fragment_fund_management_layout)
				.setOnClickListener(this);
		// 我的投资
		view.findViewById(R.id.person_center_fragment_my_investment_layout)
				.setOnClickListener(this);
		// 我的推广
		view.findViewById(R.id.person_center_fragment_my_promotion_layout)
				.setOnClickListener(this);
		// 我的红包
		view.findViewById(R.id.person_center_fragment_my_red_envelope_layout)
				.setOnClickListener(this);
		// 修改密码
		view.findViewById(R.id.person_center_fragment_change_password_layout)
				.setOnClickListener(this);
		// 安全中心
		view.findViewById(R.id.person_center_fragment_safe_setting_layout)
				.setOnClickListener(this);
		// 我的交易记录
		view.findViewById(
				R.id.person_center_fragment_my_transaction_records_layout)
				.setOnClickListener(this);
		// The recharge and withdraw buttons go through verificationHuifu instead of opening a
		// screen directly.
		view.findViewById(R.id.recharge).setOnClickListener(this);
		view.findViewById(R.id.reflect).setOnClickListener(this);
		
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
		scrollView.setOnRefreshListener(MyOnRefreshListener());
		person_center_fragment_total_tv = (TextView) view
				.findViewById(R.id.person_center_fragment_total_tv);
		person_center_fragment_earnings_tv = (TextView) view
				.findViewById(R.id.person_center_fragment_earnings_tv);
		person_center_fragment_income_tv = (TextView) view
				.findViewById(R.id.person_center_fragment_income_tv);
	}

	private PullToRefreshBase.OnRefreshListener<ScrollView> MyOnRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getPersonCenterData();
			}
		};
	}

	/**
	 * Nothing reloads here; new data comes only from pull, refresh(), or a newly built view.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {
		case R.id.person_center_fragment_my_investment_layout:// 我的投资
			mIntent = new Intent(getActivity(),
					MyInvestmentActivity.class);
			startActivity(mIntent);
			break;
		case R.id.recharge:// 充值
			buttonStstus = 1;
			verificationHuifu(buttonStstus);
			break;
		case R.id.reflect:// 提现
			buttonStstus = 2;
			verificationHuifu(buttonStstus);
			break;
		case R.id.person_center_fragment_fund_management_layout:// 资金管理
			startActivity(new Intent(getActivity(),
					FundManagementActivity.class));
			break;
		case R.id.person_center_fragment_my_red_envelope_layout:// 我的红包
			startActivity(new Intent(getActivity(),
					MyRedEnvelopeActivity.class));
			break;
		case R.id.person_center_fragment_my_promotion_layout:// 我的推广
			startActivity(new Intent(getActivity(),
					MyPromotionActivity.class));
			break;
		case R.id.person_center_fragment_my_transaction_records_layout:// 我的交易记录
			startActivity(new Intent(getActivity(),
					MyTransactionRecordsActivity.class));
			break;
		case R.id.person_center_fragment_change_password_layout:// 修改密码
			startActivity(new Intent(getActivity(),
					PasswordChangeActivity.class));
			break;
		case R.id.person_center_fragment_safe_setting_layout:// 安全中心
			mIntent = new Intent(getActivity(), 
					SecuritySettingsActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}

	}

	/**
	 * 账户数据请求
	 */
	private void getPersonCenterData() {
		// Same request shape as the other requests, plus user_id; the TreeMap gives
		// CreateCode.getUrl the keys in sorted order.
		TreeMap<String, String> map = new TreeMap<>();
		map.put("module", "account");
		map.put("q", "mobile_get_account_result");
		map.put("method", "get");
		map.put("user_id",
				UserConfig.getInstance().getUserId(getActivity()));
		HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				ToastUtil.show(content);
				super.onFailure(error, content);
			}

			@Override
			public void onFinish(String url) {
				// Runs after both success and failure, so the pull header always resets.
				if (scrollView != null)
					scrollView.onRefreshComplete();
				super.onFinish(url);
			}

			// Left empty and without a call to super, so no progress dialog appears for this
			// request.
			@Override
			public void onStart(String url) {
			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObjSplit = new JSONObject(content);
					if (jsonObjSplit.optString("result").equals(
							"success")) {
						// Each amount goes through df; for example an _total of 10000 shows
						// "10000.00".
						person_center_fragment_total_tv.setText(df.format(jsonObjSplit.optDouble("_total")));
						person_center_fragment_earnings_tv.setText(df.format(jsonObjSplit.optDouble("recover_yes_interest")));
						person_center_fragment_income_tv.setText(df.format(jsonObjSplit.optDouble("tender_wait_interest")));
						
					} else {
						ToastUtil.show(jsonObjSplit.optString("error_remark"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(content);
			}
		});

	}

	/**
	 * Asks safe_set for the trust and bank-card state, then picks the screen inside the callback,
	 * so nothing opens until the answer arrives.
	 */
	private void verificationHuifu(final int buttonStstus) {
		TreeMap<String, String> map = new TreeMap<>();
		map.put("module", "account");
		map.put("q", "safe_set");
		map.put("method", "get");
		map.put("user_id", UserConfig.getInstance().getUserId(getActivity()));
		HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				ToastUtil.show(content);
				super.onFailure(error, content);
			}

			@Override
			public void onFinish(String url) {
				if (mProgressBar != null)
					mProgressBar.dismiss();
				super.onFinish(url);
			}

			@Override
			public void onStart(String url) {
				// Normally already made in onCreateView, so this path only runs if that field is
				// null.
				if (mProgressBar == null)
					mProgressBar = ProgressDialogBar
							.createDialog(getActivity());
				mProgressBar.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// The tab may have left its activity before the answer came: then no screen opens.
				if (!isAdded())
					return;
				try {
					JSONObject jsonObjSplit = new JSONObject(content);
					if (jsonObjSplit.optString("result").equals(
							"success")) {
						trust_status = jsonObjSplit.optString("trust_status");
						bank_status = jsonObjSplit.optString("bank_status");
						
						// The choice works like this. If trust_status is "0", the user goes to
						// registration. Otherwise top-up opens TopUpActivity. For withdraw,
						// bank_status "0" shows a tip and opens card binding, and any other value
						// opens CashActivity. For example, trust "1", bank "0" and withdraw lead
						// to HuifuBindCardActivity.
						if ("0".equals(trust_status)) {
							startActivity(new Intent(getActivity(),
									RegisterHuihuActivity.class));
						} else {
							if (buttonStstus == 1) {
								// 充值
								startActivity(new Intent(getActivity(),
										TopUpActivity.class));
							} else {
								if ("0".equals(bank_status)) {
									ToastUtil
											.show(R.string.person_center_fragment_bank_card_tip);
									startActivity(new Intent(getActivity(),
											HuifuBindCardActivity.class));
								} else {
									// 提现
									startActivity(new Intent(getActivity(),
											CashActivity.class));
								}
							}
						}

					} else {
						// A result other than "success" opens no screen and only shows
						// error_remark.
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
	 * Public hook that runs the same account-data request as a pull, with the user id read again
	 * at call time.
	 */
	public void refresh() {
		getPersonCenterData();
	}
}
