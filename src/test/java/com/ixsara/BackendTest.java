package com.ixsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.config.UserConfig;
import com.ixsara.php_lejinsuo.R;
import com.ixsara.pulltorefresh.PullToRefreshBase;
import com.ixsara.pulltorefresh.PullToRefreshListView;

import com.sun.net.httpserver.HttpServer;

import stub.BackendServer;

/** Base of the app's tests: the backend stand-in runs in this JVM on the port of the base_url setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected static final int PORT = 18080;
	protected BackendServer server;
	private HttpServer stand;
	/** Method and address (path and query) of each request backendAnswers has answered, in order. */
	protected final List<String> requests = new CopyOnWriteArrayList<String>();

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(PORT);
		server.reset();
	}

	/** A list answer with no pages. */
	protected static final String NO_PAGES = "{\"result\":\"success\",\"total_page\":0,\"list\":[]}";

	/** In the backend's place (or the fixed answer's before), answers every request with this status and body until backendBack() or the test's end. */
	protected void backendAnswers(int status, String body) throws Exception {
		if (stand != null)
			stand.stop(0);
		else
			server.stop();
		stand = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		stand.createContext("/", ex -> {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		stand.start();
	}

	/** Ends backendAnswers: the backend stand-in serves again, from its seed. */
	@After
	public void backendBack() {
		if (stand != null)
			stand.stop(0);
		stand = null;
		server = BackendServer.start(PORT);
	}

	/** Runs the main looper in short steps until the condition holds, for at most ten seconds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			Thread.sleep(20);
		}
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs a user in the way LoginActivity does after a successful login. */
	protected static void loginAs(String userId, String userName) {
		UserConfig.getInstance().setUserId(userId);
		UserConfig.getInstance().setUserKey("key");
		UserConfig.getInstance().setUserName(userName);
	}

	/** Plays the browser for a WebView: fetches the URL and answers where its redirect lands. */
	protected static String landingOf(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.getResponseCode();
		String location = connection.getHeaderField("Location");
		connection.disconnect();
		return location == null ? url : location;
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits until the screen has started an activity; answers its intent. */
	protected static Intent started(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Answers the intent of the activity started last, which must be of the expected class. */
	protected static Intent assertStarted(Class<? extends Activity> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the activity started last, which must be of the expected class. */
	protected static <A extends Activity> A next(Class<A> expected) {
		return Robolectric.buildActivity(expected, assertStarted(expected)).setup().get();
	}

	/** Plays the browser for a depository screen: hands the landing page of its WebView's page to its WebViewClient; answers the dialog it shows. */
	protected static AlertDialog playBrowser(Activity screen) throws Exception {
		WebView web = (WebView) screen.findViewById(R.id.huifupay_wv);
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		shadowOf(web).getWebViewClient().onPageStarted(web, landingOf(shadowOf(web).getLastLoadedUrl()), null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the dialog's OK; the dialog hands the click on through the main looper. */
	protected static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view and waits for the next toast, which must say the text. */
	protected static void clickAndAwaitToast(View view, String toast) throws Exception {
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(toast, latestToast());
	}

	/** The shown dialog (of layout dialog_custom) with this message, or null. */
	protected static Dialog dialogSaying(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = (TextView) dialog.findViewById(R.id.dialog_message);
			if (dialog.isShowing() && text != null && message.equals(text.getText().toString()))
				return dialog;
		}
		return null;
	}

	/** A finger drag of dy pixels over the view (down: positive); answers whether it started a refresh, then lets 300 ms pass. */
	protected static boolean pull(PullToRefreshBase<?> view, float dy) {
		float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] at = { y, y + dy / 2, y + dy, y + dy };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, at[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		boolean started = view.isRefreshing();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return started;
	}

	/** Scrolls the list to the position, lays it out and answers the row shown there. */
	protected static View row(ListView list, int position) {
		list.setSelection(position);
		layOut(list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Measures and lays out the view at its present size, as the next frame would. */
	protected static void layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	/** Scrolls the list as far as it goes up (direction -1) or down (1) and lays it out. */
	protected static void scroll(ListView list, int direction) {
		while (list.canScrollList(direction))
			list.scrollListBy(direction * 50);
		layOut(list);
	}

	/** Pulls up at the end while the backend fails, brings it back and pulls up again. */
	protected void pullUpFailingThenBack(PullToRefreshListView view) throws Exception {
		backendAnswers(500, "");
		scroll(view.getRefreshableView(), 1);
		assertTrue(pull(view, -300));
		waitUntil(() -> !view.isRefreshing());
		backendBack();
		scroll(view.getRefreshableView(), 1);
		assertTrue(pull(view, -300));
	}
}
