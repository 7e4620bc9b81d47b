/*
 * Shows one investment product, identified by the "borrow_nid" extra, and loads its details from
 * the server on creation, on pull-down refresh and whenever refreshData is called. Each successful
 * load rebuilds three beans (idInfo, investmentProduct and basicInformation), fills the text views
 * and the progress bar, and decides whether the invest button is enabled. The detail rows, the
 * calculator and the invest button read those beans, so they do nothing, or stay disabled, until a
 * load has succeeded. Tapping invest checks the login, then asks the server for the user's account
 * status and opens either the purchase screen or the registration screen. A single shared Intent
 * field carries every launch that does not build its own.
 */
package com.ixsara.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsara.application.MyApplication;
import com.ixsara.base.BaseActivity;
import com.ixsara.bean.InvestmentBasicInformation;
import com.ixsara.bean.InvestmentDetailsInfo;
import com.ixsara.bean.InvestmentProduct;
import com.ixsara.config.CreateCode;
import com.ixsara.config.UserConfig;
import com.ixsara.http.HCKHttpResponseHandler;
import com.ixsara.http.HttpUtil;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshScrollView;
import com.ixsara.utils.StringUtils;
import com.ixsara.utils.ToastUtil;
import com.ixsara.view.CalculatorDialog;
import com.ixsara.view.LinProgressBar;
import com.ixsara.view.ProgressDialogBar;

import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资详情界面
 * 
 */
public class InvestmentDetailsActivity extends BaseActivity implements View.OnClickListener {

	/** 产品名称 */
	private TextView mTitle_name;
	/** 发售时间 */
	private TextView mVerify_time;
	/** 年化利率 */
	private TextView mBorrow_apr;
	/** 产品封闭期 */
	private TextView mBorrow_period_name;
	/** 起投金额 */
	private TextView mLowest_account;
	/** 资金需求进度 */
	private LinProgressBar mProgressBar_borrow_account_scale;
	/** 产品总额 */
	private TextView mTotal_product;
	/** 剩余可投 */
	private TextView mSurplus;
	/** 刷新View */
	private PullToRefreshScrollView mScrollView;
	/** 还款方式 */
	private TextView mStyle_name;
	/** 计息日期 */
	private TextView mTender_time;
	/** 放款日期 */
	private TextView mTender_dist;
	/** 平均加息年化率 */
	private TextView mAward_account;
	/** 投资记录笔数 */
	private TextView record_number;
	/** 可投标 */
	private Button activity_investment_button;
	/** 产品类别 */
	private String product_type;
	/** 自定义加载框 */
	private ProgressDialogBar mProgressBar;
	/** 账户余额 */
	private String balanceMoney;
	/** 汇付账户状态 */
	private int trust_status;
	/** 标的详情id */
	private String borrow_nid;
	/** 标的详情信息 */
	private InvestmentDetailsInfo idInfo;
	/** 销售信息 */
	private InvestmentProduct investmentProduct;
	/** 借款基本信息 */
	private InvestmentBasicInformation basicInformation;
	/** 项目进行状态 */
	private String borrow_status_nid;
	/** 跳转页面的Intent */
	private Intent intent = new Intent();	
	/** 汇付账号状态 */
	private int HuifuStatus = 1;		
	/** 计算器自定义弹窗 */
	private CalculatorDialog calculatorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance with the application singleton before the layout is set.
		MyApplication.getInstance().setInvestmentDetailsActivity(this);
		setContentView(R.layout.activity_investment_details);
		// A missing extra leaves borrow_nid null, and that null is what every later detail request
		// map carries.
		borrow_nid = getIntent().getStringExtra("borrow_nid");
		intiView();
		// Views must be bound before this call, because the response handler writes straight into
		// them.
		getDetailsFromServer();// 从服务端获取详情信息
	}

	private void intiView() {
		initActionBar();
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_investment_details_scrollView);
		// Only a pull-down reloads; the pull-up callback below is left empty.
		mScrollView.setOnRefreshListener(MyOnRefreshListener());
		mTitle_name = (TextView) findViewById(R.id.activity_investment_details_name);
		mVerify_time = (TextView) findViewById(R.id.activity_investment_details_verify_time);
		mBorrow_apr = (TextView) findViewById(R.id.activity_investment_details_borrow_apr);
		mBorrow_period_name = (TextView) findViewById(R.id.activity_investment_details_borrow_period_name);
		mLowest_account = (TextView) findViewById(R.id.activity_investment_details_lowest_account);
		mTotal_product = (TextView) findViewById(R.id.activity_investment_details_total_product);
		mSurplus = (TextView) findViewById(R.id.activity_investment_details_surplus);
		mStyle_name = (TextView) findViewById(R.id.activity_investment_details_style_name_tv);
		mTender_time = (TextView) findViewById(R.id.activity_investment_details_tender_time_tv);
		mTender_dist = (TextView) findViewById(R.id.activity_investment_details_tender_dist_tv);
		mAward_account = (TextView) findViewById(R.id.activity_investment_details_award_account_tv);
		record_number = (TextView) findViewById(R.id.activity_investment_details_investment_record_number);
		findViewById(R.id.activity_investment_details_product_details_layout).setOnClickListener(this);
		findViewById(R.id.activity_investment_details_investment_record_layout).setOnClickListener(this);
		findViewById(R.id.activity_investment_details_information_layout).setOnClickListener(this);
		activity_investment_button = (Button) findViewById(R.id.activity_investment_button);
		// Only a successful detail load, through the scale and status checks in
		// getDetailsFromServer, can enable the button.
		activity_investment_button.setEnabled(false);// 默认不可用
		activity_investment_button.setOnClickListener(this);
		initMyProgressBar();
	}

	private void initMyProgressBar() {
		mProgressBar_borrow_account_scale = (LinProgressBar) findViewById(R.id.activity_investment_details_borrow_account_scale_Progress);
		// A max of 100 matches the percentage scale that the detail response supplies as
		// "borrow_account_scale".
		mProgressBar_borrow_account_scale.setMax(100);
		Drawable drawable = getResources().getDrawable(R.drawable.progress_indicator);
		// The indicator is two pixels wider than its image and half as tall; a 20x30 image, for
		// example, gets bounds 0,0,22,15, since integer division drops the remainder.
		Rect r = new Rect(0, 0, drawable.getIntrinsicWidth() + 2, drawable.getIntrinsicHeight() / 2);
		drawable.setBounds(r);
		mProgressBar_borrow_account_scale.setProgressIndicator(drawable);
		mProgressBar_borrow_account_scale.setVisibility(View.VISIBLE);
	}

	private PullToRefreshBase.OnRefreshListener2<ScrollView> MyOnRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The reload starts 300 ms after the pull, and getDetailsFromServer's onFinish
				// calls onRefreshComplete to end the pull animation.
				mScrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						getDetailsFromServer();// 从服务端获取详情数据信息
					}
				}, 300);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}

		};
	}

	private void initActionBar() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);// 退出
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(R.string.activity_investment_details);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		findViewById(R.id.activity_investment_calculator).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.activity_investment_details_product_details_layout:// 产品详情
			if (investmentProduct == null)// 详情未加载
				break;
			intent.setClass(InvestmentDetailsActivity.this, ProductDetailsActivity.class);
			intent.putExtra("investmentProduct", investmentProduct);
			startActivity(intent);
			break;
		case R.id.activity_investment_details_investment_record_layout:// 投资记录
			if (idInfo == null)// 详情未加载
				break;
			intent.setClass(InvestmentDetailsActivity.this, InvestmentRecordActivity.class);
			intent.putExtra("borrow_nid", borrow_nid);
			// idInfo, investmentProduct and basicInformation are only set after a successful
			// detail load, and these branches read them: until then a tap does nothing.
			intent.putExtra("tender_counts", idInfo.getTender_counts());
			startActivity(intent);
			break;
		case R.id.activity_investment_details_information_layout:// 产品相关信息
			if (basicInformation == null)// 详情未加载
				break;
			// Only the exact string "1" picks the enterprise screen; any other value, including
			// the empty string that optString returns for a missing key, picks the personal
			// information screen.
			if ("1".equals(basicInformation.getIscompany())) {// =1时，表示的是 企业信息
				intent.setClass(InvestmentDetailsActivity.this, EnterpriseInformationActivity.class);
				intent.putExtra("basicInformation", basicInformation);
				startActivity(intent);
			} else {
				intent.setClass(InvestmentDetailsActivity.this, BasicInformationActivity.class);
				intent.putExtra("basicInformation", basicInformation);
				startActivity(intent);
			}
			break;
		case R.id.activity_investment_calculator:// 计算器
			showCalculatorDialog();
			break;
		case R.id.activity_investment_button:// 立即投标
			investmentJudgment();
			break;
		default:
			break;
		}
	}

	/** 投资条件是否符合，若符合则用户去购买产品，否则另处理，即投资条件判断 */
	private void investmentJudgment() {
		// 判断是否登录，若登录则请求汇付状态，否则跳转登录界面
		String userId = UserConfig.getInstance().getUserId(InvestmentDetailsActivity.this);// 获取用户信息
		// An empty user id from UserConfig counts as not logged in.
		if (StringUtils.isEmpty(userId)) {// 跳转登录界面
			ToastUtil.show(R.string.activity_my_investment_details_no_login);
			// Request code 1 is passed, but onActivityResult never looks at the request code.
			startActivityForResult(new Intent(InvestmentDetailsActivity.this, LoginActivity.class), 1);
		} else {// 用户已登录，则进行接口请求
			getVipStatus();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode alone, so a result of 3002 from any screen this one started,
		// login included, opens LockSetupActivity with request code 0.
		switch (resultCode) {
		case 3002:
			// 设置交易密码界面
			Intent RequestTradepwd_intent = new Intent(this, LockSetupActivity.class);
			startActivityForResult(RequestTradepwd_intent, 0);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 判断是否汇付
	 */
	private void getVipStatus() {
		// A TreeMap keeps the keys sorted, so CreateCode.getUrl receives them in the order method,
		// module, q, user_id.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("module", "users");
		map.put("q", "mobile_get_user_result");
		map.put("method", "get");
		map.put("user_id", UserConfig.getInstance().getUserId(InvestmentDetailsActivity.this));
		HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String responseBody) {
				ToastUtil.show(responseBody);
				super.onFailure(error, responseBody);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				JSONObject storeJson;
				try {
					storeJson = new JSONObject(content);
					// optString returns an empty string for a missing "result", so any answer
					// other than "success" opens no screen and changes no field.
					if (storeJson.optString("result").equals("success")) {
						trust_status = storeJson.optInt("trust_status");
						balanceMoney = storeJson.optString("_balance");
						// trust_status comes from optInt and is 0 when absent; a value of 1
						// matches HuifuStatus and opens the purchase screen, while 0 or any other
						// value opens the registration screen.
						if (HuifuStatus == trust_status) {// 用户已经做过汇付全部操作
							// 跳转用户购买界面
							intent.setClass(InvestmentDetailsActivity.this, InvestmentBuyActivity.class);
							intent.putExtra("borrow_nid", borrow_nid);
							// These extras come from the most recent detail load, so the purchase
							// screen sees the remaining amount and minimum as of that load, not as
							// of this tap.
							intent.putExtra("product_type", investmentProduct.getProduct_type());
							intent.putExtra("name", idInfo.getName());
							intent.putExtra("borrow_account_wait", idInfo.getBorrow_account_wait());
							intent.putExtra("lowest_account", idInfo.getLowest_account());
							intent.putExtra("balanceMoney", balanceMoney);
							startActivity(intent);
						} else {// 跳转汇付注册界面
							intent.setClass(InvestmentDetailsActivity.this, RegisterHuihuActivity.class);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Whether or not parsing succeeded, the handler's two-argument onSuccess then
				// receives the same status and body.
				onSuccess(statusCode, content);
			}

			@Override
			public void onStart(String url) {
				// The dialog is created once and shared by both requests; onFinish dismisses it,
				// so onStart must run first to create it.
				if (mProgressBar == null)
					mProgressBar = ProgressDialogBar.createDialog(InvestmentDetailsActivity.this);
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

	/** 显示计算器对话框 */
	private void showCalculatorDialog() {
		// Before the first successful load there is nothing to feed the calculator, so the tap is
		// ignored.
		if (idInfo == null)
			return;
		calculatorDialog = new CalculatorDialog(this, idInfo.getBorrow_apr(), idInfo.getStyle_nid());
		calculatorDialog.show();
	}

	/** 从服务端获取详情信息 */
	private void getDetailsFromServer() {
		// Sorted by the TreeMap, the parameters reach CreateCode.getUrl as borrow_nid, method,
		// module, q.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("module", "borrow");// 模块名称
		map.put("q", "get_view_one");// 要调用的函数名称
		map.put("method", "get");
		map.put("borrow_nid", borrow_nid);
		HttpUtil.get(CreateCode.getUrl(map), new HCKHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String responseBody) {
				ToastUtil.show(responseBody);
				super.onFailure(error, responseBody);
			}

			@Override
			public void onSuccess(String content) {
				JSONObject storeJson;
				try {
					storeJson = new JSONObject(content);
					// Only a "success" result changes state; any other result leaves the beans and
					// views with the previous load's values.
					if (storeJson.optString("result").equals("success")) {
						// getJSONObject throws when "list" is missing, and the catch below then
						// leaves everything unchanged.
						JSONObject listObject = storeJson.getJSONObject("list");
						// 标的信息
						idInfo = new InvestmentDetailsInfo();
						idInfo.setBorrow_apr(listObject.optString("borrow_apr"));
						idInfo.setStyle_nid(listObject.optString("style_nid"));// 用来做计算器加载数据判断
						idInfo.setName(listObject.optString("name"));// 借款标题
						idInfo.setVerify_time(listObject.optString("verify_time"));// 发布日期
						idInfo.setBorrow_period_name(listObject.optString("borrow_period_name"));// 产品封闭期
						idInfo.setLowest_account(listObject.optString("lowest_account"));// 起投金额
						idInfo.setAccount(listObject.optString("account"));// 账户总额
						idInfo.setBorrow_account_wait(listObject.optString("borrow_account_wait"));// 待投金额
						idInfo.setStyle_name(listObject.optString("style_name"));// 还款方式
						idInfo.setTender_time(listObject.optString("tender_time"));// 计息日期
						idInfo.setTender_dist(listObject.optString("tender_dist"));// 放款日期
						idInfo.setAward_account(listObject.optString("award_account"));// 平均加息年化率
						idInfo.setTender_counts(listObject.optInt("tender_counts"));// 投标数量
						// 填充TextView
						mTitle_name.setText(idInfo.getName());
						mVerify_time.setText(idInfo.getVerify_time());
						mBorrow_apr.setText(idInfo.getBorrow_apr());
						mBorrow_period_name.setText(idInfo.getBorrow_period_name());
						mLowest_account.setText(idInfo.getLowest_account() + "元");
						// 资金需求进度
						mProgressBar_borrow_account_scale.setIndicatorProgress(listObject.optDouble("borrow_account_scale"));
						mTotal_product.setText(idInfo.getAccount() + "元");
						mSurplus.setText(idInfo.getBorrow_account_wait() + "元");
						mStyle_name.setText(idInfo.getStyle_name());
						mTender_time.setText(idInfo.getTender_time());
						mTender_dist.setText(idInfo.getTender_dist());
						// An empty award rate, which includes a missing key, is shown as "0"
						// rather than as a blank.
						if (StringUtils.isEmpty(idInfo.getAward_account())) {
							mAward_account.setText("0");
						} else {
							mAward_account.setText(idInfo.getAward_account());
						}
						// tender_counts is read with optInt, so a missing key shows as "0笔".
						record_number.setText(String.valueOf(idInfo.getTender_counts()) + "笔");
						// optInt truncates the scale, so 99.6 becomes 99 and still enables the
						// button. A missing key reads as 0 and also enables it. A full product
						// disables it again on a reload.
						activity_investment_button.setEnabled(listObject.optInt("borrow_account_scale") < 100);
						borrow_status_nid = listObject.optString("borrow_status_nid");
						// A "wait" status disables the button even when the scale is below 100,
						// and this check runs after the scale check, so it takes precedence.
						if ("wait".equals(borrow_status_nid)) {
							activity_investment_button.setEnabled(false);
						}
						// ***************************************************
						// 销售信息
						investmentProduct = new InvestmentProduct();
						JSONObject product_detail = listObject.getJSONObject("product_detail");
						investmentProduct.setProduct_type(product_detail.optString("product_type"));
						investmentProduct.setBack_style(product_detail.optString("back_style"));
						investmentProduct.setLowestaccount(product_detail.optString("lowestaccount"));
						investmentProduct.setTender_account_max(product_detail.optString("tender_account_max"));
						investmentProduct.setProduct_where(product_detail.optString("product_where"));
						investmentProduct.setRelated_fee(product_detail.optString("related_fee"));
						investmentProduct.setBorrow_apr(product_detail.optString("borrow_apr"));
						investmentProduct.setChange_desc(product_detail.optString("change_desc"));
						investmentProduct.setBorrow_periodname(product_detail.optString("borrow_periodname"));
						// ***************************************************
						// 基本信息
						basicInformation = new InvestmentBasicInformation();
						JSONObject borrow_info = listObject.getJSONObject("borrow_info");
						basicInformation.setBorrowusername(borrow_info.optString("borrowusername"));
						basicInformation.setBorrowrealname(borrow_info.optString("borrowrealname"));
						basicInformation.setBorrowage(borrow_info.optString("borrowage"));
						basicInformation.setHouse_hold(borrow_info.optString("house_hold"));
						basicInformation.setMarital(borrow_info.optString("marital"));
						basicInformation.setSchool_record(borrow_info.optString("school_record"));
						basicInformation.setIscompany(borrow_info.optString("iscompany"));
						basicInformation.setBorrowowner(borrow_info.optString("borrowowner"));
						basicInformation.setBorrowbusicode(borrow_info.optString("borrowbusicode"));
						basicInformation.setTaxcode(borrow_info.optString("taxcode"));
						basicInformation.setOrgcode(borrow_info.optString("orgcode"));
						basicInformation.setRegmoney(borrow_info.optString("regmoney"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The handler's own onSuccess runs after parsing, whether or not the JSON was
				// valid.
				super.onSuccess(content);
			}

			@Override
			public void onStart(String url) {
				if (mProgressBar == null)
					mProgressBar = ProgressDialogBar.createDialog(InvestmentDetailsActivity.this);
				mProgressBar.show();
				super.onStart(url);
			}

			@Override
			public void onFinish(String url) {
				// onRefreshComplete runs after every load, not only after a pull, so a refresh
				// started by onCreate or refreshData also ends any pull animation.
				if (mScrollView != null)
					mScrollView.onRefreshComplete();
				mProgressBar.dismiss();
				super.onFinish(url);
			}

		});
	}

	/**
	 * 刷新页面数据
	 */
	public void refreshData() {
		// Public entry point for a reload; it sends the same request as onCreate and the pull-down
		// refresh.
		getDetailsFromServer();
	}

}
