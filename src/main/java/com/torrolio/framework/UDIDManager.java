/*
 * Caches an OpenUDID value. aquireUDID syncs the library with the activity context, then reads the
 * value if the library reports it is initialized. getUDID retries that read while the cache is
 * empty and can return null.
 */
package com.torrolio.framework;

import com.torrolio.jbgplayer.MainActivity;

import org.OpenUDID.OpenUDID_manager;

public class UDIDManager {

	public static UDIDManager instance = new UDIDManager();

	private String mOpenUDID;

	private UDIDManager() {

	}

	public void init() {

	}

	private boolean receivedUDID() {

		boolean bIsAquired = OpenUDID_manager.isInitialized();
		if (bIsAquired) {
			mOpenUDID = OpenUDID_manager.getOpenUDID();
		}

		return bIsAquired;
	}

	public boolean aquireUDID() {

		OpenUDID_manager.sync(MainActivity.getContext());
		return receivedUDID();

	}

	public final String getUDID() {

		if (mOpenUDID == null) {
			receivedUDID();
		}
		return mOpenUDID;
	}
}
