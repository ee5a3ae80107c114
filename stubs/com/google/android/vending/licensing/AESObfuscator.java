package com.google.android.vending.licensing;

/**
 * Part of the stand-in for the licence server: holds what the policy's cache would be keyed with.
 */
public class AESObfuscator {
	final byte[] mSalt;
	final String mPackageName;
	final String mDeviceId;

	/**
	 * This only stores its arguments, whereas the library derives an AES key from them.
	 */
	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
		mSalt = salt;
		mPackageName = packageName;
		mDeviceId = deviceId;
	}
}
