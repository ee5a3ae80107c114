/*
 * Tests JNIVideo under Robolectric using the two VideoViews that MainActivity's frame layout holds
 * as children 0 and 2. The device never prepares or finishes a clip here. Instead, each test fires
 * the view's prepared or completion listener itself, with a player from Engine.preparedPlayer. It
 * then checks the URI, visibility, volume and player state, and the VideoCallback strings that
 * Engine records.
 */
package com.torrolio.jbgplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** JNIVideo as the engine calls it, with the game's assets already in place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.Video.class)
public class VideoTest {
	private final JNIVideo video = new JNIVideo();
	private VideoView below;
	private VideoView above;

	@Before
	public void startWithAssetsReady() throws Exception {
		Engine.startWithAssetsReady();
		// The calls that end in a final true land in this lower view. The three-argument calls
		// land in the upper one.
		below = (VideoView) MainActivity.mFrameLayout.getChildAt(0);
		above = (VideoView) MainActivity.mFrameLayout.getChildAt(2);
	}

	/** The video views outlive the activity, as statics: free them for the next test. */
	@After
	public void stopAll() {
		// Ids 1 to 4 are every id these tests prepare.
		for (int id = 1; id <= 4; id++) {
			video.StopVideo(id);
		}
	}

	private MediaPlayer prepared(VideoView view, int durationMs) throws Exception {
		MediaPlayer player = Engine.preparedPlayer(durationMs);
		// The duration of this player is what the code under test reports back, as the 1500 in
		// VideoCallback(3,1,1500) shows.
		shadowOf(view).getOnPreparedListener().onPrepared(player);
		return player;
	}

	@Test
	public void prepareFindsAnAssetsFileARawResourceOrAUrlOrReportsAnError() throws Exception {
		File clip = new File(new Parameters().getAssetsDirectory(), "clip.mp4");
		Files.write(clip.toPath(), new byte[] {0});
		video.PrepareVideo(1, "clip.mp4", false);
		assertEquals(Uri.fromFile(clip).toString(), shadowOf(above).getVideoURIString());
		assertEquals(View.VISIBLE, above.getVisibility());

		// The expected URI shows the name lowercased, with its extension dropped, as a raw
		// resource of the app's package.
		video.PrepareVideo(2, "Developerintro.MP4", false);
		assertEquals("android.resource://com.torrolio.TJPP7Loader/raw/developerintro", shadowOf(above).getVideoURIString());

		video.PrepareVideo(3, "http://127.0.0.1/clip.mp4", false, 0, 0, 0, 0, true);
		assertEquals("http://127.0.0.1/clip.mp4", shadowOf(below).getVideoURIString());
		prepared(below, 1500);
		Engine.expect("VideoCallback(3,1,1500)");

		// A name found neither as a file nor as a resource gives code 2 with a duration of 0. It
		// also hides the view.
		video.PrepareVideo(4, "missing.mp4", false);
		Engine.expect("VideoCallback(4,2,0)");
		assertEquals(View.INVISIBLE, above.getVisibility());
	}

	@Test
	public void playPauseResumeTimeVolumeCompleteAndStop() throws Exception {
		new JNIPlatform().SetVolume(0.5f);
		video.PrepareVideo(1, "http://127.0.0.1/back.mp4", true, 0, 0, 0, 0, true);
		MediaPlayer back = prepared(below, 3000);
		video.PlayVideo(1, 1.0f);
		assertTrue(below.isPlaying());
		// The platform volume scales each video's own volume. Here 0.5 × 1.0 gives 0.5, and the
		// later 0.8 and 0.2 give 0.4 and 0.1.
		assertEquals(0.5f, shadowOf(back).getLeftVolume(), 0f);

		video.PrepareVideo(2, "http://127.0.0.1/front.mp4", false);
		MediaPlayer front = prepared(above, 2000);
		Engine.expect("VideoCallback(2,1,2000)");
		video.PlayVideo(2, 0.8f);
		front.start(); // as the system's VideoView.start does
		assertEquals(0.4f, shadowOf(front).getLeftVolume(), 0f);
		// Playing the upper video hides and stops the lower one.
		assertEquals(View.INVISIBLE, below.getVisibility());
		assertFalse(below.isPlaying());

		video.PauseVideo(2);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(front).getState());
		video.ResumeVideo(2);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(front).getState());
		above.seekTo(700);
		assertEquals(700, video.TimeVideo(2));
		// An id with no video gives 0 rather than failing.
		assertEquals(0, video.TimeVideo(9));
		video.VolumeVideo(2, 0.2f);
		assertEquals(0.1f, shadowOf(front).getLeftVolume(), 0f);

		// When the upper video completes, code 0 is sent and the lower view is shown again and
		// resumed.
		shadowOf(above).getOnCompletionListener().onCompletion(front);
		Engine.expect("VideoCallback(2,0,0)");
		assertEquals(View.VISIBLE, below.getVisibility());
		assertEquals(ShadowVideoView.RESUME, shadowOf(below).getCurrentVideoState());

		video.StopVideo(1);
		assertEquals(View.INVISIBLE, below.getVisibility());
		// The code-2 callback is not yet recorded when PlayVideo returns. The next line's expect
		// allows for it arriving later.
		video.PlayVideo(1, 1.0f);
		assertFalse(Engine.sent("VideoCallback(1,2,0)"));
		Engine.expect("VideoCallback(1,2,0)");
	}

	@Test
	public void theAppsPauseAndResumePauseAndResumeItsVideos() throws Exception {
		video.PrepareVideo(4, "http://127.0.0.1/clip.mp4", false);
		prepared(above, 1000);
		video.PlayVideo(4, 1.0f);
		above.seekTo(300);
		Engine.app.pause();
		assertFalse(above.isPlaying());
		// The seek to 0 while paused has no effect after resume. Resume puts the view back at the
		// 300 ms it had when the app paused.
		above.seekTo(0);
		Engine.app.resume();
		assertTrue(above.isPlaying());
		assertEquals(300, above.getCurrentPosition());
	}
}
