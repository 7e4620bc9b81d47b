/*
 * Drives the products tab of MainActivity, the investment details screen and the screens it opens
 * under Robolectric against the backend of BackendTest, and checks what each list and field shows.
 * Each test builds activities, taps views, then polls with waitUntil until a reply has reached the
 * views, because replies are handled later on the main looper. The lists here show ten items a
 * page under one header row, so a count of 11 is one full page. Paging is tested by pulling up at
 * the end and down at the top. backendAnswers swaps the replies mid-test to force failures, empty
 * pages or unreadable lists.
 */
package com.ixsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.activity.BasicInformationActivity;
import com.ixsara.activity.EnterpriseInformationActivity;
import com.ixsara.activity.InvestmentDetailsActivity;
import com.ixsara.activity.InvestmentRecordActivity;
import com.ixsara.activity.MainActivity;
import com.ixsara.activity.ProductDetailsActivity;
import com.ixsara.bean.InvestmentProduct;
import com.ixsara.application.MyApplication;
import com.ixsara.fragment.InvestmentFragment;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.view.LinProgressBar;

/** The products tab and the product details. */
public class ProductsTest extends BackendTest {

	/**
	 * Walks the tab end to end: first page, second page, the end-of-list toast, a reload, opening
	 * details, then the claims page. The counts mean twelve products (13 rows with the header) and
	 * three claims (4 rows).
	 */
	@Test
	public void productsTabPagesReloadsOpensDetailsAndShowsClaims() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// indicator_two selects the products tab, whose list is then looked up on the main
		// activity itself.
		main.findViewById(R.id.indicator_two).performClick();
		final PullToRefreshListView products = (PullToRefreshListView) main.findViewById(R.id.investment_fragment_listview);
		final ListView list = products.getRefreshableView();
		waitUntil(() -> list.getCount() == 11); // the header row and the first page of ten
		assertEquals("新手专享标", text(row(list, 1), R.id.investment_fragment_name));
		assertEquals("12.00", text(row(list, 1), R.id.investment_fragment_interest_rate));

		// pull up at the end: the next page (two more, the full product last), then a toast past the last page
		scroll(list, 1);
		// A negative distance drags upward, the pull-up that asks for the next page. The result is
		// asserted true, so a pull that does not start a refresh fails here.
		assertTrue(pull(products, -300));
		// Waiting on isRefreshing as well as the count lets the next pull start from an idle list.
		waitUntil(() -> list.getCount() == 13 && !products.isRefreshing());
		assertEquals("安心贷201708期", text(row(list, 12), R.id.investment_fragment_name));
		assertTrue(pull(products, -300));
		waitUntil(() -> "没有更多数据了".equals(latestToast()) && !products.isRefreshing());
		// Still 13 (header plus 12): the pull past the last page only raised the toast and added
		// no rows.
		assertEquals(13, list.getCount());

		// pull down at the top reloads the first page only
		scroll(list, -1);
		assertTrue(pull(products, 300));
		// Back to 11 rows, so the reload replaces both pages with page one instead of appending to
		// them.
		waitUntil(() -> list.getCount() == 11 && !products.isRefreshing());

		// the first data row sits at position 1, under the header row
		list.performItemClick(row(list, 1), 1, 0);
		// The click starts InvestmentDetailsActivity, which next(...) builds so that its fields
		// can be read once the reply has arrived.
		final Activity details = next(InvestmentDetailsActivity.class);
		waitUntil(() -> "新手专享标".equals(text(details, R.id.activity_investment_details_name)));

		// the claims tab: two on sale, one sold
		main.findViewById(R.id.activity_product_creditor_layout).performClick();
		// The claims list sits in the same tab as the products, on the page shown after the claims
		// header is tapped.
		final ListView claims = ((PullToRefreshListView) main.findViewById(R.id.investment_creditor_listview)).getRefreshableView();
		waitUntil(() -> claims.getCount() == 4);
		assertEquals("安心贷201708期", text(row(claims, 1), R.id.investment_fragment_name));
		assertEquals("zhaoliu", text(row(claims, 1), R.id.creditor_fragment_interest_username));
		assertEquals("购买", text(row(claims, 1), R.id.creditor_fragment_buy));
		// Row 3 is the sold claim, so its button reads as transferred, while row 1 still offers to
		// buy.
		assertEquals("已转让", text(row(claims, 3), R.id.creditor_fragment_buy));
	}

	/**
	 * Detaching and attaching the tab fragment destroys and rebuilds its view. The rebuilt view
	 * must set up its inner pager and both lists again.
	 */
	@Test
	public void productsTabShowsItsTwoPagesAgainWhenItsViewIsMadeAgain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentManager fm = main.getSupportFragmentManager();
		// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
		// position 1 is the products tab.
		Fragment tab = fm.findFragmentByTag("android:switcher:" + R.id.main_activity_viewpager + ":1");
		// the main pager drops a tab's view and makes it again the same way
		fm.beginTransaction().detach(tab).commit();
		// executePendingTransactions runs each commit at once, so the detach is finished before
		// the attach begins.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tab).commit();
		fm.executePendingTransactions();
		// Two pages in the rebuilt inner pager: products and claims.
		assertEquals(2, ((ViewPager) tab.getView().findViewById(R.id.activity_product_viewpager)).getAdapter().getCount());
		final ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.investment_fragment_listview)).getRefreshableView();
		waitUntil(() -> list.getCount() == 11);
		assertEquals("新手专享标", text(row(list, 1), R.id.investment_fragment_name));
		tab.getView().findViewById(R.id.activity_product_creditor_layout).performClick();
		final ListView claims = ((PullToRefreshListView) tab.getView().findViewById(R.id.investment_creditor_listview)).getRefreshableView();
		waitUntil(() -> claims.getCount() == 4);
	}

	/**
	 * Product 20170801 is fully sold: surplus 0.00, progress 100, and 17 bids.
	 */
	@Test
	public void productDetailsShowFiguresScreensRecordsAndCalculator() throws Exception {
		final Activity details = details("20170801"); // the full product, 17 bids
		assertEquals("12.00", text(details, R.id.activity_investment_details_borrow_apr));
		assertEquals("12个月", text(details, R.id.activity_investment_details_borrow_period_name));
		assertEquals("100.00元", text(details, R.id.activity_investment_details_lowest_account));
		assertEquals("120000.00元", text(details, R.id.activity_investment_details_total_product));
		assertEquals("0.00元", text(details, R.id.activity_investment_details_surplus));
		assertEquals("17笔", text(details, R.id.activity_investment_details_investment_record_number));
		assertEquals(100, ((LinProgressBar) details.findViewById(R.id.activity_investment_details_borrow_account_scale_Progress)).getProgress());

		details.findViewById(R.id.activity_investment_details_product_details_layout).performClick();
		Activity product = next(ProductDetailsActivity.class);
		assertEquals("12个月", text(product, R.id.product_details_limit));
		assertEquals("100.00元", text(product, R.id.activity_product_details_amount));
		assertEquals("12.00%", text(product, R.id.activity_product_details_annual_income));
		assertEquals("无上限", text(product, R.id.activity_product_details_highest_amount));

		// the bid records, newest first, ten a page: a pull up brings the last seven
		details.findViewById(R.id.activity_investment_details_investment_record_layout).performClick();
		// The records screen is reached from the details row. Its list pages ten bids at a time.
		final PullToRefreshListView records = (PullToRefreshListView) next(InvestmentRecordActivity.class)
				.findViewById(R.id.investment_record_listview);
		final ListView list = records.getRefreshableView();
		// 17 bids give 11 rows first (header plus ten) and 18 after one pull up. Row 17 is then
		// the seventh bid of page two.
		waitUntil(() -> list.getCount() == 11);
		// Bidder names appear masked, keeping only the first and last letters.
		assertEquals("z***u", text(row(list, 1), R.id.investment_record_name));
		assertEquals("5000.00", text(row(list, 1), R.id.investment_record_money));
		scroll(list, 1);
		assertTrue(pull(records, -300));
		waitUntil(() -> list.getCount() == 18 && !records.isRefreshing());
		assertEquals("z***n", text(row(list, 17), R.id.investment_record_name));

		details.findViewById(R.id.activity_investment_details_information_layout).performClick();
		Activity borrower = next(BasicInformationActivity.class);
		assertEquals("jk01", text(borrower, R.id.activity_basic_information_borrower));
		assertEquals("35岁", text(borrower, R.id.activity_basic_information_age));

		// the calculator: 10000 for 12 months at 12%, interest paid monthly
		details.findViewById(R.id.activity_investment_calculator).performClick();
		// getLatestDialog returns the calculator dialog that the click has just shown.
		final Dialog calculator = ShadowDialog.getLatestDialog();
		((TextView) calculator.findViewById(R.id.calculator_money)).setText("10000");
		((TextView) calculator.findViewById(R.id.calculator_day)).setText("12");
		calculator.findViewById(R.id.calculator_complete).performClick();
		// 12% a year on 10000 for 12 months is 10000 × 0.12 × 12 / 12 = 1200.00. The result is
		// polled, not read right after the click.
		waitUntil(() -> "1200.00".equals(((TextView) calculator.findViewById(R.id.calculator_result)).getText().toString()));
	}

	/**
	 * Product 20170902 belongs to a company, so the information row opens
	 * EnterpriseInformationActivity instead of BasicInformationActivity.
	 */
	@Test
	public void detailsOfCompanyProductPullDownAndCalculatorRefusesEmptyFields() throws Exception {
		final Activity details = details("20170902"); // a company's product
		details.findViewById(R.id.activity_investment_details_information_layout).performClick();
		Activity company = next(EnterpriseInformationActivity.class);
		assertEquals("qiye02", text(company, R.id.activity_basic_information_borrower));
		assertEquals("李建国", text(company, R.id.activity_basic_information_corporate_representative));

		// pull down on the details reloads them
		final TextView name = (TextView) details.findViewById(R.id.activity_investment_details_name);
		// Blanking the name means only a fresh reply to the pull can put it back.
		name.setText("");
		PullToRefreshBase<?> scrollView = (PullToRefreshBase<?>) details.findViewById(R.id.activity_investment_details_scrollView);
		assertTrue(pull(scrollView, 300));
		waitUntil(() -> "稳盈宝3月期".equals(name.getText().toString()) && !scrollView.isRefreshing());

		details.findViewById(R.id.activity_investment_calculator).performClick();
		Dialog calculator = ShadowDialog.getLatestDialog();
		// Neither field filled: the amount is checked first and refused at once, with no wait for
		// a reply. With the amount typed, the term is refused next.
		calculator.findViewById(R.id.calculator_complete).performClick();
		assertEquals("请输入投资金额", latestToast());
		((TextView) calculator.findViewById(R.id.calculator_money)).setText("10000");
		calculator.findViewById(R.id.calculator_complete).performClick();
		assertEquals("请输入投资期限", latestToast());
		calculator.findViewById(R.id.calculator_exit).performClick(); // the keyboard is not up
		assertFalse(calculator.isShowing());
	}

	/** Taps on details that failed to load do nothing; a reload that finds the product full turns invest off. */
	@Test
	public void detailsTapsWithoutDataAndAReloadOfAFullProduct() throws Exception {
		// All replies fail, so the details never load and none of the four taps below has a
		// product to act on.
		backendAnswers(500, "");
		Intent intent = new Intent().putExtra("borrow_nid", "20170901");
		Activity failed = Robolectric.buildActivity(InvestmentDetailsActivity.class, intent).setup().get();
		waitUntil(() -> "网络异常，请稍后再试".equals(latestToast()));
		for (int id : new int[] { R.id.activity_investment_details_product_details_layout, R.id.activity_investment_calculator,
				R.id.activity_investment_details_investment_record_layout, R.id.activity_investment_details_information_layout })
			failed.findViewById(id).performClick();
		// None of the four taps started an activity.
		assertNull(shadowOf(failed).getNextStartedActivity());
		backendBack();
		// backendBack comes before this load, which succeeds and enables the invest button for
		// this product.
		Activity details = details("20170901");
		View button = details.findViewById(R.id.activity_investment_button);
		waitUntil(() -> button.isEnabled());
		// The reply to the reload sets borrow_account_scale to 100, fully subscribed, and this
		// must turn the invest button off.
		backendAnswers(200, "{\"result\":\"success\",\"list\":{\"borrow_account_scale\":\"100\"}}");
		assertTrue(pull((PullToRefreshBase<?>) details.findViewById(R.id.activity_investment_details_scrollView), 300));
		waitUntil(() -> !button.isEnabled());
	}

	/** A product with a highest amount shows it. */
	@Test
	public void productDetailsShowTheHighestAmount() {
		// Only tender_account_max is set. Every other field is left unset.
		InvestmentProduct product = new InvestmentProduct();
		product.setTender_account_max("50000");
		Intent intent = new Intent().putExtra("investmentProduct", product);
		Activity details = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
		// The value appears as given with 元 appended, with no decimals added, unlike the 100.00元
		// of a loaded product.
		assertEquals("50000元", text(details, R.id.activity_product_details_highest_amount));
	}

	/** Products and claims ask for a failed page again, start over in a view made again and empty with no pages; a tap outlives a shorter list. */
	@Test
	public void productsAndClaimsKeepTheirPagesAndSurviveAShorterList() throws Exception {
		// A logged-in user, so the claims page and its taps run as that user.
		loginAs("1", "zhangsan");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.indicator_two).performClick();
		PullToRefreshListView products = (PullToRefreshListView) main.findViewById(R.id.investment_fragment_listview);
		ListView list = products.getRefreshableView();
		waitUntil(() -> list.getCount() == 11);
		// A failed pull up must ask for the same page again, so the next good pull still brings
		// page two and the count reaches 13.
		pullUpFailingThenBack(products);
		waitUntil(() -> list.getCount() == 13 && !products.isRefreshing());

		// made again, as a pager does: page 1 alone
		FragmentManager fm = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_activity_viewpager + ":1")
				.getChildFragmentManager();
		// The products list is an InvestmentFragment inside the tab's child fragment manager.
		// Detaching and attaching it rebuilds only its view.
		for (Fragment f : fm.getFragments())
			if (f instanceof InvestmentFragment) {
				fm.beginTransaction().detach(f).commit();
				fm.executePendingTransactions();
				fm.beginTransaction().attach(f).commit();
				fm.executePendingTransactions();
			}
		PullToRefreshListView again = (PullToRefreshListView) main.findViewById(R.id.investment_fragment_listview);
		// The rebuilt view starts over at page one: 11 rows, not the 13 it held before.
		waitUntil(() -> again.getRefreshableView().getCount() == 11 && !again.isRefreshing());

		// the claims are refreshed to one while the user info of a tap on the second is on its way
		main.findViewById(R.id.activity_product_creditor_layout).performClick();
		PullToRefreshListView claimsView = (PullToRefreshListView) main.findViewById(R.id.investment_creditor_listview);
		ListView claims = claimsView.getRefreshableView();
		waitUntil(() -> claims.getCount() == 4);
		String oneClaim = "{\"result\":\"success\",\"total_page\":2,\"trust_status\":1,\"list\":[{\"borrow_name\":\"甲\",\"change_status\":\"0\"}]}";
		// From here each request gets one claim in page 1 of 2.
		backendAnswers(200, oneClaim);
		// refreshData is called on the fragment the application holds. Its reply stays queued
		// until the main looper runs.
		MyApplication.getInstance().getCreditorFragment().refreshData();
		Thread.sleep(1000); // its reply waits on the main looper
		// Position 2 is tapped while the list may already hold a single claim. The tap must still
		// end in a toast and not fail on the shorter list.
		claims.performItemClick(row(claims, 2), 2, 0);
		Thread.sleep(1000);
		waitUntil(() -> "该债权已转让，无法购买".equals(latestToast()));
		// 2 rows: the header plus the one claim of the refresh.
		assertEquals(2, claims.getCount());

		backendAnswers(500, "");
		scroll(claims, 1);
		// This pull up fails, leaving page two still to load.
		assertTrue(pull(claimsView, -300));
		waitUntil(() -> !claimsView.isRefreshing());
		backendAnswers(200, oneClaim);
		scroll(claims, 1);
		assertTrue(pull(claimsView, -300));
		// The retried page two adds its one claim: 3 rows.
		waitUntil(() -> claims.getCount() == 3 && !claimsView.isRefreshing());

		// NO_PAGES clears both lists down to the header row alone, a count of 1.
		backendAnswers(200, NO_PAGES);
		for (PullToRefreshListView view : new PullToRefreshListView[] { claimsView, again }) {
			scroll(view.getRefreshableView(), -1);
			assertTrue(pull(view, 300));
			waitUntil(() -> view.getRefreshableView().getCount() == 1 && !view.isRefreshing());
		}
	}

	/** Bid records ask for a failed page again, show a reply they cannot read and empty with no pages. */
	@Test
	public void bidRecordsAskForAFailedPageAgainAndShowAnUnreadableReply() throws Exception {
		// The records screen is opened directly for the product with 17 bids.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestmentRecordActivity.class).putExtra("borrow_nid", "20170801");
		final PullToRefreshListView records = (PullToRefreshListView) Robolectric.buildActivity(InvestmentRecordActivity.class, intent)
				.setup().get().findViewById(R.id.investment_record_listview);
		final ListView list = records.getRefreshableView();
		waitUntil(() -> list.getCount() == 11);
		// 18 = header plus 17 bids, reached after the failed page is asked again.
		pullUpFailingThenBack(records);
		waitUntil(() -> list.getCount() == 18 && !records.isRefreshing());

		// Counting toasts lets the wait spot a new toast even when its text matches an earlier
		// one.
		int toasts = ShadowToast.shownToastCount();
		// The second list item is a number, not an object, so the reply cannot be read as records.
		backendAnswers(200, "{\"result\":\"success\",\"total_page\":1,\"list\":[{\"username\":\"甲\"},7]}");
		scroll(list, -1);
		assertTrue(pull(records, 300));
		waitUntil(() -> ShadowToast.shownToastCount() > toasts && !records.isRefreshing());
		assertEquals("网络异常，请稍后再试", latestToast());
		// The list ends with 2 rows even though the reply raised the network toast.
		assertEquals(2, list.getCount());

		backendAnswers(200, NO_PAGES);
		scroll(list, -1);
		assertTrue(pull(records, 300));
		// With no pages the list keeps only its header row.
		waitUntil(() -> list.getCount() == 1 && !records.isRefreshing());
	}

	/** Opens the details of a product the way the lists do, once its name is shown. */
	private static Activity details(final String nid) throws Exception {
		// Waiting for a non-empty name ensures the details reply has arrived before callers read
		// any field.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestmentDetailsActivity.class).putExtra("borrow_nid", nid);
		final Activity details = Robolectric.buildActivity(InvestmentDetailsActivity.class, intent).setup().get();
		waitUntil(() -> text(details, R.id.activity_investment_details_name).length() > 0);
		return details;
	}

	/** Scrolls the list as a finger would (past the header row too) to its end (1) or top (-1), and lays it out. */
}
