/*
 * Exercises the more tab under Robolectric: the service phone and its dial dialog, the version
 * check with its download, notification and package check, feedback, about us, logging out and the
 * logged-out redirects. It also drives AdvertImagePagerAdapter and UploadFileUtil directly. Most
 * tests open MainActivity on pager index 3 through openMoreTab, click real views and wait for the
 * inherited server's answers, reading toasts and dialogs found by their text. Storage state and
 * the package's version name are set before MainActivity starts, so the version check it makes on
 * start sees them.
 */
package com.ixsara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.activity.*;
import com.ixsara.adapter.AdvertImagePagerAdapter;
import com.ixsara.bean.HomeBannerUrlBean;
import com.ixsara.config.UserConfig;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.utils.UpdateAPK;
import com.ixsara.utils.UploadFileUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/** The more tab, the banner pager adapter and the file upload nothing uses yet. */
public class MoreTest extends BackendTest {
	/**
	 * Text that identifies the update dialog; 2.2.0 is the version these tests see offered.
	 */
	private static final String UPDATE_TIP = "最新版本：2.2.0";

	@Test
	public void servicePhoneIsShownAndItsDialogDials() throws Exception {
		MainActivity main = openMoreTab();
		final TextView number = (TextView) main.findViewById(R.id.more_fragment_contact_customer_number);
		waitUntil(() -> number.getText().length() > 0);
		assertEquals("400-800-1234", number.getText().toString());
		// The row opens a dialog repeating the number, and tapping the number closes the dialog
		// and starts a dial intent. That intent is read from the application's shadow, where
		// starts made through the application context are recorded.
		main.findViewById(R.id.more_fragment_contact_customer_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView phone = (TextView) dialog.findViewById(R.id.more_fragment_phone);
		assertEquals("400-800-1234", phone.getText().toString());
		phone.performClick();
		assertFalse(dialog.isShowing());
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}

	@Test
	public void versionCheckSaysAlreadyNewestWhenTheAppIsCurrent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Giving the installed package the offered version name before MainActivity starts means
		// both the start-up check and the click below find nothing newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.2.0";
		MainActivity main = openMoreTab();
		assertEquals("版本号：V2.2.0", ((TextView) main.findViewById(R.id.more_fragment_contact_version)).getText().toString());
		clickAndAwaitToast(main.findViewById(R.id.more_fragment_version_information_layout), "当前已是最新版本！");
		assertNull(dialogSaying(UPDATE_TIP));
	}

	@Test
	public void newerVersionIsOfferedDownloadedWithNotificationAndAnUnsignedPackageRefused() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = openMoreTab();
		// The update dialog is cancelled below; cancelling only dismisses it and leaves
		// MainActivity running.
		waitUntil(() -> dialogSaying(UPDATE_TIP) != null); // the check MainActivity makes at start
		dialogSaying(UPDATE_TIP).findViewById(R.id.cancel_btn).performClick();
		assertFalse(main.isFinishing());
		main.findViewById(R.id.more_fragment_version_information_layout).performClick();
		waitUntil(() -> dialogSaying(UPDATE_TIP) != null);
		Dialog update = dialogSaying(UPDATE_TIP);
		assertEquals("发现新版本", ((TextView) update.findViewById(R.id.dialog_title)).getText().toString());
		update.findViewById(R.id.confirm_btn).performClick();
		assertFalse(update.isShowing());

		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null; // one task at a time, so the download's onStart runs before its end
		// Runs up to 100 single tasks until the notification shows; letting the looper run freely
		// could reach the end of the download, which removes the notification, before it is seen.
		for (int i = 0; notification == null && i < 100; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			notification = shadowOf(nm).getNotification(UpdateAPK.ID_DOWNLOAD_NOTIFI);
		}
		assertNotNull(notification);
		// The file name carries the offered version 2.2.0 with its dots turned into underscores.
		File apk = new File(Environment.getExternalStorageDirectory(), "ixsara_koudaibao_2_2_0.apk");
		assertTrue(apk.exists());
		// The served package fails the app's check. By the time its toast shows, the
		// notification's view reads 100%, the notification is gone, the file is deleted and no
		// install screen was started.
		waitUntil(() -> "安装包校验失败，请重新下载".equals(latestToast()));
		// The notification's remote views are inflated into a throwaway parent so the last
		// progress text can be read.
		TextView progress = (TextView) notification.contentView.apply(main, new FrameLayout(main))
				.findViewById(R.id.tv_notify_upgrade_msg);
		assertEquals("已下载：100%", progress.getText().toString());
		assertNull(shadowOf(nm).getNotification(UpdateAPK.ID_DOWNLOAD_NOTIFI));
		assertFalse(apk.exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void newerVersionWithShorterPartsIsOfferedAndAFailedDownloadTakesItsNotificationAway() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
		MainActivity main = openMoreTab();
		assertSame(UpdateAPK.getInstance(main, false), UpdateAPK.getInstance(main, false));
		// Compared part by part as numbers, 2 beats 1 at the first part; joining the digits
		// instead would compare 220 with 1100 and miss the update.
		waitUntil(() -> dialogSaying(UPDATE_TIP) != null); // 2.2.0 is newer than 1.10.0
		// Set only after the check was answered, so the failure hits the download itself, which
		// must show the connection toast and leave no notification.
		backendAnswers(500, "");
		clickAndAwaitToast(dialogSaying(UPDATE_TIP).findViewById(R.id.confirm_btn), "网络连接失败，请重试");
		assertNull(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(UpdateAPK.ID_DOWNLOAD_NOTIFI));
	}

	@Test
	public void feedbackIsRefusedWhenEmptyThenSent() throws Exception {
		loginAs("1", "zhangsan");
		MainActivity main = openMoreTab();
		main.findViewById(R.id.more_fragment_feedback_layout).performClick();
		Activity feedback = next(FeedbackActivity.class);
		// An empty submission is refused at once, with no wait; after text is entered, the
		// server's answer shows the thanks toast and the screen finishes.
		feedback.findViewById(R.id.activity_feedback_button).performClick();
		assertEquals("反馈内容不能为空", latestToast());
		((EditText) feedback.findViewById(R.id.activity_feedback_content)).setText("希望增加更多短期产品");
		clickAndAwaitToast(feedback.findViewById(R.id.activity_feedback_button), "提交成功，感谢您的反馈");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutUsShowsTheServersHtmlAsText() throws Exception {
		MainActivity main = openMoreTab();
		main.findViewById(R.id.more_fragment_about_us_layout).performClick();
		Activity about = next(AboutUsActivity.class);
		final TextView content = (TextView) about.findViewById(R.id.activity_about_us_content);
		waitUntil(() -> content.getText().length() > 0);
		String text = content.getText().toString();
		assertTrue(text, text.startsWith("关于我们") && text.contains("客服电话：400-800-1234"));
		// The server's HTML must be rendered as text, so no tag character may remain.
		assertFalse(text, text.contains("<"));
		assertEquals("版本号：V2.1.0", ((TextView) about.findViewById(R.id.activity_about_us_version)).getText().toString());
	}

	@Test
	public void myAccountLogsOutAndClearsTheGestureLock() throws Exception {
		loginAs("1", "zhangsan");
		MainActivity main = openMoreTab();
		// A gesture key is saved first so the test can show that logging out empties the whole
		// lock preferences file along with clearing the user id.
		main.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("lock_key", "0,1,2,5").commit();
		main.findViewById(R.id.more_fragment_my_account_layout).performClick();
		Activity exit = next(ExitAccountActivity.class);
		assertEquals("zhangsan", ((TextView) exit.findViewById(R.id.activity_exit_current_account)).getText().toString());
		exit.findViewById(R.id.activity_exit_button).performClick();
		Dialog confirm = dialogSaying("确定退出当前账号吗？");
		confirm.findViewById(R.id.confirm_btn).performClick();
		assertTrue(exit.isFinishing());
		assertFalse(confirm.isShowing());
		// The exit screen hands 2002 back to its caller as the result code.
		assertEquals(2002, shadowOf(exit).getResultCode());
		assertEquals("", UserConfig.getInstance().getUserId(main));
		assertTrue(main.getSharedPreferences("lock", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void loggedOutAccountAndFeedbackAskForLoginAndADownloadNeedsStorage() throws Exception {
		MainActivity main = openMoreTab();
		main.findViewById(R.id.more_fragment_my_account_layout).performClick();
		// Logged out, both the account row and the feedback row give the same toast and start
		// LoginActivity; each next call takes one of those starts.
		assertEquals("还未登入，请先登入", latestToast());
		next(LoginActivity.class);
		main.findViewById(R.id.more_fragment_feedback_layout).performClick();
		assertEquals("还未登入，请先登入", latestToast());
		next(LoginActivity.class);

		waitUntil(() -> dialogSaying(UPDATE_TIP) != null); // storage is not mounted by default
		// Without mounted storage, confirming the update is refused with the SD-card toast and no
		// download notification is posted.
		clickAndAwaitToast(dialogSaying(UPDATE_TIP).findViewById(R.id.confirm_btn), "请检查是否插入SD卡");
		assertNull(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(UpdateAPK.ID_DOWNLOAD_NOTIFI));
	}

	@Test
	public void advertPagerShowsTheDefaultThenTheBannerImage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeBannerUrlBean[] banners = new HomeBannerUrlBean[3];
		for (int i = 0; i < 3; i++) {
			banners[i] = new HomeBannerUrlBean();
			banners[i].ImageUrl = "http://127.0.0.1:" + PORT + "/img/pager_banner" + (i + 1) + ".png"; // not cached by the home tab
		}
		AdvertImagePagerAdapter adapter = new AdvertImagePagerAdapter(main, Arrays.asList(banners)).setInfiniteLoop(true);
		// With infinite loop on, the adapter reports Integer.MAX_VALUE pages and maps each
		// position onto the three banners; position 7 lands on banners[1] because 7 % 3 is 1.
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
		FrameLayout container = new FrameLayout(main);
		final ImageView image = (ImageView) ((android.view.View) adapter.instantiateItem(container, 7))
				.findViewById(R.id.banner_imageView);
		assertEquals(1, container.getChildCount());
		// Until the image arrives the view shows the default_1 drawable, compared pixel by pixel
		// with sameAs.
		BitmapDrawable loading = (BitmapDrawable) image.getDrawable();
		BitmapDrawable defaultImage = (BitmapDrawable) main.getResources().getDrawable(R.mipmap.default_1);
		assertTrue(loading.getBitmap().sameAs(defaultImage.getBitmap()));
		// Universal Image Loader keys a view's pending load as the address followed by an
		// underscore and a size suffix, so only the prefix is checked.
		String loadingKey = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getLoadingUriForView(image);
		assertTrue(loadingKey, loadingKey.startsWith(banners[1].ImageUrl + "_"));
		// the app's own loader set-up applies: disk cache files are named by the MD5 of the address
		assertEquals(new Md5FileNameGenerator().generate(banners[1].ImageUrl),
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(banners[1].ImageUrl).getName());
		// A width of 1 shows the served banner has replaced the default image.
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 1);
	}

	@Test
	public void uploadedFileCanBeFetchedFromTheAddressTheListenerGetsAndNoFileTellsItNothing() throws Exception {
		// Binary bytes are written so the read-back below can check byte for byte that the upload
		// kept them.
		File file = File.createTempFile("upload", ".png");
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, (byte) 0xff, '-', '-' };
		Files.write(file.toPath(), bytes);
		// A one-element array lets the lambda store the address it is given.
		final String[] heard = new String[1];
		UploadFileUtil.getInstance().uploadFile(RuntimeEnvironment.getApplication(), file, url -> heard[0] = url);
		waitUntil(() -> heard[0] != null);
		try (InputStream in = new URL(heard[0]).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}

		// Cleared so the null-file case below can show the listener is never called.
		heard[0] = null;
		UploadFileUtil.getInstance().uploadFile(RuntimeEnvironment.getApplication(), null, url -> heard[0] = url);
		// A null file gives no callback to wait on, so the test waits for the error logged under
		// the xUtils tag and then checks the listener stayed silent.
		waitUntil(() -> ShadowLog.getLogsForTag("xUtils").stream().anyMatch(log -> log.msg.contains("\"error\"")));
		assertNull(heard[0]);
	}

	private static MainActivity openMoreTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fourth indicator moves the pager to index 3, the more tab.
		main.findViewById(R.id.indicator_four).performClick();
		assertEquals(3, main.mViewPager.getCurrentItem());
		return main;
	}
}
