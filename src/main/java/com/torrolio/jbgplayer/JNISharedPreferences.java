/*
 * Instance wrapper that forwards setting, reading and removing string preferences by key to the
 * JNISharedPreferencesManager singleton, with no state or checks of its own.
 */
package com.torrolio.jbgplayer;

public class JNISharedPreferences {
	public void setPreference(String key, String pref) {
		JNISharedPreferencesManager.getInstance().setPreference(key, pref);
	}
	public String getPreference(String key) {
		return JNISharedPreferencesManager.getInstance().getPreference(key);
	}
	public void removePreference(String key) {
		JNISharedPreferencesManager.getInstance().removePreference(key);
	}
}
