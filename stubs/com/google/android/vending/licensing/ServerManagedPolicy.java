package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Part of the stand-in for the licence server: the policy that the checker is given.
 */
public class ServerManagedPolicy {
	final Context mContext;
	final AESObfuscator mObfuscator;

	/**
	 * This only stores its arguments; the library loads the cached licence response here.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
		mContext = context;
		mObfuscator = obfuscator;
	}
}
