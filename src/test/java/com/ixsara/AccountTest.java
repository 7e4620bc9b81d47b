/*
 * Robolectric tests of the account tab and the screens it opens. Most tests log a user in with
 * loginAs, build MainActivity, switch to the tab, then drive clicks, typed text, list pulls and
 * depository redirects against the backend started by BackendTest. Figures filled from network
 * replies are awaited with waitUntil, because they arrive only after the main looper has run. The
 * helpers tap, started and open chain a click to the intent it fires and build that intent's
 * activity, so the screens under test come from the app's real intents.
 */
package com.ixsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsara.activity.HuifuBindCardActivity;
import com.ixsara.activity.MainActivity;
import com.ixsara.activity.MyInvestmentDetailsActivity;
import com.ixsara.activity.RegisterHuihuActivity;
import com.ixsara.bean.MyListInvestmentInfo;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshListView;

/** The account tab with recharge and withdraw, fund management, my investments, transaction records. */
public class AccountTest extends BackendTest {

	/**
	 * Matches yyyy-MM-dd by digit count only, so the checks hold whatever timezone formats the
	 * timestamps.
	 */
	private static final String DATE = "\\d{4}-\\d{2}-\\d{2}";
	/**
	 * Set by startMain and read by the tests through text and tap.
	 */
	private MainActivity main;

	/** The tab's figures; recharge (empty refused) through the depository page refreshes them and closes TopUpActivity. */
	@Test
	public void rechargeRaisesTheAccountTotal() throws Exception {
		startMain("1", "zhangsan");
		// The total is filled asynchronously, so the test waits for it before checking earnings
		// and income.
		waitUntil(() -> text(main, R.id.person_center_fragment_total_tv).equals("46220.00"));
		assertEquals("100.00", text(main, R.id.person_center_fragment_earnings_tv));
		assertEquals("1120.00", text(main, R.id.person_center_fragment_income_tv));
		Activity topUp = open(tap(main, R.id.recharge));
		topUp.findViewById(R.id.activity_top_up_btn_next).performClick();
		assertEquals("请输入充值金额", latestToast());
		// A refused empty amount must start no activity.
		assertNull(shadowOf(topUp).getNextStartedActivity());
		((EditText) topUp.findViewById(R.id.activity_top_up_account_et)).setText("500");
		Activity huifu = open(tap(topUp, R.id.activity_top_up_btn_next));
		// playBrowser follows the depository page's redirect and hands the landing URL to the
		// screen's WebViewClient, which is expected to show the result dialog.
		AlertDialog done = playBrowser(huifu);
		assertEquals("充值成功", shadowOf(done).getMessage().toString());
		confirm(done);
		// After confirming, the total is expected to move from 46220.00 to 46720.00, which is the
		// 500 recharged.
		waitUntil(() -> text(main, R.id.person_center_fragment_total_tv).equals("46720.00"));
		// Confirming closes both the amount screen and the depository screen.
		assertTrue(topUp.isFinishing() && huifu.isFinishing());
	}

	/** Withdraw shows the card and balance, goes through the depository page; pull down reloads the tab. */
	@Test
	public void withdrawThroughDepositoryAndPullDownReloads() throws Exception {
		startMain("1", "zhangsan");
		Activity cash = open(tap(main, R.id.reflect));
		// The balance shown is the available 33100.00, not the 46220.00 total.
		waitUntil(() -> text(cash, R.id.activity_cash_account_balance_tv).equals("33100.00元"));
		assertEquals("张三", text(cash, R.id.activity_cash_account_information_tv));
		assertEquals("尾号：0123", text(cash, R.id.activity_cash_account_number));
		((EditText) cash.findViewById(R.id.activity_cash_account_et)).setText("100");
		Activity huifu = open(tap(cash, R.id.activity_cash_btn_next));
		AlertDialog done = playBrowser(huifu);
		// The tab is pulled down 300 px before the dialog is confirmed, so this reload comes from
		// the pull; 46220.00 less the 100 withdrawn is 46120.00.
		pull(main.findViewById(R.id.scrollView), 300);
		waitUntil(() -> text(main, R.id.person_center_fragment_total_tv).equals("46120.00"));
		assertEquals("提现成功", shadowOf(done).getMessage().toString());
		confirm(done);
		assertTrue(cash.isFinishing() && huifu.isFinishing());
	}

	/** The withdraw amount keeps to money form as it is typed; an empty one is refused. */
	@Test
	public void withdrawAmountRules() throws Exception {
		startMain("1", "zhangsan");
		Activity cash = open(tap(main, R.id.reflect));
		EditText amount = (EditText) cash.findViewById(R.id.activity_cash_account_et);
		// Each pair is the typed text and the text the field keeps: after a lone leading zero a
		// digit is refused, letters are removed, decimals are cut to two places, and "0.5" stays
		// as typed.
		String[][] typed = { { "05", "0" }, { "12a", "12" }, { "12.345", "12.34" }, { "0.5", "0.5" } };
		for (String[] t : typed) {
			amount.setText(t[0]);
			assertEquals(t[1], amount.getText().toString());
		}
		amount.setText("");
		cash.findViewById(R.id.activity_cash_btn_next).performClick();
		assertEquals("提现金额不能为空", latestToast());
		// The empty amount is refused before any activity starts.
		assertNull(shadowOf(cash).getNextStartedActivity());
	}

	/** Without a depository account both buttons open its registration; without a card withdraw binds one. */
	@Test
	public void rechargeAndWithdrawNeedAccountAndCard() throws Exception {
		// lisi has no depository account, so both buttons are expected to open the depository
		// registration.
		startMain("2", "lisi");
		assertEquals(RegisterHuihuActivity.class.getName(), tap(main, R.id.recharge).getComponent().getClassName());
		assertEquals(RegisterHuihuActivity.class.getName(), tap(main, R.id.reflect).getComponent().getClassName());
		// wangwu has an account but no bound card, so withdraw leads to card binding with a toast.
		startMain("3", "wangwu");
		assertEquals(HuifuBindCardActivity.class.getName(), tap(main, R.id.reflect).getComponent().getClassName());
		assertEquals("请先绑定银行卡", latestToast());
	}

	/** An answer that comes after the tab left its activity opens nothing. */
	@Test
	public void rechargeAnswerAfterLeavingOpensNothing() throws Exception {
		loginAs("1", "zhangsan");
		// The controller is kept so the activity can be destroyed while the recharge request is
		// still pending.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.indicator_three).performClick();
		waitUntil(() -> text(main, R.id.person_center_fragment_total_tv).equals("46220.00"));
		// Remembers the dialog shown before the click, so the wait below can tell the dialog the
		// click opens from any earlier one.
		Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.recharge).performClick();
		controller.pause().stop().destroy();
		// Waits until a newer dialog exists and has closed, which means the late reply has been
		// handled after destroy.
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Fund management shows the user's figures. */
	@Test
	public void fundManagementShowsTheFigures() throws Exception {
		startMain("1", "zhangsan");
		Activity fund = open(tap(main, R.id.person_center_fragment_fund_management_layout));
		// Account balance 35100.00 is available 33100.00 plus frozen 2000.00; adding principal
		// 10000.00 and income 1120.00 gives the total 46220.00.
		waitUntil(() -> text(fund, R.id.activity_fund_management_total_tv).equals("46220.00"));
		assertEquals("35100.00元", text(fund, R.id.activity_fund_management_account_balance_tv));
		assertEquals("33100.00元", text(fund, R.id.activity_fund_management_available_balance_tv));
		assertEquals("2000.00元", text(fund, R.id.activity_fund_management_frozen_balance_tv));
		assertEquals("10000.00元", text(fund, R.id.activity_fund_management_principal_tv));
		assertEquals("100.00元", text(fund, R.id.activity_fund_management_interest_received_tv));
		assertEquals("1120.00元", text(fund, R.id.activity_fund_management_collect_interest_tv));
	}

	/** My investments, paged by pulling up (a toast past the last page); a tap shows that investment. */
	@Test
	public void myInvestmentsPageAndOpenDetails() throws Exception {
		startMain("4", "zhaoliu");
		Activity mine = open(tap(main, R.id.person_center_fragment_my_investment_layout));
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.activity_my_investment_listView);
		ListView lv = list.getRefreshableView();
		// Adapter counts include the pull header row, so 11 is ten investments from the first page
		// and 17 adds six from the second.
		waitUntil(() -> lv.getAdapter().getCount() == 11);
		pullUp(list);
		waitUntil(() -> lv.getAdapter().getCount() == 17);
		pullUp(list);
		// A pull up past the last page adds no rows and shows this toast instead.
		waitUntil(() -> "没有更多数据了".equals(latestToast()));
		// Position 1 is the first investment, after the header.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("新手专享标", text(row, R.id.investment_fragment_item_tv_title));
		assertEquals("36000.00", text(row, R.id.activity_my_investment_item_investment_amount_tv));
		assertTrue(text(row, R.id.activity_my_investment_item_investment_time_tv).matches(DATE));
		// For this investment the expiry column holds fixed text rather than a date.
		assertEquals("满标后计算", text(row, R.id.activity_my_investment_item_expiration_time_tv));
		// The click is expected to start the details screen for that row, which carries the same
		// name, amount and date format.
		lv.performItemClick(row, 1, 0);
		Activity details = open(started(mine));
		assertEquals("新手专享标", text(details, R.id.activity_my_investment_details_project_name_tv));
		assertTrue(text(details, R.id.activity_my_investment_details_purchase_date_tv).matches(DATE));
		assertEquals("36000.00元", text(details, R.id.activity_my_investment_details_investment_amount_tv));
		assertEquals("36000.00元", text(details, R.id.activity_my_investment_details_principal_tv));
		assertEquals("360.00元", text(details, R.id.activity_my_investment_totals_income_tv));
		assertEquals("0.00元", text(details, R.id.activity_my_investment_details_received_income_tv));
	}

	/** DateUtils shows Unix seconds as a date and passes text that is no number on as it is. */
	@Test
	public void investmentDetailsDatesFromSecondsAndFromText() {
		MyListInvestmentInfo info = new MyListInvestmentInfo();
		info.setBorrow_name("稳盈宝3月期");
		// Addtime is Unix seconds; the expected text multiplies by 1000 and formats in the default
		// locale and zone, as the screen is expected to.
		info.setAddtime("1504267200");
		// A repay time that is not a number is expected to be shown unchanged.
		info.setRepay_last_time("到期日待定");
		info.setLowest_account("100");
		info.setTender_wait_capital("100");
		info.setRecover_account_all_interest("2.4");
		info.setRecover_account_all_interest_yes("0");
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("myListInvestmentInfo", info);
		Activity details = Robolectric.buildActivity(MyInvestmentDetailsActivity.class, intent).setup().get();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(1504267200000L)),
				text(details, R.id.activity_my_investment_details_purchase_date_tv));
		assertEquals("到期日待定", text(details, R.id.activity_my_investment_details_expiration_date_tv));
	}

	/** The investment amount is the one tendered, not the product's minimum; a figure left out stays blank. */
	@Test
	public void investmentDetailsShowTheTenderedAmountAndBearAMissingFigure() {
		MyListInvestmentInfo info = new MyListInvestmentInfo();
		// account_tender 500 differs from lowest_account 100, so the test shows which one the
		// amount field reads; 500 is shown as 500.00 with the unit.
		info.setAccount_tender("500");
		info.setLowest_account("100");
		// An empty figure is expected to leave the principal field empty instead of failing or
		// showing 0.00.
		info.setTender_wait_capital("");
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("myListInvestmentInfo", info);
		Activity details = Robolectric.buildActivity(MyInvestmentDetailsActivity.class, intent).setup().get();
		assertEquals("500.00元", text(details, R.id.activity_my_investment_details_investment_amount_tv));
		assertEquals("", text(details, R.id.activity_my_investment_details_principal_tv));
	}

	/** Transaction records, income signed "+" and spending "-", dated, the next page on a pull up. */
	@Test
	public void transactionRecordsSignedDatedAndPaged() throws Exception {
		startMain("4", "zhaoliu");
		Activity records = open(tap(main, R.id.person_center_fragment_my_transaction_records_layout));
		PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.activity_my_transaction_listView);
		ListView lv = list.getRefreshableView();
		waitUntil(() -> lv.getAdapter().getCount() == 11);
		View spent = lv.getAdapter().getView(1, null, lv);
		assertEquals("投资", text(spent, R.id.investment_record_name));
		assertEquals("-36000.00", text(spent, R.id.investment_record_money));
		// Record times carry hours and minutes after the date.
		assertTrue(text(spent, R.id.investment_record_time).matches(DATE + " \\d{2}:\\d{2}"));
		assertEquals("投资[新手专享标]", text(spent, R.id.investment_record_status));
		View earned = lv.getAdapter().getView(2, null, lv);
		assertEquals("利息收入", text(earned, R.id.investment_record_name));
		assertEquals("+50.00", text(earned, R.id.investment_record_money));
		pullUp(list);
		// The second page takes the count from 11 to 21, ten more records.
		waitUntil(() -> lv.getAdapter().getCount() == 21);
	}

	/** My investments ask for a failed page again, show a reply they cannot read and empty with no pages; so do transaction records. */
	@Test
	public void investmentsAndRecordsAskForAFailedPageAgain() throws Exception {
		startMain("4", "zhaoliu");
		Activity mine = open(tap(main, R.id.person_center_fragment_my_investment_layout));
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.activity_my_investment_listView);
		ListView lv = list.getRefreshableView();
		waitUntil(() -> lv.getAdapter().getCount() == 11);
		// The first pull up fails with status 500; the retry after the backend returns must still
		// ask for page two, so the count becomes 17 as on a normal second page.
		pullUpFailingThenBack(list);
		waitUntil(() -> lv.getAdapter().getCount() == 17 && !list.isRefreshing());
		int toasts = ShadowToast.shownToastCount();
		// The list holds one readable entry and a bare number; the expected result is an error
		// toast and a list of the header plus one row.
		backendAnswers(200, "{\"result\":\"success\",\"total_page\":1,\"list\":[{\"borrow_name\":\"甲\"},7]}");
		pullDown(list);
		waitUntil(() -> ShadowToast.shownToastCount() > toasts && !list.isRefreshing());
		assertEquals("网络异常，请稍后再试", latestToast());
		assertEquals(2, lv.getAdapter().getCount());
		// A pull down answered with no pages must clear the rows and leave only the header.
		emptiedWithNoPages(list);

		Activity records = open(tap(main, R.id.person_center_fragment_my_transaction_records_layout));
		PullToRefreshListView recordList = (PullToRefreshListView) records.findViewById(R.id.activity_my_transaction_listView);
		ListView rv = recordList.getRefreshableView();
		waitUntil(() -> rv.getAdapter().getCount() == 11);
		pullUpFailingThenBack(recordList);
		// As with investments, the retry after the failure must load the second page, giving 21.
		waitUntil(() -> rv.getAdapter().getCount() == 21 && !recordList.isRefreshing());
		assertEquals("利息收入", text(rv.getAdapter().getView(11, null, rv), R.id.investment_record_name)); // page 2, not 3
		emptiedWithNoPages(recordList);
	}

	private void startMain(String userId, String userName) {
		loginAs(userId, userName);
		// Login happens before the build so the tab finds the user when it loads.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// indicator_three switches MainActivity to the tab these tests read.
		main.findViewById(R.id.indicator_three).performClick();
	}

	/** Clicks the view and waits for the activity it starts. */
	private static Intent tap(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		// started polls until the click has fired an intent, so a tap that starts nothing times
		// out after ten seconds.
		return started(from);
	}

	private static Activity open(Intent intent) throws Exception {
		// Builds the activity class the intent names, so a caller need not know which screen a tap
		// opens.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Scrolls the list to its end and pulls up there. */
	private static void pullUp(PullToRefreshListView list) {
		// Selecting the last row puts the list at its end before the drag; idling lets that
		// selection be laid out first.
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// A negative distance drags upward from near the bottom edge.
		pull(list, -300);
	}

	/** A pull down that the backend answers with no pages leaves only the header row. */
	private void emptiedWithNoPages(PullToRefreshListView list) throws Exception {
		// Answers every request with total_page 0 and an empty list until backendBack.
		backendAnswers(200, NO_PAGES);
		pullDown(list);
		waitUntil(() -> list.getRefreshableView().getAdapter().getCount() == 1 && !list.isRefreshing());
		// Restores the seeded backend so later steps get its normal answers.
		backendBack();
	}

	/** Scrolls the list to its top and pulls down there. */
	private static void pullDown(PullToRefreshListView list) {
		// Scrolls fully up and lays out first, because a pull down only refreshes at the top.
		scroll(list.getRefreshableView(), -1);
		// pull returns whether a refresh started, so this fails when the list was not at its top.
		assertTrue(pull(list, 300));
	}
}
