package com.ixsara;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;

import com.ixsara.config.UserConfig;

import stub.BackendServer;

/** Base of the app's tests: the backend stand-in runs in this JVM on the port of the base_url setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected static final int PORT = 18080;
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(PORT);
		server.reset();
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
}
