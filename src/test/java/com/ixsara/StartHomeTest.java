/*
 * Tests the guide, the tabbed main screen and the home tab under Robolectric by building each
 * activity and clicking or dragging its views. Views filled from the server are awaited in real
 * time with waitUntil. Animations and delayed steps run only when the main looper is advanced with
 * idleFor, so some tests need both clocks. After a page change, slide must run before positions
 * such as dot margins or the shown banner are read. shownBanner then picks the pager child that
 * sits at the scroll position.
 */
package com.ixsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixsara.activity.AdvertisingActivity;
import com.ixsara.activity.GuideActivity;
import com.ixsara.activity.InvestmentDetailsActivity;
import com.ixsara.activity.LoginActivity;
import com.ixsara.activity.MainActivity;
import com.ixsara.fragment.HomeFragment;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshScrollView;
import com.ixsara.view.RoundProgressBar;

/** The start (guide), the main tabs and the home screen. */
public class StartHomeTest extends BackendTest {

	/** Lets a page slide in: time passes, then the screen draws a frame (which moves the pager). */
	private static void slide(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = a.getWindow().getDecorView();
		// The bitmap is thrown away; the draw is done only for its side effects, and the window
		// must already have a laid-out, non-zero size.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void firstStartShowsGuideThenLaterStartsGoStraightToMain() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_viewPager);
		Button button = (Button) guide.findViewById(R.id.activity_guide_button);
		// There are four guide pages and one dot view for each page.
		assertEquals(4, pages.getAdapter().getCount());
		assertEquals(4, ((LinearLayout) guide.findViewById(R.id.activity_guide_linearLayout)).getChildCount());
		// The enter button stays hidden until the last page, index 3, is current.
		assertEquals(View.GONE, button.getVisibility());
		pages.setCurrentItem(3);
		assertEquals(View.VISIBLE, button.getVisibility());
		slide(guide);
		// the white dot moved onto the fourth dot (dots 10 px wide, 10 px apart)
		assertEquals(60, ((ViewGroup.MarginLayoutParams) guide.findViewById(R.id.activity_guide_view).getLayoutParams()).leftMargin);
		// Reaching the last page starts nothing on its own; only the button press does.
		assertNull(shadowOf(guide).getNextStartedActivity());

		button.performClick();
		assertTrue(guide.isFinishing());
		next(MainActivity.class);

		// This new instance finishes at once, so the guide's seen state outlives the activity that
		// recorded it.
		GuideActivity later = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertTrue(later.isFinishing());
		assertStarted(MainActivity.class);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void guideDotsScaleWithTheScreensDensity() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.activity_guide_linearLayout);
		View white = guide.findViewById(R.id.activity_guide_view);
		// 10 dp at two pixels a dp, dots and gaps alike
		assertEquals(20, dots.getChildAt(1).getWidth());
		assertEquals(20, white.getWidth());
		((ViewPager) guide.findViewById(R.id.guide_viewPager)).setCurrentItem(3);
		slide(guide);
		// At two pixels per dp one dot step is 20 + 20 = 40 px, so page 3 gives 3 × 40 = 120.
		assertEquals(120, ((ViewGroup.MarginLayoutParams) white.getLayoutParams()).leftMargin);
	}

	@Test
	public void tabsAskForLoginOnAccountAndBackTwiceLeaves() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.indicator_group);
		// Tabs indicator_one to indicator_four map to pager pages 0 to 3 in that order.
		assertEquals(0, main.mViewPager.getCurrentItem());
		main.findViewById(R.id.indicator_two).performClick();
		assertEquals(1, main.mViewPager.getCurrentItem());

		main.findViewById(R.id.indicator_three).performClick();
		// Without a login the account tab shows a toast and opens LoginActivity, while the page
		// and the checked radio button stay on the previous tab.
		assertEquals("还未登录，请先登录！", latestToast());
		assertStarted(LoginActivity.class);
		assertEquals(1, main.mViewPager.getCurrentItem());
		assertEquals(R.id.indicator_two, tabs.getCheckedRadioButtonId());

		main.findViewById(R.id.indicator_four).performClick();
		assertEquals(3, main.mViewPager.getCurrentItem());
		loginAs("1", "zhangsan");
		main.findViewById(R.id.indicator_three).performClick();
		// The same tab, tried again after loginAs, now opens page 2.
		assertEquals(2, main.mViewPager.getCurrentItem());
		main.findViewById(R.id.indicator_one).performClick();
		assertEquals(0, main.mViewPager.getCurrentItem());

		// a second back more than two seconds after the first counts as a first one again
		main.onBackPressed();
		// 2100 ms is just past the two-second window, so the next back starts a new window and the
		// one after it, inside that window, finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// Leaving also kills the process, which Robolectric's ShadowProcess records instead of
		// doing.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void bannersTurnAndATapOpensTheShownBannersPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.home_fragment_viewpager);
		final RadioGroup dots = (RadioGroup) main.findViewById(R.id.home_fragment_radioGroup);
		// Three radio buttons appear once the banner answer from the server has been applied.
		waitUntil(() -> dots.getChildCount() == 3);
		// The adapter reports Integer.MAX_VALUE pages so the pager can keep turning forward. The
		// dot id follows page mod 3: 30000 gives 0 and 30001 gives 1.
		assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
		assertEquals(30000, pager.getCurrentItem());
		assertEquals(0, dots.getCheckedRadioButtonId());

		// the timer turns the page about eight seconds after the banners came
		final long start = System.currentTimeMillis();
		waitUntil(() -> System.currentTimeMillis() - start > 5000);
		// The turn moves the pager forward by exactly one page and checks the second dot.
		waitUntil(() -> pager.getCurrentItem() == 30001);
		assertEquals(1, dots.getCheckedRadioButtonId());

		// the page slides in; then the user taps the banner it shows
		slide(main);
		// The pager also keeps neighbouring pages attached, so the banner on screen is picked by
		// position rather than by child index.
		shownBanner(pager).findViewById(R.id.viewpage_item_img).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The second banner, at index 1, links to /page/banner2.
		String url = "http://127.0.0.1:" + PORT + "/page/banner2";
		assertEquals(url, next.getStringExtra("url"));
		// The web page activity is built from the started intent so that it receives the url
		// extra.
		AdvertisingActivity page = Robolectric.buildActivity(AdvertisingActivity.class, next).setup().get();
		assertEquals("安全保障", text(page, R.id.title_name));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.huifupay_wv)).getLastLoadedUrl());
		page.findViewById(R.id.img_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void featuredProductShowsItsFiguresAndOpensItsDetails() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A non-empty product name shows that the featured product's answer has arrived.
		waitUntil(() -> text(main, R.id.home_fragment_appName).length() > 0);
		assertEquals("新手专享标", text(main, R.id.home_fragment_appName));
		assertEquals("12.00", text(main, R.id.home_fragment_interest_rate));
		assertEquals("借款期限:1个月", text(main, R.id.home_fragment_loan_term));
		assertEquals(62.0, ((RoundProgressBar) main.findViewById(R.id.home_fragment_progress)).getProgress(), 0.001);
		assertEquals("2", text(main, R.id.home_fragment_investment_number));
		assertEquals("100.00", text(main, R.id.home_fragment_starting_price));

		main.findViewById(R.id.home_fragment_immediate_investment).performClick();
		// next gives the started details activity, which fills its name from a request of its own.
		final Activity details = next(InvestmentDetailsActivity.class);
		waitUntil(() -> text(details, R.id.activity_investment_details_name).length() > 0);
		assertEquals("新手专享标", text(details, R.id.activity_investment_details_name));
	}

	@Test
	public void pullDownReloadsBannersAndFeaturedProduct() throws Exception {
		// a finger on the screen, as on a phone: no focus scrolls the home screen down
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final RadioGroup dots = (RadioGroup) main.findViewById(R.id.home_fragment_radioGroup);
		final TextView name = (TextView) main.findViewById(R.id.home_fragment_appName);
		waitUntil(() -> dots.getChildCount() == 3 && name.length() > 0);
		final View firstDot = dots.getChildAt(0);
		name.setText(""); // blanked, so that the reload shows

		PullToRefreshScrollView scroll = (PullToRefreshScrollView) main.findViewById(R.id.home_fragment_scrollView);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y=20 and moves to y=220 in two 100 px steps, dragging the
		// content 200 px below its top. Releasing there starts the refresh and shows the header.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 220, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 220, 0));
		// Child 0 of the pull-to-refresh view is taken as its header.
		final View header = scroll.getChildAt(0);
		assertEquals(View.VISIBLE, header.getVisibility());

		// The looper runs the refresh's delayed steps, and the server answers are then awaited in
		// real time. A different first dot shows that the banner dots were rebuilt, not kept.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitUntil(() -> name.length() > 0 && dots.getChildAt(0) != firstDot && header.getVisibility() == View.GONE);
		assertEquals("新手专享标", name.getText().toString());
		// There are still three dots, so the reload replaced the banners instead of adding to
		// them.
		assertEquals(3, dots.getChildCount());
		// as soon as the page has slid in, the first banner shows where the pager looks, and a tap on it opens its page
		assertEquals(0, dots.getCheckedRadioButtonId());
		slide(main);
		shownBanner((ViewPager) main.findViewById(R.id.home_fragment_viewpager)).findViewById(R.id.viewpage_item_img).performClick();
		// After the reload the pager shows the first banner, so its link is /page/banner1.
		assertEquals("http://127.0.0.1:" + PORT + "/page/banner1", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void homeViewMadeAgainTurnsItsOwnBannersAndAnAnswerAfterLeavingIsDropped() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		final ViewPager gone = (ViewPager) main.findViewById(R.id.home_fragment_viewpager);
		waitUntil(() -> ((RadioGroup) main.findViewById(R.id.home_fragment_radioGroup)).getChildCount() == 3);
		final long came = System.currentTimeMillis();
		// the main pager drops a tab's view and makes it again the same way
		FragmentManager fm = main.getSupportFragmentManager();
		// FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>, so
		// position 0 is the home tab.
		HomeFragment home = (HomeFragment) fm.findFragmentByTag("android:switcher:" + R.id.main_activity_viewpager + ":0");
		// Detach destroys the fragment's view but keeps the fragment, and
		// executePendingTransactions applies the change now rather than on a later looper turn.
		fm.beginTransaction().detach(home).commit();
		fm.executePendingTransactions();
		// past the first turn's time, the dropped view's timer has ended with it
		waitUntil(() -> System.currentTimeMillis() - came > 9000);
		// Nine seconds is more than the roughly eight-second turn, so an unchanged 30000 shows
		// that the old view's timer never fired.
		assertEquals(30000, gone.getCurrentItem());
		fm.beginTransaction().attach(home).commit();
		fm.executePendingTransactions();
		// The views are looked up again because attach builds new ones; the old references still
		// point at the dropped view.
		final ViewPager pager = (ViewPager) main.findViewById(R.id.home_fragment_viewpager);
		final RadioGroup dots = (RadioGroup) main.findViewById(R.id.home_fragment_radioGroup);
		waitUntil(() -> dots.getChildCount() == 3);
		assertEquals(30000, pager.getCurrentItem()); // three banners, not the old three and three more
		// The new view's own timer turns its page from 30000 to 30001.
		waitUntil(() -> pager.getCurrentItem() == 30001);
		assertEquals(1, dots.getCheckedRadioButtonId());

		// the user has left: a banner answer that comes now is dropped, not built on a screen that is gone
		controller.pause().stop().destroy();
		// The request is made after destroy, and no assertion follows; the test relies on the late
		// answer causing no failure during the 1.5 s wait.
		home.getImageUrlFromServer();
		final long asked = System.currentTimeMillis();
		waitUntil(() -> System.currentTimeMillis() - asked > 1500);
	}

	/** The banner view laid out where the pager shows (its left at the pager's scroll position). */
	private static View shownBanner(ViewPager pager) {
		// Every attached page child is checked, including the off-screen neighbours.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		}
		// This fails when no child sits exactly at the scroll position, for example while a slide
		// is still under way.
		throw new AssertionError("no banner at " + pager.getScrollX());
	}
}
