/*
 * Runs SampleActivity through setup under Robolectric and checks the resulting views and objects.
 * The game frame must be the content root's first child, with a GLSurfaceView as its own first
 * child and the banner ad view attached but GONE. The object EngineLog returns must be the
 * activity's mGPV3Platform, whose mHelper is set while running and null after destroy.
 */
package com.zennobex.android.galaxy2en;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdView;

import jgxgpv3.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void startShowsGameFrameAndSetsUpBillingAndBanner() {
		ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class).setup();
		SampleActivity activity = controller.get();
		// Runs messages posted to the main looper so that views added later are present before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();

		FrameLayout frame = activity.mMainApp.mGameFrame;
		assertSame(frame, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(frame.getChildAt(0) instanceof GLSurfaceView);

		AdView banner = activity.mMainApp.mAdSystem.mAdMobView;
		assertSame(frame, banner.getParent());
		assertEquals(View.GONE, banner.getVisibility());

		Object purchase = EngineLog.javaObject();
		assertSame(ReflectionHelpers.getField(activity, "mGPV3Platform"), purchase);
		assertNotNull(ReflectionHelpers.getField(purchase, "mHelper"));

		// Pauses, stops and destroys the activity, after which the helper field is expected to be
		// cleared.
		controller.pause().stop().destroy();
		assertNull(ReflectionHelpers.getField(purchase, "mHelper"));
	}
}
