/*
 * Starts MainActivity once and checks what the start leaves in place: a frame layout with the GL
 * view between two VideoViews, a 1280×720 stage, a UDID, the analytics session bound to this
 * activity, "google" as the licenser, focus and the immersive sticky flag on the GL view, the
 * connectivity receiver registered and audio focus requested.
 */
package com.torrolio.jbgplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.VideoView;

import com.torrolio.framework.LicenseManager;
import com.torrolio.framework.UDIDManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startBuildsTheEngineHost() {
		MainActivity activity = Engine.start();

		// Exactly three children, in the order video, GL view, video.
		assertEquals(3, MainActivity.mFrameLayout.getChildCount());
		assertTrue(MainActivity.mFrameLayout.getChildAt(0) instanceof VideoView);
		assertSame(MainActivity.mGLView, MainActivity.mFrameLayout.getChildAt(1));
		assertTrue(MainActivity.mFrameLayout.getChildAt(2) instanceof VideoView);
		assertEquals(1280, Platform.getStageWidth());
		assertEquals(720, Platform.getStageHeight());
		assertNotNull(UDIDManager.instance.getUDID());
		assertSame(activity, ReflectionHelpers.getField(JNIGoogleAnalyticsManager.getInstance(), "mSessionActivity"));
		assertEquals("google", LicenseManager.instance.getCurrentLicenser());
		assertTrue(MainActivity.mGLView.hasFocus());
		assertTrue((MainActivity.mGLView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

		boolean receiver = false;
		// Compares by reference with the activity's own receiver field.
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			receiver |= wrapper.getBroadcastReceiver() == activity.mConnectionChangeReceiver;
		}
		assertTrue(receiver);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
	}
}
