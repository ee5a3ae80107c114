package org.fmod;

import android.content.Context;

/**
 * Stand-in for the FMOD audio engine's Java side, which is not part of this build: it only keeps
 * whether the engine was opened.
 */
public class FMOD {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context;
	}

	public static void close() {
		sContext = null;
	}
}
