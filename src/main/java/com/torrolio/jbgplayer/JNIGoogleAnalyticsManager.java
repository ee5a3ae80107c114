package com.torrolio.jbgplayer;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not part of this build: it only keeps the
 * activity whose session is open, and sends nothing anywhere.
 */
public class JNIGoogleAnalyticsManager {
	private static final String LOG_TAG = "JNIGoogleAnalyticsManager";
	private static JNIGoogleAnalyticsManager mInstance = null;
	/**
	 * The activity of the open session, or null when none is open.
	 */
	private Activity mSessionActivity = null;

	public static JNIGoogleAnalyticsManager getInstance() {
		if (mInstance == null) {
			mInstance = new JNIGoogleAnalyticsManager();
		}
		return mInstance;
	}

	public void StartSession(Activity activity) {
		mSessionActivity = activity;
		// activity must not be null: its class name is read for the log.
		Log.d(LOG_TAG, "StartSession " + activity.getLocalClassName());
	}

	public void StopSession(Activity activity) {
		// Only the activity that opened the session closes it; a late stop from an old activity
		// leaves a newer session open.
		if (mSessionActivity == activity) {
			mSessionActivity = null;
		}
		Log.d(LOG_TAG, "StopSession " + activity.getLocalClassName());
	}
}
