package com.torrolio.framework;

/**
 * A licensing back end that LicenseManager registers under a licenser name.
 */
public interface ILicenseManager
{
	void initialize(ILicenseListener listener);
	void unInitialize();
	void checkLicense(String sku);
	/**
	 * Replaces the listener that initialize was given.
	 */
	void setListener(ILicenseListener listener);
	boolean IsSupported();
}
