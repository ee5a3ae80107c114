/*
 * Tracks the license purchase state for one store SKU and passes store results to native code.
 * getInstance creates the singleton once, reading the SKU from resources. prepare and purchase
 * forward to StoreManager, and its completion callbacks update the shared static flags and notify
 * native code. A prepare completion is reported only once prepare has been called.
 */
package com.torrolio.jbgplayer;

import com.torrolio.framework.ResourceManager;

public class JNILicenseManager {
	private final static String LOG_TAG = "JNILicenseManager";
	private static JNILicenseManager _instance = null;
	public static String sLicenseSku;
	private static boolean bIsPreparing = false;
	private static boolean bIsPrepared = false;
	private static boolean bPrepareResult = false;
	private static boolean bIsDemo = true;
	private static String sPrice = "";
	public static void init() {
		getInstance(); 
	}
	public static JNILicenseManager getInstance() {
		if (_instance == null) {
			_instance = new JNILicenseManager();
			// With in-app purchases disabled the app starts as the full version; otherwise bIsDemo
			// stays true until a restore or purchase changes it.
			if(!MainActivity.bEnableInAppPurchases)
				bIsDemo = false;
		}
		return _instance;
	}
	private JNILicenseManager()
	{
		sLicenseSku = ResourceManager.instance.getResourceString("licenseSku");
	}
	public void prepare()
	{
		bIsPreparing = true;
		StoreManager.instance.PrepareLicense(sLicenseSku);
	}
	public void purchase()
	{
		StoreManager.instance.requestPurchase(sLicenseSku);
	}
	public boolean isDemo()
	{
		return bIsDemo;
	}
	public String getPrice()
	{
		return sPrice;
	}
	public void onPrepareComplete(boolean bResult)
	{
		bIsPrepared = true;
		bPrepareResult = bResult;
		// A completion that arrives before prepare was called is still recorded in bIsPrepared and
		// bPrepareResult, but native code is not told.
		if(bIsPreparing)
			NativeOnPrepareComplete(bResult);
	}
	public void onPurchaseRestored(boolean bDemo)
	{
		bIsDemo = bDemo;
	}
	public void onPurchaseComplete(boolean bResult)
	{
		// A successful purchase leaves demo mode and a failed one sets it back.
		bIsDemo = !bResult;
		NativeOnPurchaseComplete(bResult);
	}
	private static native void NativeOnPrepareComplete(boolean bResult);
	private static native void NativeOnPurchaseComplete(boolean bResult);
}
