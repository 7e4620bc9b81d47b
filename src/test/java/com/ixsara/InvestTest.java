/*
 * Robolectric tests of buying. A product investment goes from InvestmentDetailsActivity through
 * InvestmentBuyActivity to HuiFuPayActivity, and a claim goes from the claims tab through
 * CreditorBuyActivity to HuiFuCreditorPayActivity. Each step is built from the intent the previous
 * screen started, and playBrowser resolves the depository redirect into the result dialog. The
 * tests cover login and account gates, amount checks, refreshed balances after a purchase, an
 * error page for a reused request, and decimal-comma locales.
 */
package com.ixsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.activity.CreditorBuyActivity;
import com.ixsara.activity.HuiFuCreditorPayActivity;
import com.ixsara.activity.HuiFuPayActivity;
import com.ixsara.activity.InvestmentBuyActivity;
import com.ixsara.activity.InvestmentDetailsActivity;
import com.ixsara.activity.LoginActivity;
import com.ixsara.activity.MainActivity;
import com.ixsara.activity.RegisterHuihuActivity;
import com.ixsara.bean.CreditorInfo;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshListView;

/** Investing in a product and buying a claim through the depository pages. */
public class InvestTest extends BackendTest {

	/** Seed product 20170901: 100000.00 in all, 62000.00 left, 100.00 minimum; zhangsan (id 1) has 33100.00. */
	@Test
	public void investAsksForLoginAndChecksTheAmount() throws Exception {
		// No user is logged in yet, so invest is expected to lead to LoginActivity.
		InvestmentDetailsActivity details = openDetails();
		assertEquals(LoginActivity.class.getName(), invest(details).getComponent().getClassName());
		assertEquals("请先登录", latestToast());
		loginAs("2", "lisi"); // no depository account
		assertEquals(RegisterHuihuActivity.class.getName(), invest(details).getComponent().getClassName());
		loginAs("1", "zhangsan");
		// zhangsan has an account and a card, so invest opens the amount screen with the remaining
		// amount and balance.
		Activity buy = Robolectric.buildActivity(InvestmentBuyActivity.class, invest(details)).setup().get();
		assertEquals("62000.00", text(buy, R.id.buy_investment_activity_amount));
		assertEquals("33100.00", text(buy, R.id.buy_investment_activity_available_amount));
		// Each case types an amount and expects a toast: empty, below the 100.00 minimum, above
		// the 62000.00 left, and 40000, which fits the product but exceeds the 33100.00 balance.
		String[][] cases = { { "", "请输入投资金额" }, { "50", "投资金额不能低于起投金额" }, { "70000", "投资金额不能超过剩余可投金额" },
				{ "40000", "账户可用余额不足" } };
		for (String[] c : cases) {
			((EditText) buy.findViewById(R.id.buy_investment_activity_investment_amount)).setText(c[0]);
			buy.findViewById(R.id.buy_investment_activity_investment).performClick();
			// The typed amount is the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], latestToast());
		}
		// No refused amount may start the payment screen.
		assertNull(shadowOf(buy).getNextStartedActivity());
	}

	@Test
	public void investPaysAndRefreshesTheDetails() throws Exception {
		loginAs("1", "zhangsan");
		InvestmentDetailsActivity details = openDetails();
		Activity buy = Robolectric.buildActivity(InvestmentBuyActivity.class, invest(details)).setup().get();
		Activity pay = payScreen(buy, "1000");
		AlertDialog dialog = playBrowser(pay);
		assertEquals("投资成功", shadowOf(dialog).getMessage().toString());
		confirm(dialog);
		assertTrue(pay.isFinishing());
		assertTrue(buy.isFinishing());
		final TextView surplus = (TextView) details.findViewById(R.id.activity_investment_details_surplus);
		// Investing 1000 takes the remaining amount from 62000.00 to 61000.00; the balance checked
		// below falls from 33100.00 to 32100.00.
		waitUntil(() -> "61000.00元".equals(surplus.getText().toString()));
		Activity again = Robolectric.buildActivity(InvestmentBuyActivity.class, invest(details)).setup().get();
		assertEquals("32100.00", text(again, R.id.buy_investment_activity_available_amount));
	}

	/** A page fetched twice (a reload): the depository refuses the used token with an error page. */
	@Test
	public void depositoryErrorPageShowsTheMessageAndCloses() throws Exception {
		loginAs("1", "zhangsan");
		InvestmentDetailsActivity details = openDetails();
		Activity buy = Robolectric.buildActivity(InvestmentBuyActivity.class, invest(details)).setup().get();
		Activity pay = payScreen(buy, "1000");
		// Fetching the payment URL once here uses up its request, so the redirect that playBrowser
		// then follows lands on the error page.
		landingOf(shadowOf((WebView) pay.findViewById(R.id.huifupay_wv)).getLastLoadedUrl());
		AlertDialog dialog = playBrowser(pay);
		assertEquals("无效或已使用的请求", shadowOf(dialog).getMessage().toString());
		confirm(dialog);
		assertTrue(pay.isFinishing());
		// Only the payment screen closes on this error; the amount screen stays open.
		assertFalse(buy.isFinishing());
	}

	/** Seed claims on sale: tender 2 at 19900.00, tender 4 at 14950.00 (both zhaoliu's). */
	@Test
	public void buyClaimFromTheClaimsTab() throws Exception {
		loginAs("1", "zhangsan");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.indicator_two).performClick();
		main.findViewById(R.id.activity_product_creditor_layout).performClick();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.investment_creditor_listview))
				.getRefreshableView();
		// The count includes the pull header, so four rows means three claims.
		waitUntil(() -> list.getAdapter().getCount() == 4); // the pull header and three claims
		// Position 1 is the first claim, tender 2 at 19900.00.
		Activity buy = Robolectric.buildActivity(CreditorBuyActivity.class, tapClaim(main, list, 1)).setup().get();
		assertEquals("19900.00", text(buy, R.id.buy_creditor_activity_Transfer_amount));
		// The balance is filled by a reply, so it is awaited.
		waitUntil(() -> "33100.00".equals(text(buy, R.id.buy_creditor_available_balance)));
		buy.findViewById(R.id.buy_creditor_button).performClick();
		Intent next = started(buy);
		assertEquals(HuiFuCreditorPayActivity.class.getName(), next.getComponent().getClassName());
		Activity pay = Robolectric.buildActivity(HuiFuCreditorPayActivity.class, next).setup().get();
		AlertDialog dialog = playBrowser(pay);
		assertEquals("购买成功", shadowOf(dialog).getMessage().toString());
		confirm(dialog);
		assertTrue(pay.isFinishing());
		assertTrue(buy.isFinishing());
		// the refreshed list shows the bought claim second, as transferred
		waitUntil(() -> "19900.00".equals(text(row(list, 2), R.id.creditor_fragment_transfer_money)));
		assertEquals("已转让", text(row(list, 2), R.id.creditor_fragment_buy));
		// the other claim now costs more than the balance left
		Activity second = Robolectric.buildActivity(CreditorBuyActivity.class, tapClaim(main, list, 1)).setup().get();
		// 33100.00 less 19900.00 leaves 13200.00, below the 14950.00 claim now first in the list.
		waitUntil(() -> "13200.00".equals(text(second, R.id.buy_creditor_available_balance)));
		second.findViewById(R.id.buy_creditor_button).performClick();
		assertEquals("账户余额不足，请先充值", latestToast());
	}

	/** In a decimal-comma locale the amounts keep their point; a lone point counts as no amount; a reply without the url is told. */
	@Test
	public void investInACommaLocaleWithALonePointAndAReplyWithoutUrl() throws Exception {
		loginAs("1", "zhangsan");
		// A remaining amount of 57.5, below the 100 minimum, is expected to be prefilled as 57.50
		// with a point even under German formatting.
		Intent intent = new Intent().putExtra("borrow_account_wait", "57.5").putExtra("balanceMoney", "33100")
				.putExtra("lowest_account", "100").putExtra("borrow_nid", "20170901");
		Locale locale = Locale.getDefault();
		// The default locale changes before the build so the activity formats with it; finally
		// restores it for other tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity buy = Robolectric.buildActivity(InvestmentBuyActivity.class, intent).setup().get();
			assertEquals("57.50", text(buy, R.id.buy_investment_activity_investment_amount));
			assertEquals("33100.00", text(buy, R.id.buy_investment_activity_available_amount));
			// A lone point must count as no amount and get the same toast as an empty field.
			type(buy, R.id.buy_investment_activity_investment_amount, ".");
			buy.findViewById(R.id.buy_investment_activity_investment).performClick();
			assertEquals("请输入投资金额", latestToast());
			type(buy, R.id.buy_investment_activity_investment_amount, "57.50");
			// A success reply with no url field is expected to show the network error toast.
			backendAnswers(200, "{\"result\":\"success\"}");
			clickAndAwaitToast(buy.findViewById(R.id.buy_investment_activity_investment), "网络异常，请稍后再试");
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** A claim bought in a decimal-comma locale; a reply without the url is told. */
	@Test
	public void buyClaimInACommaLocaleAndAReplyWithoutUrl() throws Exception {
		loginAs("1", "zhangsan");
		CreditorInfo claim = new CreditorInfo();
		// 19900 and tender 2 match the claim the seeded backend has on sale.
		claim.setChange_account(19900);
		claim.setBorrow_nid("20170801");
		claim.setTender_id("2");
		Intent intent = new Intent().putExtra("creditorInfo", claim);
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity buy = Robolectric.buildActivity(CreditorBuyActivity.class, intent).setup().get();
			waitUntil(() -> "33100.00".equals(text(buy, R.id.buy_creditor_available_balance)));
			backendAnswers(200, "{\"result\":\"success\"}");
			clickAndAwaitToast(buy.findViewById(R.id.buy_creditor_button), "网络异常，请稍后再试");
			// Without a url no payment screen may start.
			assertNull(shadowOf(buy).getNextStartedActivity());
		} finally {
			Locale.setDefault(locale);
		}
	}

	private static InvestmentDetailsActivity openDetails() throws Exception {
		Intent intent = new Intent().putExtra("borrow_nid", "20170901");
		InvestmentDetailsActivity details = Robolectric.buildActivity(InvestmentDetailsActivity.class, intent).setup().get();
		final View button = details.findViewById(R.id.activity_investment_button);
		// Tests wait for the button to become enabled before clicking invest.
		waitUntil(() -> button.isEnabled());
		return details;
	}

	/** Taps "invest" on the details screen; answers the screen it starts. */
	private static Intent invest(Activity details) throws Exception {
		details.findViewById(R.id.activity_investment_button).performClick();
		return started(details);
	}

	/** Enters the amount on InvestmentBuyActivity and invests; answers the payment screen it starts. */
	private static Activity payScreen(Activity buy, String amount) throws Exception {
		type(buy, R.id.buy_investment_activity_investment_amount, amount);
		buy.findViewById(R.id.buy_investment_activity_investment).performClick();
		Intent next = started(buy);
		assertEquals(HuiFuPayActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HuiFuPayActivity.class, next).setup().get();
	}

	private static Intent tapClaim(Activity main, ListView list, int position) throws Exception {
		// No row view is passed, so the click relies on position alone.
		list.performItemClick(null, position, position);
		Intent next = started(main);
		assertEquals(CreditorBuyActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}
}
