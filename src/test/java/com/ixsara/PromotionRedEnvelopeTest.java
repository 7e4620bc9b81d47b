package com.ixsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.activity.MainActivity;
import com.ixsara.activity.MyPromotionActivity;
import com.ixsara.activity.MyRedEnvelopeActivity;
import com.ixsara.activity.MyRedWithdrawalsActivity;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshListView;
import com.ixsara.utils.ViewDialogUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/** My referrals with sharing and the red envelopes, opened from the account tab. */
public class PromotionRedEnvelopeTest extends BackendTest {

	/** Opens the account tab of a fresh MainActivity and taps one of its rows; answers the screen it opens. */
	private static <T extends Activity> T openFromAccountTab(int rowId, Class<T> screen) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.indicator_three).performClick();
		waitUntil(() -> text(main, R.id.person_center_fragment_total_tv).length() > 0);
		main.findViewById(rowId).performClick();
		return next(screen);
	}

	/** The texts of a view and its children, joined by "|". */
	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
		return sb.toString();
	}

	/** The list of one red-envelope tab, once its first request has filled it. */
	private static ListView tabList(MyRedEnvelopeActivity screen, int tab) throws Exception {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_my_red_envelope_viewPage);
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		ListView lv = ((PullToRefreshListView) page.findViewById(R.id.fragment_red_envelope_been_listView)).getRefreshableView();
		waitUntil(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount());
		return lv;
	}

	/** The texts of the list's data row at dataIndex (header rows not counted), as the list draws it. */
	private static String rowTexts(ListView lv, int dataIndex) {
		return texts(lv.getAdapter().getView(lv.getHeaderViewsCount() + dataIndex, null, lv));
	}

	/** The referrals with the invite link; share opens the dialog and each platform posts the link. */
	@Test
	public void referralsShowInviteLinkAndEachPlatformPostsIt() throws Exception {
		loginAs("1", "zhangsan");
		MyPromotionActivity promo = openFromAccountTab(R.id.person_center_fragment_my_promotion_layout, MyPromotionActivity.class);
		ListView lv = ((PullToRefreshListView) promo.findViewById(R.id.activity_my_promotion_listView)).getRefreshableView();
		waitUntil(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount());
		String link = "http://127.0.0.1:" + PORT + "/invite/zhangsan";
		assertEquals(link, text(promo, R.id.activity_my_promotion_share_url_tv));
		assertTrue(rowTexts(lv, 0).startsWith("wangwu|"));
		assertTrue(rowTexts(lv, 1).startsWith("lisi|"));

		List<UMSocialService.PostedShare> posted = UMServiceFactory.getUMSocialService("com.umeng.share").postedShares;
		posted.clear();
		int[] buttons = { R.id.activity_weixin_friends, R.id.activity_weixin_circle_friends, R.id.activity_qzone, R.id.activity_xinlang };
		for (int button : buttons) {
			promo.findViewById(R.id.activity_my_promotion_share_btn).performClick();
			Dialog share = ShadowDialog.getLatestDialog();
			assertTrue(share instanceof ViewDialogUtils && share.isShowing());
			share.findViewById(button).performClick();
			assertFalse(share.isShowing());
			assertEquals("分享成功", latestToast());
		}
		SHARE_MEDIA[] platforms = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };
		assertEquals(4, posted.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(platforms[i], posted.get(i).platform);
			assertEquals(link, posted.get(i).link);
			assertEquals(promo.getString(R.string.share_content) + link, posted.get(i).text);
		}
	}

	/** The three tabs show their envelopes; a usable one is withdrawn and lands in the account total. */
	@Test
	public void redEnvelopeTabsAndWithdrawalToBalance() throws Exception {
		loginAs("2", "lisi");
		MyRedEnvelopeActivity envelopes = openFromAccountTab(R.id.person_center_fragment_my_red_envelope_layout, MyRedEnvelopeActivity.class);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) envelopes.findViewById(R.id.activity_my_red_envelope_indicator)).getChildAt(0);
		ViewPager pager = (ViewPager) envelopes.findViewById(R.id.activity_my_red_envelope_viewPage);
		String[][] expected = { { "已提取", "注册红包", "可使用" }, { "已过期", "体验红包", "已过期" }, { "未领取", "首投红包", "未领取" } };
		for (int t = 2; t >= 0; t--) {
			tabs.getChildAt(t).performClick();
			assertEquals(t, pager.getCurrentItem());
			assertEquals(expected[t][0], ((TextView) tabs.getChildAt(t)).getText().toString());
			String first = rowTexts(tabList(envelopes, t), 0);
			assertTrue(first, first.startsWith(expected[t][1] + "|") && first.contains("|" + expected[t][2] + "|"));
		}

		ListView usable = tabList(envelopes, 0);
		usable.performItemClick(null, usable.getHeaderViewsCount(), 0);
		final MyRedWithdrawalsActivity withdraw = Robolectric
				.buildActivity(MyRedWithdrawalsActivity.class, shadowOf(envelopes).getNextStartedActivity()).setup().get();
		assertEquals("10.00", text(withdraw, R.id.activity_red_withdrawals_account));
		withdraw.findViewById(R.id.activity_red_withdrawals_button).performClick();
		waitUntil(() -> "提现成功".equals(latestToast()));
		withdraw.findViewById(R.id.activity_red_withdrawals_button).performClick();
		waitUntil(() -> "该红包已使用".equals(latestToast()));

		// opened again: the envelope reads as used, and the account tab's total holds its amount
		String first = rowTexts(tabList(Robolectric.buildActivity(MyRedEnvelopeActivity.class).setup().get(), 0), 0);
		assertTrue(first, first.startsWith("注册红包|") && first.contains("|已投资|"));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.indicator_three).performClick();
		waitUntil(() -> "10.00".equals(text(main, R.id.person_center_fragment_total_tv)));
	}

	/** The cases the code checks: no referrals, share without a loaded link, and an envelope already used. */
	@Test
	public void shareNeedsLinkAndUsedEnvelopeIsRefused() throws Exception {
		// the referrals request fails (nobody logged in): no link, so share only asks to reload
		MyPromotionActivity promo = Robolectric.buildActivity(MyPromotionActivity.class).setup().get();
		waitUntil(() -> "请先登录".equals(latestToast()));
		Dialog before = ShadowDialog.getLatestDialog();
		promo.findViewById(R.id.activity_my_promotion_share_btn).performClick();
		assertEquals("网络不给力，请重新刷新获取数据", latestToast());
		assertSame(before, ShadowDialog.getLatestDialog());

		// a user with no referrals still gets the invite link, with a "no data" toast
		loginAs("2", "lisi");
		final MyPromotionActivity none = Robolectric.buildActivity(MyPromotionActivity.class).setup().get();
		waitUntil(() -> "暂无数据".equals(latestToast()));
		assertEquals("http://127.0.0.1:" + PORT + "/invite/lisi", text(none, R.id.activity_my_promotion_share_url_tv));

		// an envelope already used opens with its withdraw button disabled
		loginAs("1", "zhangsan");
		MyRedEnvelopeActivity envelopes = Robolectric.buildActivity(MyRedEnvelopeActivity.class).setup().get();
		ListView lv = tabList(envelopes, 0);
		assertTrue(rowTexts(lv, 1), rowTexts(lv, 1).startsWith("新手红包|") && rowTexts(lv, 1).contains("|已投资|"));
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		Activity withdraw = Robolectric.buildActivity(MyRedWithdrawalsActivity.class, shadowOf(envelopes).getNextStartedActivity()).setup().get();
		assertEquals("5.00", text(withdraw, R.id.activity_red_withdrawals_account));
		assertFalse(withdraw.findViewById(R.id.activity_red_withdrawals_button).isEnabled());
	}

	/** Page 1 of 2 for any list here: one row with an expiry date, one without. */
	private static final String TWO_PAGES = "{\"result\":\"success\",\"total_page\":2,\"invite_furl\":\"http://x/invite\",\"list\":["
			+ "{\"name\":\"甲\",\"username\":\"甲\",\"effect_time\":\"1504267200\",\"redpaper_status\":1},"
			+ "{\"name\":\"乙\",\"username\":\"乙\",\"effect_time\":\"\",\"redpaper_status\":1}]}";

	/** Pulls the list up at its end (dy < 0) or down at its top and waits until the pull is over. */
	private static void pullAndWait(PullToRefreshListView view, float dy) throws Exception {
		view.getRefreshableView().setSelection(dy < 0 ? view.getRefreshableView().getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pull(view, dy));
		waitUntil(() -> !view.isRefreshing());
	}

	/** Each tab clears the expiry of a recycled row, asks for a failed page again, starts over in a view made again, empties with no pages. */
	@Test
	public void redEnvelopeTabsRecycleRowsAndKeepTheirPages() throws Exception {
		loginAs("1", "zhangsan");
		backendAnswers(200, TWO_PAGES);
		MyRedEnvelopeActivity envelopes = Robolectric.buildActivity(MyRedEnvelopeActivity.class).setup().get();
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) envelopes.findViewById(R.id.activity_my_red_envelope_viewPage)).getAdapter();
		FragmentManager fm = envelopes.getSupportFragmentManager();
		for (int t = 0; t < 3; t++) {
			ListView lv = tabList(envelopes, t);
			int h = lv.getHeaderViewsCount();
			View row = lv.getAdapter().getView(h, null, lv);
			assertTrue(text(row, R.id.item_my_red_envelops_time).startsWith("有效期至："));
			assertEquals("", text(lv.getAdapter().getView(h + 1, row, lv), R.id.item_my_red_envelops_time));

			Fragment tab = pages.getItem(t);
			PullToRefreshListView view = (PullToRefreshListView) tab.getView().findViewById(R.id.fragment_red_envelope_been_listView);
			backendAnswers(500, "");
			pullAndWait(view, -300);
			backendAnswers(200, TWO_PAGES);
			pullAndWait(view, -300);
			assertEquals(h + 4, lv.getAdapter().getCount());

			fm.beginTransaction().detach(tab).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().attach(tab).commit();
			fm.executePendingTransactions();
			ListView again = tabList(envelopes, t);
			waitUntil(() -> again.getAdapter().getCount() == h + 2);

			backendAnswers(200, NO_PAGES);
			pullAndWait((PullToRefreshListView) tab.getView().findViewById(R.id.fragment_red_envelope_been_listView), 300);
			assertEquals(h, again.getAdapter().getCount());
			backendAnswers(200, TWO_PAGES);
		}
	}

	/** Referrals ask for a failed next page again and empty when no pages are left. */
	@Test
	public void referralsAskForAFailedPageAgainAndEmptyWithNoPages() throws Exception {
		loginAs("1", "zhangsan");
		backendAnswers(200, TWO_PAGES);
		MyPromotionActivity promo = Robolectric.buildActivity(MyPromotionActivity.class).setup().get();
		PullToRefreshListView view = (PullToRefreshListView) promo.findViewById(R.id.activity_my_promotion_listView);
		ListView lv = view.getRefreshableView();
		int h = lv.getHeaderViewsCount();
		waitUntil(() -> lv.getAdapter().getCount() == h + 2);
		backendAnswers(500, "");
		pullAndWait(view, -300);
		backendAnswers(200, TWO_PAGES);
		pullAndWait(view, -300);
		assertEquals(h + 4, lv.getAdapter().getCount());
		backendAnswers(200, NO_PAGES);
		pullAndWait(view, 300);
		assertEquals(h, lv.getAdapter().getCount());
	}
}
