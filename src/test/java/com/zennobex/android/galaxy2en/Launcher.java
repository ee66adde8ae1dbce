/*
 * Runs two Robolectric tests that each launch an activity, let the main looper settle, lay the
 * window out at 480x800, print its view tree to standard output and save the drawn screen as a PNG
 * under target/. The game test first points the static pay URL at a local PayServer. The offerwall
 * test points the SDK sandbox URL setting at a local AppDriverServer and passes an IDENTIFIER
 * extra to AdActivity. Both tests end in show, which calls print recursively on the decor view.
 */
package com.zennobex.android.galaxy2en;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennobex.android.gpv3purchase.GPV3Purchase;

import java.io.FileOutputStream;

import payserver.PayServer;
import appdriverserver.AppDriverServer;
import net.jalnedor.appdriver.sdk.AdActivity;
import net.jalnedor.appdriver.sdk.AppDriverUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does Android's part of a start and no more: launches an activity as the launcher would, prints
 * the views on its screen and saves a picture of it in target/. Run through README's commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void game() throws Exception {
		// The static pay URL is set before the activity is built, so the local server's URL is
		// already in place while setup() runs.
		GPV3Purchase.GPV3Config.PayURL = new PayServer().url();
		show(Robolectric.buildActivity(SampleActivity.class).setup().get(), "target/game.png");
	}

	@Test
	public void offerwall() throws Exception {
		AppDriverServer server = new AppDriverServer("YOUR_SITE_KEY");
		System.setProperty(AppDriverUtils.SANDBOX_URL_SETTING, server.baseUrl());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class).putExtra("IDENTIFIER", "player-1");
		Activity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
		// The wait is capped at 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		// Starting at -1 means the first check can never match the request count, so the loop runs
		// at least one round.
		int served = -1;
		// The loop stops once a 500 ms round adds no new request and some request so far mentions
		// "icon", or when time runs out.
		while (System.currentTimeMillis() < end && (served != server.requests().size() || !server.requests().toString().contains("icon"))) {
			served = server.requests().size();
			// The main looper's clock is advanced as well as real time slept, so delayed UI tasks
			// run and the server threads get time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			Thread.sleep(500);
		}
		show(activity, "target/offerwall.png");
	}

	static void show(Activity activity, String png) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// Exact 480x800 specs fix the screen size, so the printout and the PNG do not depend on
		// the default display.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		print(root, "");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved as " + png);
	}

	private static void print(View view, String indent) {
		// VISIBLE adds nothing; any value that is neither VISIBLE nor GONE is labelled invisible.
		String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text + visibility);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
