/*
 * Checks that the startup asset check waits for a playing video: with a 1 s clip playing, 5 s of
 * main-looper time brings no permission request, and firing the completion callback then does.
 */
package com.torrolio.jbgplayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The asset check put off by a playing video. */
@RunWith(RobolectricTestRunner.class)
public class AssetsVideoTest {
	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	@Test
	public void aPlayingVideoPutsTheCheckOffUntilItEnds() throws Exception {
		MainActivity activity = Engine.start();
		activity.PrepareVideo(5, "developerintro.mp4", false);
		// The test takes the frame layout's third child as the video view.
		VideoView view = (VideoView) MainActivity.mFrameLayout.getChildAt(2);
		MediaPlayer player = Engine.preparedPlayer(1000);
		// The prepare callback is fired by hand with the 1 s player before PlayVideo.
		shadowOf(view).getOnPreparedListener().onPrepared(player);
		activity.PlayVideo(5, 1.0f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(activity).getLastRequestedPermission());

		shadowOf(view).getOnCompletionListener().onCompletion(player);
		assertNotNull(shadowOf(activity).getLastRequestedPermission());
	}
}
