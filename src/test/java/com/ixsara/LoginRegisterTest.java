/*
 * Drives the login, registration, forgotten-password and change-password screens under Robolectric
 * by typing into their real views and clicking their buttons. Each test then checks the toasts,
 * dialogs, finishing activities and started activities that follow. The tests lean on inherited
 * helpers to type, wait for a condition, read the latest toast, find a shown dialog by its text
 * and take the next started activity of a class. The inherited server answers requests and hands
 * out the SMS codes it sent. Steps follow the order a user would take, because each screen reads
 * what the previous one typed or put in its intent.
 */
package com.ixsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixsara.activity.*;
import com.ixsara.application.MyApplication;
import com.ixsara.config.UserConfig;
import com.ixsara.php_lejinsuo.R;

/** Login, register, forgotten password, change password. */
public class LoginRegisterTest extends BackendTest {
	/**
	 * Text of the dialog offered after a successful login or depository opening, which asks
	 * whether to set a gesture password now; the tests find that dialog by this text.
	 */
	private static final String GESTURE_TIP = "是否现在设置手势密码？";

	/**
	 * Three wrong passwords each show the server's message, and only then does the captcha row
	 * appear. A right password with an empty captcha is refused. With the captcha copied in, the
	 * login succeeds and the gesture dialog appears, and confirming it finishes LoginActivity.
	 */
	@Test
	public void loginShowsServerWordsThenCaptchaThenLogsInKeepsUserAndOffersGesture() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = (LoginActivity) openAccountTabLoggedOut(main);
		type(login, R.id.activity_login_username, "zhangsan");
		type(login, R.id.activity_login_password, "wrong1");
		View captchaRow = login.findViewById(R.id.activity_login_code_layout_isShow);
		// The row is checked before each click, so it stays hidden before the first, second and
		// third attempts; only the answer to the third failure makes it visible, as asserted after
		// the loop.
		for (int i = 1; i <= 3; i++) {
			assertEquals(View.GONE, captchaRow.getVisibility());
			clickAndAwaitToast(login.findViewById(R.id.activity_login_button), "用户名或密码错误");
		}
		assertEquals(View.VISIBLE, captchaRow.getVisibility());
		final TextView captcha = (TextView) login.findViewById(R.id.activity_login_code_textView);
		// The captcha text arrives asynchronously; four characters is the length this test expects
		// once it has been filled in.
		waitUntil(() -> captcha.getText().length() == 4);

		// Right password but empty captcha field is still refused, so the captcha is enforced once
		// the row is showing.
		type(login, R.id.activity_login_password, "abc123");
		clickAndAwaitToast(login.findViewById(R.id.activity_login_button), "验证码不正确");
		// The shown captcha is copied back into the input, so the test needs no knowledge of how
		// it is made.
		type(login, R.id.activity_login_code_editText, captcha.getText().toString());
		login.findViewById(R.id.activity_login_button).performClick();
		waitUntil(() -> dialogSaying(GESTURE_TIP) != null);
		dialogSaying(GESTURE_TIP).findViewById(R.id.confirm_btn).performClick();
		assertTrue(login.isFinishing());

		// The result code LoginActivity set is fed into MainActivity's result handling by hand,
		// with a LoginActivity intent as the request; that handling is what starts
		// LockSetupActivity.
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), shadowOf(login).getResultCode(), null);
		assertStarted(LockSetupActivity.class);

		// A restart: static state is gone (the flag, the UserConfig singleton); a new MainActivity reads the kept user.
		MyApplication.isLogin = false;
		// Clearing the singleton's static field through reflection means no UserConfig object from
		// the earlier login survives into the new MainActivity.
		Field userConfig = UserConfig.class.getDeclaredField("instance");
		userConfig.setAccessible(true);
		userConfig.set(null, null);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The flag was reset above, so being logged in again can only come from what the login
		// stored.
		assertTrue(MyApplication.isLogin);
		// With the user restored, tapping the account tab moves the pager to index 2 and starts
		// nothing, whereas a logged-out tap opens LoginActivity (see openAccountTabLoggedOut).
		again.findViewById(R.id.indicator_three).performClick();
		assertEquals(2, again.mViewPager.getCurrentItem());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/**
	 * Registration spans three screens. The first takes a phone number and SMS code, the second a
	 * user name and password, and the third offers a depository account in a web page whose
	 * success page brings up the gesture dialog.
	 */
	@Test
	public void registerSendsCodeCountsDownRegistersAndOpensDepositoryAccount() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity login = openAccountTabLoggedOut(main);
		login.findViewById(R.id.activity_login_user_register).performClick();
		Activity first = next(RegisterFirstActivity.class);
		type(first, R.id.activity_register_phone, "13600136000");
		final Button codeButton = (Button) first.findViewById(R.id.reginster_code_button);
		codeButton.performClick();
		// The button turns disabled when the code request goes through, and its label then counts
		// down from 60 seconds.
		waitUntil(() -> !codeButton.isEnabled());
		assertEquals("60秒", codeButton.getText().toString());
		// Advancing the main looper's clock by 60 seconds runs the whole countdown, after which
		// the button is enabled again with its original label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(codeButton.isEnabled());
		assertEquals("获取验证码", codeButton.getText().toString());

		// The code is the one the server recorded as sent to this number, as a user would read it
		// from the SMS.
		type(first, R.id.reginster_code_textView, server.lastSmsCode("13600136000"));
		first.findViewById(R.id.reginster_first_next).performClick();
		final Activity second = next(RegisterSecondActivity.class);
		type(second, R.id.reginster_username, "zhouqi");
		type(second, R.id.reginster_password, "abc123");
		second.findViewById(R.id.activity_register_button).performClick();
		waitUntil(() -> second.isFinishing());
		assertEquals("注册成功", latestToast());
		// Success finishes the login screen and both register screens, so going back cannot land
		// on a half-done registration.
		assertTrue(first.isFinishing() && login.isFinishing());

		Activity huihu = next(RegisterHuihuActivity.class);
		huihu.findViewById(R.id.activity_register_open_huifu).performClick();
		Activity huifu = next(HuiFuRegisterActivity.class);
		final WebView web = (WebView) huifu.findViewById(R.id.huifupay_wv);
		// The WebView gets its address only after the app's request is answered, hence the wait.
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String landing = landingOf(shadowOf(web).getLastLoadedUrl());
		assertTrue(landing, landing.contains("trust/success"));
		// The Robolectric WebView loads no page, so the client is told by hand that the success
		// page started; that callback is what brings up the gesture dialog.
		shadowOf(web).getWebViewClient().onPageStarted(web, landing, null);
		dialogSaying(GESTURE_TIP).findViewById(R.id.confirm_btn).performClick();
		assertStarted(LockSetupActivity.class);
		assertTrue(huifu.isFinishing());
	}

	/**
	 * Resets the password through the two forgotten-password screens, then proves the reset by
	 * logging in on the LoginActivity still open underneath.
	 */
	@Test
	public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity login = openAccountTabLoggedOut(main);
		login.findViewById(R.id.activity_login_forget_password).performClick();
		Activity first = next(ForgetPasswordFirstActivity.class);
		type(first, R.id.forget_password_first_phone, "13800138000");
		final View codeButton = first.findViewById(R.id.forget_password_first_code_button);
		codeButton.performClick();
		// Waiting for the disabled button makes sure the code was sent before the server's last
		// code for this number is read.
		waitUntil(() -> !codeButton.isEnabled());
		type(first, R.id.forget_password_first_code, server.lastSmsCode("13800138000"));
		first.findViewById(R.id.forget_password_first_next).performClick();
		final Activity second = next(ForgetPasswordSecondActivity.class);
		type(second, R.id.activity_forget_password_second_password, "newpass1");
		second.findViewById(R.id.activity_forget_password_second_button).performClick();
		waitUntil(() -> second.isFinishing());
		assertEquals("密码重置成功", latestToast());
		assertTrue(first.isFinishing());

		// The LoginActivity that opened the flow is reused; reaching the gesture dialog shows the
		// new password was accepted.
		type(login, R.id.activity_login_username, "zhangsan");
		type(login, R.id.activity_login_password, "newpass1");
		login.findViewById(R.id.activity_login_button).performClick();
		waitUntil(() -> dialogSaying(GESTURE_TIP) != null);
	}

	/**
	 * Starts logged in as user 1. A wrong old password is refused and leaves the screen open, the
	 * right one changes the password, and a fresh LoginActivity then accepts the new password.
	 */
	@Test
	public void changePasswordRefusesWrongOldOneThenChangesIt() throws Exception {
		loginAs("1", "zhangsan");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.indicator_three).performClick();
		main.findViewById(R.id.person_center_fragment_change_password_layout).performClick();
		final Activity change = next(PasswordChangeActivity.class);
		type(change, R.id.activity_password_change_old_pass_word_et, "wrong12");
		type(change, R.id.activity_password_change_new_pass_word_et, "newpass1");
		type(change, R.id.activity_password_change_confrim_new_pass_word_et, "newpass1");
		clickAndAwaitToast(change.findViewById(R.id.activity_password_change_check_submit_btn), "原密码错误");
		assertFalse(change.isFinishing());
		type(change, R.id.activity_password_change_old_pass_word_et, "abc123");
		clickAndAwaitToast(change.findViewById(R.id.activity_password_change_check_submit_btn), "密码修改成功");
		assertTrue(change.isFinishing());

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.activity_login_username, "zhangsan");
		type(login, R.id.activity_login_password, "newpass1");
		login.findViewById(R.id.activity_login_button).performClick();
		waitUntil(() -> dialogSaying(GESTURE_TIP) != null);
	}

	/**
	 * Every refusal here is checked with assertRefused, which reads the toast right after the
	 * click without waiting, so each check must be made on the client before any request.
	 */
	@Test
	public void harmlessMistakesAreRefusedOnTheSpot() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertRefused(login, R.id.activity_login_button, "用户名不能为空");
		type(login, R.id.activity_login_username, "zhangsan");
		assertRefused(login, R.id.activity_login_button, "密码不能为空");

		Activity regFirst = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		// Ten digits, one short of the eleven in the number used next, so the code button refuses
		// it.
		type(regFirst, R.id.activity_register_phone, "1360013600");
		assertRefused(regFirst, R.id.reginster_code_button, "手机号码输入不正确");
		type(regFirst, R.id.activity_register_phone, "13600136000");
		assertRefused(regFirst, R.id.reginster_first_next, "请输入验证码");

		// The second screens read the phone and code from these extras, so building them directly
		// skips the SMS step.
		Intent toSecond = new Intent().putExtra("phone", "13600136000").putExtra("verificationCode", "123456");
		Activity regSecond = Robolectric.buildActivity(RegisterSecondActivity.class, toSecond).setup().get();
		type(regSecond, R.id.reginster_username, "abc");
		// Three characters, below the four the message asks for.
		assertRefused(regSecond, R.id.activity_register_button, "用户名长度应为4-16位");
		type(regSecond, R.id.reginster_username, "zhouqi");
		type(regSecond, R.id.reginster_password, "abc12");
		// Five characters, below the six the message asks for.
		assertRefused(regSecond, R.id.activity_register_button, "密码长度应为6-16位");

		Activity forget = Robolectric.buildActivity(ForgetPasswordFirstActivity.class).setup().get();
		type(forget, R.id.forget_password_first_phone, "13800138000");
		assertRefused(forget, R.id.forget_password_first_next, "请输入验证码");
		assertNull(shadowOf(forget).getNextStartedActivity());
		Activity forget2 = Robolectric.buildActivity(ForgetPasswordSecondActivity.class, toSecond).setup().get();
		type(forget2, R.id.activity_forget_password_second_password, "abc12");
		// The same five-character password, but this screen's message gives a 6 to 15 range rather
		// than 6 to 16.
		assertRefused(forget2, R.id.activity_forget_password_second_button, "密码长度应为6-15位");

		loginAs("1", "zhangsan");
		Activity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
		type(change, R.id.activity_password_change_old_pass_word_et, "abc123");
		type(change, R.id.activity_password_change_new_pass_word_et, "newpass1");
		type(change, R.id.activity_password_change_confrim_new_pass_word_et, "newpass2");
		// New password and confirmation differ, so the change is refused and no activity is
		// started.
		assertRefused(change, R.id.activity_password_change_check_submit_btn, "两次输入的密码不一致");
		assertNull(shadowOf(change).getNextStartedActivity());
	}

	/**
	 * Passes the client-side checks with a code that does not belong to the phone number
	 * submitted, so only the server can refuse it, on both the register and forgotten-password
	 * paths.
	 */
	@Test
	public void theServerChecksTheTypedCodeAgainstThePhoneItWasSentTo() throws Exception {
		Activity regFirst = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		type(regFirst, R.id.activity_register_phone, "13600136000");
		sendCode(regFirst.findViewById(R.id.reginster_code_button));
		// The number is changed after the code went to the first one, so the code is then typed
		// against a number it was never sent to.
		type(regFirst, R.id.activity_register_phone, "13500135000");
		type(regFirst, R.id.reginster_code_textView, server.lastSmsCode("13600136000"));
		regFirst.findViewById(R.id.reginster_first_next).performClick();
		Activity regSecond = next(RegisterSecondActivity.class);
		type(regSecond, R.id.reginster_username, "zhouqi");
		type(regSecond, R.id.reginster_password, "abc123");
		clickAndAwaitToast(regSecond.findViewById(R.id.activity_register_button), "手机验证码错误");
		assertFalse(regSecond.isFinishing());

		Activity forget = Robolectric.buildActivity(ForgetPasswordFirstActivity.class).setup().get();
		type(forget, R.id.forget_password_first_phone, "13800138000");
		sendCode(forget.findViewById(R.id.forget_password_first_code_button));
		// Picks a code that cannot match the one sent: 000000, unless that is the sent code, in
		// which case 111111.
		type(forget, R.id.forget_password_first_code, "000000".equals(server.lastSmsCode("13800138000")) ? "111111" : "000000");
		forget.findViewById(R.id.forget_password_first_next).performClick();
		Activity forget2 = next(ForgetPasswordSecondActivity.class);
		type(forget2, R.id.activity_forget_password_second_password, "newpass1");
		clickAndAwaitToast(forget2.findViewById(R.id.activity_forget_password_second_button), "手机验证码错误");
		assertFalse(forget2.isFinishing() || forget.isFinishing());
	}

	@Test
	public void passwordsTravelInTheBodyAndCodeRequestsCarryNoCode() throws Exception {
		// Every request gets the same refusal, so each action below ends on the error_remark text
		// and leaves a recorded request to inspect.
		backendAnswers(200, "{\"result\":\"fail\",\"error_remark\":\"拒绝\"}");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.activity_login_username, "zhangsan");
		type(login, R.id.activity_login_password, "abc123");
		clickAndAwaitToast(login.findViewById(R.id.activity_login_button), "拒绝");
		Intent toSecond = new Intent().putExtra("phone", "13800138000").putExtra("verificationCode", "123456");
		Activity regSecond = Robolectric.buildActivity(RegisterSecondActivity.class, toSecond).setup().get();
		type(regSecond, R.id.reginster_username, "zhouqi");
		type(regSecond, R.id.reginster_password, "abc123");
		clickAndAwaitToast(regSecond.findViewById(R.id.activity_register_button), "拒绝");
		Activity forget2 = Robolectric.buildActivity(ForgetPasswordSecondActivity.class, toSecond).setup().get();
		type(forget2, R.id.activity_forget_password_second_password, "newpass1");
		clickAndAwaitToast(forget2.findViewById(R.id.activity_forget_password_second_button), "拒绝");
		loginAs("1", "zhangsan");
		Activity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
		type(change, R.id.activity_password_change_old_pass_word_et, "abc123");
		type(change, R.id.activity_password_change_new_pass_word_et, "newpass1");
		type(change, R.id.activity_password_change_confrim_new_pass_word_et, "newpass1");
		clickAndAwaitToast(change.findViewById(R.id.activity_password_change_check_submit_btn), "拒绝");
		Activity regFirst = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		type(regFirst, R.id.activity_register_phone, "13600136000");
		clickAndAwaitToast(regFirst.findViewById(R.id.reginster_code_button), "拒绝");
		Activity forget = Robolectric.buildActivity(ForgetPasswordFirstActivity.class).setup().get();
		type(forget, R.id.forget_password_first_phone, "13800138000");
		clickAndAwaitToast(forget.findViewById(R.id.forget_password_first_code_button), "拒绝");
		// A count of 6 means each of the six actions above sent exactly one request: login,
		// register, reset, change and the two code requests. The loop therefore covers all of
		// them.
		assertEquals(6, requests.size());
		for (String request : requests)
			assertFalse(request, request.contains("password") || request.matches(".*[?&](code|contents)=.*"));
	}

	/**
	 * A success answer without a page address makes HuiFuRegisterActivity show the network-error
	 * toast and finish by itself.
	 */
	@Test
	public void depositoryPageWithoutAddressSaysSoAndCloses() throws Exception {
		backendAnswers(200, "{\"result\":\"success\"}");
		loginAs("2", "lisi");
		final Activity huifu = Robolectric.buildActivity(HuiFuRegisterActivity.class).setup().get();
		waitUntil(() -> huifu.isFinishing());
		assertEquals("网络异常，请稍后再试", latestToast());
	}

	/**
	 * Clicks a code button and returns only once the button is disabled, which the tests take as
	 * the code having been sent; later reads of the server's last code then see this send.
	 */
	private static void sendCode(final View button) throws Exception {
		button.performClick();
		waitUntil(() -> !button.isEnabled());
	}

	/** Taps the account tab while logged out: it says so and opens LoginActivity. */
	private static Activity openAccountTabLoggedOut(MainActivity main) {
		// The toast is read without waiting, so the logged-out refusal is made on the spot.
		main.findViewById(R.id.indicator_three).performClick();
		assertEquals("还未登录，请先登录！", latestToast());
		return next(LoginActivity.class);
	}

	/**
	 * Checks the toast straight after the click with no wait, so it suits only refusals made on
	 * the client.
	 */
	private static void assertRefused(Activity activity, int id, String toast) {
		activity.findViewById(id).performClick();
		assertEquals(toast, latestToast());
	}
}
