/*
 * Singleton that passes video results to native code. Callback forwards a video id, a result code
 * and a duration unchanged to the native VideoCallback. The result codes are 0 for completed, 1
 * for prepared and 2 for error.
 */
package com.torrolio.jbgplayer;

import java.util.HashMap;

public class JNIVideoManager {

	public final static String LOG_TAG = "JNIVideoManager";

	private static JNIVideoManager mInstance = null;
	public static final int VIDEO_RESULT_COMPLETED = 0;
	public static final int VIDEO_RESULT_PREPARED = 1;
	public static final int VIDEO_RESULT_ERROR = 2;

	private static HashMap< String, String > vVideoQueue = new HashMap< String, String >();

	private JNIVideoManager() {
	}

	public static synchronized JNIVideoManager getInstance() {
		if ( mInstance == null ) {
			mInstance = new JNIVideoManager();
		}
		return mInstance;
	}

	public void Callback(int namedId, int result, int duration) {
		VideoCallback(namedId, result, duration);
	}

	private static native void VideoCallback(int namedId, int result, int duration);
}
