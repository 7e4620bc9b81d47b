/*
 * Tests the security settings screen reached from the account tab, and the gesture lock, using
 * Robolectric against the backend of BackendTest. Each test logs in as a backend user and opens
 * screens by tapping rows and building the activity each tap starts. It types into fields and
 * polls until replies change views or toasts. Phone tests type the SMS code the backend recorded
 * for a number. Card and depository tests run the browser step through playBrowser and close its
 * result dialog. Gesture tests draw patterns by tapping the nine point views, then check the saved
 * pattern and whether a new MainActivity asks for it.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.activity.*;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.view.ProgressDialogBar;

/** Security settings (phone, bank cards, depository account) and the gesture lock. */
public class SecurityLockTest extends BackendTest {
	/**
	 * Point views indexed 0 to 8, so draw takes indices. A saved pattern is those indices joined
	 * by commas, as in 8,7,6,3.
	 */
	private static final int[] POINTS = { R.id.lock_point_0, R.id.lock_point_1, R.id.lock_point_2, R.id.lock_point_3,
			R.id.lock_point_4, R.id.lock_point_5, R.id.lock_point_6, R.id.lock_point_7, R.id.lock_point_8 };

	@Test
	public void bindsPhoneThenChangesIt() throws Exception {
		// wangwu has no phone bound: the number shows empty and the row tap opens binding with a
		// toast.
		loginAs("3", "wangwu");
		Activity security = openSecurity();
		final TextView phone = (TextView) security.findViewById(R.id.activity_security_settings_phone_number_tv);
		assertEquals("", phone.getText().toString());
		security.findViewById(R.id.activity_security_settings_phone_authentication_layout).performClick();
		assertEquals("还没绑定手机哦", latestToast());
		Activity bind = next(BindingPhoneActivity.class);
		type(bind, R.id.activity_bind_phone_et, "13600136000");
		sendCode(bind, R.id.activity_bind_phone_verification_code_btn);
		// The code typed is the one the backend logged for this number.
		type(bind, R.id.activity_bind_phone_verification_code, server.lastSmsCode("13600136000"));
		bind.findViewById(R.id.activity_bind_phone_binding_bind_submit_btn).performClick();
		// The bound number is shown masked, keeping the first three and last four digits.
		waitUntil(() -> phone.getText().toString().equals("136****6000"));
		assertEquals("手机绑定成功", latestToast());
		assertTrue(bind.isFinishing());

		// With a phone now bound, the same row opens the rebind screen instead.
		security.findViewById(R.id.activity_security_settings_phone_authentication_layout).performClick();
		Activity rebind = next(MobilePhoneRebindActivity.class);
		assertEquals("136****6000", text(rebind, R.id.activity_mobile_phone_rebind_phone_number_tv));
		rebind.findViewById(R.id.activity_mobile_phone_rebind_phone_number_btn_next).performClick();
		assertTrue(rebind.isFinishing());
		Activity change = next(MobilePhoneBindingActivity.class);
		type(change, R.id.activity_mobile_phone_binding_old_phone_et, "13600136000");
		type(change, R.id.activity_mobile_phone_binding_new_phone_et, "13500135000");
		sendCode(change, R.id.activity_mobile_phone_binding_get_verification_code_btn);
		type(change, R.id.activity_mobile_phone_binding_verification_code_et, server.lastSmsCode("13500135000"));
		change.findViewById(R.id.activity_mobile_phone_binding_check_submit_btn).performClick();
		waitUntil(() -> phone.getText().toString().equals("135****5000"));
		assertEquals("手机绑定成功", latestToast());
		assertTrue(change.isFinishing());
	}

	@Test
	public void phoneMistakesAreRefused() throws Exception {
		loginAs("3", "wangwu");
		Activity bind = Robolectric.buildActivity(BindingPhoneActivity.class).setup().get();
		type(bind, R.id.activity_bind_phone_et, "1360013600");
		clickAndAwaitToast(bind.findViewById(R.id.activity_bind_phone_verification_code_btn), "请输入正确的手机号码");
		type(bind, R.id.activity_bind_phone_et, "13600136000");
		type(bind, R.id.activity_bind_phone_verification_code, "12345");
		clickAndAwaitToast(bind.findViewById(R.id.activity_bind_phone_binding_bind_submit_btn), "验证码输入有误");
		sendCode(bind, R.id.activity_bind_phone_verification_code_btn);
		// Picks whichever of two six-digit codes differs from the one sent, so the server must
		// reject it.
		type(bind, R.id.activity_bind_phone_verification_code, "000000".equals(server.lastSmsCode("13600136000")) ? "111111" : "000000");
		clickAndAwaitToast(bind.findViewById(R.id.activity_bind_phone_binding_bind_submit_btn), "手机验证码错误");
		assertFalse(bind.isFinishing());

		// zhangsan is used for the change screen, where an empty old number and then 13900139000
		// are both refused.
		loginAs("1", "zhangsan");
		Activity change = Robolectric.buildActivity(MobilePhoneBindingActivity.class).setup().get();
		type(change, R.id.activity_mobile_phone_binding_new_phone_et, "13500135000");
		type(change, R.id.activity_mobile_phone_binding_verification_code_et, "123456");
		clickAndAwaitToast(change.findViewById(R.id.activity_mobile_phone_binding_check_submit_btn), "原手机号码不能为空");
		type(change, R.id.activity_mobile_phone_binding_old_phone_et, "13900139000");
		clickAndAwaitToast(change.findViewById(R.id.activity_mobile_phone_binding_check_submit_btn), "原手机号码不正确");
		assertFalse(change.isFinishing());
	}

	/**
	 * Sending a code from either phone screen must not put a code or contents parameter in the
	 * request.
	 */
	@Test
	public void codeRequestsCarryNoCode() throws Exception {
		backendAnswers(200, "{\"result\":\"success\"}");
		loginAs("3", "wangwu");
		Activity bind = Robolectric.buildActivity(BindingPhoneActivity.class).setup().get();
		type(bind, R.id.activity_bind_phone_et, "13600136000");
		sendCode(bind, R.id.activity_bind_phone_verification_code_btn);
		Activity change = Robolectric.buildActivity(MobilePhoneBindingActivity.class).setup().get();
		type(change, R.id.activity_mobile_phone_binding_old_phone_et, "13600136000");
		type(change, R.id.activity_mobile_phone_binding_new_phone_et, "13500135000");
		sendCode(change, R.id.activity_mobile_phone_binding_get_verification_code_btn);
		// Exactly two requests, one per sendCode.
		assertEquals(2, requests.size());
		// The pattern matches code= or contents= right after ? or &. A request such as
		// /sms?phone=1&code=5 would fail.
		for (String request : requests)
			assertFalse(request, request.matches(".*[?&](code|contents)=.*"));
	}

	@Test
	public void bankCardsAreListedOneDeletedAndOneAdded() throws Exception {
		// zhangsan starts with two cards. The default one has no delete button.
		loginAs("1", "zhangsan");
		Activity security = openSecurity();
		security.findViewById(R.id.activity_security_settings_bank_card_layout).performClick();
		Activity cards = next(BankCardInfomationActivity.class);
		final ListView list = (ListView) cards.findViewById(R.id.activity_bank_card_information_listview);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View first = row(list, 0), second = row(list, 1);
		// rowText joins name, last digits and status with spaces, so the second card, which has no
		// status, ends in a space.
		assertEquals("中国工商银行 0123 默认卡", rowText(first));
		assertEquals(View.GONE, first.findViewById(R.id.bank_card_information_delete).getVisibility());
		assertEquals("中国建设银行 0456 ", rowText(second));

		second.findViewById(R.id.bank_card_information_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除这张银行卡吗？", text(confirm, R.id.dialog_message));
		confirm.findViewById(R.id.confirm_btn).performClick();
		// The list drops to one row only after the delete reply arrives.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("删除成功", latestToast());

		final TextView bankName = (TextView) security.findViewById(R.id.activity_security_settings_bank_name_tv);
		bankName.setText(""); // blanked, so that the refresh shows
		cards.findViewById(R.id.bank_card_add).performClick();
		final Activity add = next(HuifuBindCardActivity.class);
		// playBrowser runs the add-card page and returns the AlertDialog it ends with.
		AlertDialog done = playBrowser(add);
		assertEquals("绑定银行卡成功", shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> add.isFinishing());
		// The refreshed list comes from the server: the deleted card is gone, the new one is there.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// After the refresh, the second card is a new one: its number differs from the deleted
		// 0456.
		assertEquals("中国工商银行", text(row(list, 0), R.id.bank_card_information_name));
		assertEquals("中国建设银行", text(row(list, 1), R.id.bank_card_information_name));
		assertFalse(text(row(list, 1), R.id.bank_card_information_card_number).equals("0456"));
		// the open security settings screen shows the default card again
		waitUntil(() -> bankName.length() > 0);
		assertEquals("中国工商银行", bankName.getText().toString());
	}

	/** A pull down that the server answers with no pages (the last card gone) empties the card list. */
	@Test
	public void bankCardListEmptiesWhenTheServerHasNoCards() throws Exception {
		loginAs("1", "zhangsan");
		Activity cards = Robolectric.buildActivity(BankCardInfomationActivity.class).setup().get();
		final ListView list = (ListView) cards.findViewById(R.id.activity_bank_card_information_listview);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// A reply with total_page 0 and an empty list stands for the last card gone.
		backendAnswers(200, "{\"result\":\"success\",\"total_page\":0,\"list\":[]}");
		PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) cards.findViewById(R.id.activity_bank_card_information_ScrollView);
		assertTrue(pull(scroll, 300));
		waitUntil(() -> "暂无数据".equals(latestToast()) && !scroll.isRefreshing());
		// The pull down removed both rows instead of keeping the old ones.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void depositoryAccountShowsFiguresAndOpensItsPage() throws Exception {
		loginAs("1", "zhangsan");
		Activity security = openSecurity();
		security.findViewById(R.id.activity_security_settings_huifu_authentication_layout).performClick();
		final Activity account = next(HuiFuTianXiaActivity.class);
		// The account number arrives from the server, so it is polled before the other figures are
		// read.
		waitUntil(() -> text(account, R.id.activity_huifu_tianxia_account_tv).equals("6000060000000001"));
		assertEquals("33100.00", text(account, R.id.activity_huifu_tianxia_available_amount_tv));
		account.findViewById(R.id.activity_huifu_tianxia_login_huifu_btn).performClick();
		final Activity login = next(HuiFuLoginActivity.class);
		AlertDialog done = playBrowser(login);
		assertEquals("操作成功", shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> login.isFinishing());
	}

	@Test
	public void withoutDepositoryAccountCardsAndAccountAskToOpenOne() throws Exception {
		// lisi has no depository account, so both the cards row and the account row refuse with a
		// toast and open RegisterHuihuActivity.
		loginAs("2", "lisi");
		Activity security = openSecurity();
		for (int id : new int[] { R.id.activity_security_settings_bank_card_layout, R.id.activity_security_settings_huifu_authentication_layout }) {
			security.findViewById(id).performClick();
			assertEquals("请先开通汇付托管账户", latestToast());
			next(RegisterHuihuActivity.class);
		}
	}

	@Test
	public void gestureIsSetAskedForAtStartChangedAndCleared() throws Exception {
		loginAs("1", "zhangsan");
		Activity security = openSecurity();
		CompoundButton lockSwitch = (CompoundButton) security.findViewById(R.id.activity_investment_btn_dedlinetype);
		View changeRow = security.findViewById(R.id.activity_security_settings_update_gesture_layout);
		assertEquals(View.GONE, changeRow.getVisibility());
		lockSwitch.performClick();
		// The setup screen is started for a result, so its intent is kept to feed the result back
		// by hand.
		Intent toSetup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity setup = Robolectric.buildActivity(LockSetupActivity.class, toSetup).setup().get();
		draw(setup, 0, 1, 2, 5);
		assertEquals("请再次输入手势密码", text(setup, R.id.lock_tip));
		draw(setup, 0, 1, 2, 5);
		assertEquals("手势密码设置成功", latestToast());
		assertTrue(setup.isFinishing());
		// Robolectric does not pass results between separately built activities. The setup's
		// result code is delivered to security here.
		shadowOf(security).receiveResult(toSetup, shadowOf(setup).getResultCode(), null);
		assertTrue(lockSwitch.isChecked());
		assertEquals(View.VISIBLE, changeRow.getVisibility());

		// A new MainActivity with a pattern saved must start LockActivity at once.
		Robolectric.buildActivity(MainActivity.class).setup();
		Activity lock = next(LockActivity.class);
		draw(lock, 0, 1, 2, 8);
		assertEquals("手势密码错误，请重试", text(lock, R.id.lock_tip));
		// Back does not leave the lock screen; only the right pattern finishes it.
		lock.onBackPressed();
		assertFalse(lock.isFinishing());
		draw(lock, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());

		// Changing the pattern first asks for the old one, then opens setup for the new one.
		changeRow.performClick();
		Activity old = next(LockActivity.class);
		draw(old, 0, 1, 2, 5);
		assertTrue(old.isFinishing());
		Activity setupNew = next(LockSetupActivity.class);
		draw(setupNew, 8, 7, 6, 3);
		draw(setupNew, 8, 7, 6, 3);
		assertTrue(setupNew.isFinishing());
		// The new pattern replaces the old under LOCK_KEY, saved as indices joined by commas.
		assertEquals("8,7,6,3", lockPrefs().getString(MainActivity.LOCK_KEY, null));

		// Turning the switch off removes the key and hides the change row, so the next
		// MainActivity starts no activity.
		lockSwitch.performClick();
		assertNull(lockPrefs().getString(MainActivity.LOCK_KEY, null));
		assertEquals(View.GONE, changeRow.getVisibility());
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void gestureSetupRefusesShortOrMismatchedAndLeavingTurnsSwitchBackOff() throws Exception {
		loginAs("1", "zhangsan");
		Activity security = openSecurity();
		CompoundButton lockSwitch = (CompoundButton) security.findViewById(R.id.activity_investment_btn_dedlinetype);
		lockSwitch.performClick();
		Intent toSetup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity setup = Robolectric.buildActivity(LockSetupActivity.class, toSetup).setup().get();
		// Three points are fewer than the four required.
		draw(setup, 0, 1, 2);
		assertEquals("至少连接4个点，请重新输入", text(setup, R.id.lock_tip));
		draw(setup, 0, 1, 2, 5);
		// This draw differs from the one before only in its last point, so the two do not match.
		draw(setup, 0, 1, 2, 6);
		assertEquals("两次输入的手势不一致，请重新设置", text(setup, R.id.lock_tip));
		setup.findViewById(R.id.img_back).performClick();
		assertTrue(setup.isFinishing());
		// The back button finishes setup with result code 3003. Passing that code to security
		// turns the switch off, hides the change row and leaves no key saved.
		assertEquals(3003, shadowOf(setup).getResultCode());
		shadowOf(security).receiveResult(toSetup, 3003, null);
		assertFalse(lockSwitch.isChecked());
		assertEquals(View.GONE, security.findViewById(R.id.activity_security_settings_update_gesture_layout).getVisibility());
		assertNull(lockPrefs().getString(MainActivity.LOCK_KEY, null));
	}

	/** Main screen, account tab, security row; waits until the security screen has loaded. */
	private static Activity openSecurity() throws Exception {
		// After the tab and the security row are tapped, the wait below ends only when the loading
		// dialog of the security screen has closed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.indicator_three).performClick();
		main.findViewById(R.id.person_center_fragment_safe_setting_layout).performClick();
		final Activity security = next(SecuritySettingsActivity.class);
		waitUntil(() -> {
			// A dialog's context may be a wrapper, so its base context is compared. The first
			// dialog of this screen decides; until one is shown, the wait goes on.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialogBar && ((ContextWrapper) d.getContext()).getBaseContext() == security)
					return !d.isShowing();
			return false;
		});
		return security;
	}

	/** Taps the points in order, then lock_ok. */
	private static void draw(Activity lock, int... points) {
		for (int p : points)
			lock.findViewById(POINTS[p]).performClick();
		// lock_ok submits the points tapped, so each call to draw is one full attempt.
		lock.findViewById(R.id.lock_ok).performClick();
	}

	private void sendCode(Activity activity, int buttonId) throws Exception {
		final View button = activity.findViewById(buttonId);
		button.performClick();
		// The click disables the button, and these tests take that as the code request having gone
		// out.
		waitUntil(() -> !button.isEnabled());
	}

	private static String rowText(View row) {
		return text(row, R.id.bank_card_information_name) + " " + text(row, R.id.bank_card_information_card_number) + " "
				+ text(row, R.id.bank_card_information_status);
	}

	private static android.content.SharedPreferences lockPrefs() {
		// The lock pattern lives in the preferences file named MainActivity.LOCK under
		// MainActivity.LOCK_KEY.
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.LOCK, Context.MODE_PRIVATE);
	}

	private static String text(Dialog dialog, int id) {
		// Reads a text view inside a dialog, as text(...) does for views and activities.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
