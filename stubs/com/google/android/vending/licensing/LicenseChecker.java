package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence server, which can't be reached from this build: every check is
 * refused. Nothing here ever allows access.
 */
public class LicenseChecker {
	public static final int NOT_LICENSED = 1;

	private final ServerManagedPolicy mPolicy;
	private final String mPublicKey;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
		mPolicy = policy;
		mPublicKey = publicKey;
	}

	/**
	 * This always refuses at once and ignores the policy; the library asks the licensing service.
	 */
	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}

	public synchronized void onDestroy() {
	}
}
