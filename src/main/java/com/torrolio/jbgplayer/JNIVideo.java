/*
 * Forwards video commands from native callers to MainActivity, naming each video by an integer id.
 * Every command except TimeVideo is posted to the UI thread with runOnUiThread and returns before
 * it runs. TimeVideo calls MainActivity directly on the calling thread and returns its result.
 * Each call casts the current context to MainActivity, so that context must be one.
 */
package com.torrolio.jbgplayer;

import android.app.Activity;
import android.graphics.Rect;

public class JNIVideo {
	public final static String LOG_TAG = "JNIVideo";

	public JNIVideo ()
	{
	}

	// Prepare a video
	public void PrepareVideo (final int nameId,final String url, final boolean loop) 
	{
		final Activity act = MainActivity.getContext ();
		act.runOnUiThread (new Runnable () {
			public void run () {
				((MainActivity)act).PrepareVideo (nameId, url, loop);
			}
		});
	}

	// Prepare a video with viewport
	public void PrepareVideo(final int nameId, final String url, final boolean loop,
	  	final int left, final int top, final int width, final int height,
	  	final boolean background) 
	{
		final Activity act = MainActivity.getContext ();
		// Right and bottom are left plus width and top plus height; for example, 10, 20, 100, 50
		// gives right 110 and bottom 70. If the width or height is zero or negative, null is
		// passed instead of a rectangle.
		final Rect rectangle = new Rect (left, top,  left+width, top+height);
		act.runOnUiThread(new Runnable () {
			public void run () {
				((MainActivity)act).PrepareVideo (nameId, url, loop, 
				  	width > 0 && height > 0 ? rectangle : null, background);
			}
		});
	}

	// Play a video
	public void PlayVideo(final int namedId, final float volume) 
	{
		final Activity act = MainActivity.getContext ();
		// The runnable reads MainActivity.getContext() again when it runs instead of using act.
		act.runOnUiThread(new Runnable () {
			public void run () {
				((MainActivity)MainActivity.getContext()).PlayVideo(namedId, volume);
			}
		});
	}

	// Stop a video
	public void StopVideo(final int namedId) 
	{
		final Activity act = MainActivity.getContext ();
		act.runOnUiThread(new Runnable () {
			public void run () {
				((MainActivity)MainActivity.getContext()).StopVideo(namedId);
			}
		});
	}
	// Pause a video
	public void PauseVideo (final int namedId) 
	{
		final Activity act = MainActivity.getContext ();
		act.runOnUiThread(new Runnable () {
			public void run () {
				((MainActivity)MainActivity.getContext()).PauseVideo(namedId);
			}
		});
	}
	// Resume a video
	public void ResumeVideo (final int namedId) 
	{
		final Activity act = MainActivity.getContext ();
		act.runOnUiThread(new Runnable () {
			public void run () {
				((MainActivity)MainActivity.getContext()).ResumeVideo(namedId);
			}
		});
	}

	// Get the time of a video
	public int TimeVideo (final int namedId) {
		// Runs synchronously on the caller's thread, not posted to the UI thread.
		return ((MainActivity)MainActivity.getContext ()).TimeVideo(namedId);
	}

	// Volume of a video
	public void VolumeVideo(final int namedId, final float volume) 
	{
		final Activity act = MainActivity.getContext ();
		act.runOnUiThread(new Runnable () {
			public void run () {
				((MainActivity)MainActivity.getContext()).VolumeVideo(namedId, volume);
			}
		});
	}
}
