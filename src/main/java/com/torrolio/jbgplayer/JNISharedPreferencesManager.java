/*
 * Stores string and int values by key in one private preferences file of the application context.
 * The instance is built lazily and takes its context from MainActivity.getContext(), so it must
 * first be reached once that context exists. Every write uses commit, which saves to disk before
 * returning.
 */
package com.torrolio.jbgplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the engine's and the loader's preferences in the app's SharedPreferences, so they last
 * across restarts.
 */
public class JNISharedPreferencesManager {
	private static final String LOG_TAG = "JNISharedPreferencesManager";
	private static final String PREFERENCES_NAME = "JNISharedPreferences";

	private static JNISharedPreferencesManager mInstance = null;
	private SharedPreferences mPreferences;

	public static void init() {
		getInstance();
	}

	public static JNISharedPreferencesManager getInstance() {
		if (mInstance == null) {
			mInstance = new JNISharedPreferencesManager();
		}
		return mInstance;
	}

	private JNISharedPreferencesManager() {
		mPreferences = MainActivity.getContext().getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getPreference(String key) {
		// A missing key reads as "" here and as 0 in getPreferenceInt, so those stored values
		// can't be told apart from absence.
		return getPreference(key, "");
	}

	public String getPreference(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	public void setPreference(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public int getPreferenceInt(String key) {
		return mPreferences.getInt(key, 0);
	}

	public void setPreferenceInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public void removePreference(String key) {
		mPreferences.edit().remove(key).commit();
	}
}
