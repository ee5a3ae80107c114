package com.torrolio.framework;

/**
 * Receives the results of a licenser (ILicenseManager).
 */
public interface ILicenseListener
{
	void onInitializeComplete(boolean bSuccess);
	void onUninitializeComplete();
	void onLicenseCheckBegin();
	void onLicenseCheckEnd();
	void onLicenseChecked(String sku, boolean bLicensed, String externalFile);
	/**
	 * Unlike the other members, this asks for a check rather than reporting one.
	 */
	void checkLicense(String sku);
}
