package com.google.android.vending.licensing;

/**
 * Part of the stand-in for the licence server: what a licence check answers.
 */
public interface LicenseCheckerCallback {
	void allow(int reason);
	void dontAllow(int reason);
	void applicationError(int errorCode);
}
