/*
 * Adapts a named licensing backend to the framework LicenseManager and forwards results to
 * JNILicenseManager. init chooses the backend by name and stores the main SKU. initialize,
 * unInitialize, checkLicense and PrepareLicense post their work to MainActivity's UI thread.
 * LicenseManager reports back through the ILicenseListener methods, which update static flags.
 * Results are forwarded only for the SKU held in sLicenseSku, matched either exactly or against
 * its lower-case form.
 */
package com.torrolio.jbgplayer;

import android.util.Log;

import com.torrolio.framework.GoogleLicenseManager;
import com.torrolio.framework.ILicenseListener;
import com.torrolio.framework.JBGLicenseManager;
import com.torrolio.framework.LicenseManager;

public class LicenserManager implements ILicenseListener {
	private static String LOG_TAG = "LicenserManager";
    public final static String LICENSER_OUYA     = "ouya";
    public final static String LICENSER_AMAZON   = "amazon";
    public final static String LICENSER_GOOGLE   = "google";
    public final static String LICENSER_JBG      = "jbg";
    
	/**
	 * Single instance, also passed to LicenseManager as the listener.
	 */
	public static LicenserManager instance = new LicenserManager();
	/**
	 * True between onLicenseCheckBegin and onLicenseCheckEnd; while it is set, initialize and
	 * unInitialize do nothing.
	 */
	private static boolean bIsChecking         = false;
	private static boolean bIsPreparing        = false;
	private static boolean bIsPrepared         = false;
	private static String sLicenseSku = null;
	/**
	 * Set by the first PrepareLicense and not cleared in this class, so later prepares only
	 * replace the SKU and start no check.
	 */
	private static boolean bIsLicensePreparing	= false;
	private static boolean bIsLicensePrepared	= false;
	
	/**
	 * The google and jbg licensers are registered with LicenseManager here; the other known names
	 * just set the preparing flags.
	 */
	public static void init( String sLicenser, String sMainLicenseSku )
	{
		// Amazon and ouya only mark preparation as started; no licenser is registered for them
		// here.
		if ( LICENSER_AMAZON.equals(sLicenser) )
		{
			bIsPreparing = true;
			bIsPrepared = false;
		}
		else if ( LICENSER_GOOGLE.equals(sLicenser) )
		{
			bIsPreparing = true;
			bIsPrepared = false;
			LicenseManager.instance.addLicenser(sLicenser, new GoogleLicenseManager());
			LicenseManager.instance.setCurrentLicenser(sLicenser);
		}
		else if ( LICENSER_OUYA.equals(sLicenser) )
		{
			bIsPreparing = true;
			bIsPrepared = false;
		}
		else if ( LICENSER_JBG.equals(sLicenser) )
		{
			bIsPreparing = true;
			bIsPrepared = false;
			LicenseManager.instance.addLicenser(sLicenser, new JBGLicenseManager());
			LicenseManager.instance.setCurrentLicenser(sLicenser);
		}
		else
		{
			// An unknown name logs an error and returns before the SKU is stored, leaving every
			// flag unchanged.
			Log.e(LOG_TAG, "Unsupported licenser for platform " + sLicenser);
			return;
		}

		sLicenseSku = sMainLicenseSku;
	}

	private LicenserManager()
	{
	}

	public void initialize()
	{
    	MainActivity.getContext().runOnUiThread(
			new Runnable() {
			    public void run() {
					if (!bIsChecking)
					{
						// Passes this class's instance as the listener, so results come back to
						// the callback methods below.
						LicenseManager.instance.initialize(null, LicenserManager.instance);
					}
				}
			}
    	);
	}

	public void unInitialize()
	{
    	MainActivity.getContext().runOnUiThread(
			new Runnable() {
			    public void run() {
					if (!bIsChecking)
					{
						LicenseManager.instance.unInitialize();
					}
 				}
			}
    	);
	}
	
	public void checkLicense( final String sku )
	{
		// Without licensing support, the main SKU is reported at once as a failed purchase, and
		// any other SKU gets no reply.
		if ( !IsSupported() )
		{
			if (sku.equals(sLicenseSku) || sku.equals(sLicenseSku.toLowerCase()))
			{
				JNILicenseManager.getInstance().onPurchaseComplete(false);
			}
			return;
		}
    	
    	MainActivity.getContext().runOnUiThread(
			new Runnable() {
			    public void run() {
					LicenseManager.instance.checkLicense(sku);
				}
			}
    	);
	}

	public boolean IsSupported()
	{
		return LicenseManager.instance.IsSupported();
	}
	
	public void PrepareLicense( final String sku )
	{
    	MainActivity.getContext().runOnUiThread(
			new Runnable() {
			    public void run() {
					// The SKU is replaced even while a prepare is running, so the pending result
					// is matched against the newest SKU.
					sLicenseSku = sku;
					if (!bIsLicensePreparing)
					{
						bIsLicensePreparing = true;
						LicenseManager.instance.checkLicense(sku);
					}
				}
			}
		);
	}

	//
	// Implement ILicenseListener
	//
	public void onInitializeComplete(boolean bSuccess)
	{
		bIsPreparing = false;
		if (bSuccess)
		{
			// A failed initialize clears the preparing flag but leaves bIsPrepared as it was.
			bIsPrepared = true;
		}
	}
	
	public void onUninitializeComplete()
	{
		bIsPreparing = false;
		bIsPrepared = false;
	}
	
	public void onLicenseCheckBegin()
	{
		bIsChecking = true;
	}
	
	public void onLicenseCheckEnd()
	{
		bIsChecking = false;
	}

	public void onLicenseChecked(String sku, boolean bLicensed, String externalFile)
	{
		// For example, with sLicenseSku "Full", a result for "Full" or "full" reaches
		// onPrepareComplete; any other SKU is ignored.
		if (sku.equals(sLicenseSku) || sku.equals(sLicenseSku.toLowerCase()))
		{
			JNILicenseManager.getInstance().onPrepareComplete(bLicensed);
		}
	}
	
	private static native void NativeOnRestorePurchase(String productID, String purchaseData);
	private static native void NativeOnRestorePurchaseComplete(boolean success);
	private static native void NativeOnQueryItems(String jsonArray);
	private static native void NativeOnPurchaseSuccessful(String productID, String purchaseData);
	private static native void NativeOnPurchaseFailed(String productID, boolean cancelled);
}
