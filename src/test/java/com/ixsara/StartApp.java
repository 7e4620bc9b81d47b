/*
 * Starts the app's launcher activity under Robolectric with the setup that BackendTest provides.
 * If the guide finishes itself, the test follows it to the activity it started. It then lets three
 * real seconds pass, prints each visible non-empty text in the window and saves a PNG of the
 * window.
 */
package com.ixsara;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsara.activity.GuideActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the backend stand-in, then the launcher activity under Robolectric.
 * Prints the visible texts of the screen it shows and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends BackendTest {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The next activity is built from the started intent, so any extras in that intent reach
		// it.
		if (activity.isFinishing() && next != null)
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		final long end = System.currentTimeMillis() + 3000;
		waitUntil(() -> System.currentTimeMillis() > end);
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, which comes from the w360dp-h640dp
		// qualifier; a zero size would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden or fully clipped view returns before its children are visited, so its whole
		// subtree is left out.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
