package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Replacement for the OpenUDID library: one random 64-bit id, made on the first sync of an
 * install and kept in the app's preferences from then on.
 */
public class OpenUDID_manager {
	private static final String PREFERENCES_NAME = "openudid_prefs";
	private static final String KEY = "openudid";
	private static String sOpenUDID = null;

	public static void sync(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String id = preferences.getString(KEY, null);
		if (id == null) {
			id = String.format("%016x", new SecureRandom().nextLong());
			preferences.edit().putString(KEY, id).commit();
		}
		// The id is ready as soon as sync returns, unlike the library's asynchronous sync.
		sOpenUDID = id;
	}

	public static boolean isInitialized() {
		return sOpenUDID != null;
	}

	public static String getOpenUDID() {
		return sOpenUDID;
	}
}
