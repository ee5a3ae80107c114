/*
 * Runs a Google Play license check through LicenseChecker with a ServerManagedPolicy and signals
 * the outcome by sending an empty message to a Handler. The first constructor builds the shared
 * checker from the resource strings for the public key and the base64 salt, plus the package name
 * and device UDID. checkLicense ignores calls while a check is pending, and after an allowed
 * result it notifies at once without checking again. The inner LicenseListener records SUCCESS or
 * FAIL, clears the pending flag and notifies; the receiver then reads GetLicenseStatus.
 * UnreferenceInstance destroys the checker and clears the singleton.
 */
package com.torrolio.licensing.Google;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.torrolio.framework.ILicenseListener;
import com.torrolio.framework.ResourceManager;
import com.torrolio.framework.UDIDManager;
import com.torrolio.jbgplayer.MainActivity;

///////////////////////////////////////////////////////////////////////////////////////////////////////////
public class GoogleLicenseObserver implements ILicenseListener
///////////////////////////////////////////////////////////////////////////////////////////////////////////
{
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public enum ResponseStatus
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    {
        NONE,
        SUCCESS,
        FAIL,
    };
    

	static final String LOG_TAG = "GoogleLicenseObserver";

	/**
	 * Assigned only by the first constructor; cleared by UnreferenceInstance.
	 */
	static GoogleLicenseObserver Instance = null;

    //////////////////////////////////////////////////////////
    public static GoogleLicenseObserver GetInstance()
    //////////////////////////////////////////////////////////
	{
		// Returns null, after logging, if no observer has been constructed yet.
		if (Instance == null)
			Log.e( LOG_TAG, "GoogleLicenseObserver not created!" );

		return Instance;
	}

    //////////////////////////////////////////////////////////
    public GoogleLicenseObserver( Handler handler )
    //////////////////////////////////////////////////////////
    {
    	// A second construction only logs, so that object keeps a null handler and never becomes
    	// the instance.
    	if (Instance == null) 
    	{
			mHandler = handler;
    		Instance = this;
			String googlePubKey = ResourceManager.instance.getResourceString("google_license_key");
			// The salt resource is base64 text decoded with default flags.
			byte[] SALT = Base64.decode(ResourceManager.instance.getResourceString("google_license_salt"), 0);
			
			mLicenseListener = new LicenseListener();
			Activity act = MainActivity.getContext();
			mChecker = new LicenseChecker(act, new ServerManagedPolicy(act,
					new AESObfuscator(SALT, act.getPackageName(), UDIDManager.instance.getUDID())),
					googlePubKey);
			bChecked = false;
    	} 
    	else{
    		Log.e( LOG_TAG, "An instance already exists!" );
    	}
    	
    }

    //////////////////////////////////////////////////////////
    public static void UnreferenceInstance()
    //////////////////////////////////////////////////////////
	{
		// mChecker is static, so this destroys the checker shared with the registered instance.
		if( mChecker != null )
		{
			mChecker.onDestroy();
		}

		Instance = null;
		mLicenseListener = null;
	}

	//////////////////////////////////////////////////////////
	public boolean IsLicenseCheckSupported()
	//////////////////////////////////////////////////////////
	{
		return true;
	}

	//////////////////////////////////////////////////////////
	public void setLicenseHandler(Handler handle)
	//////////////////////////////////////////////////////////
    {
		mHandler = handle;
    }

    //////////////////////////////////////////////////////////
    public final ResponseStatus GetLicenseStatus()
    //////////////////////////////////////////////////////////
    {
    		return mLicensed;
    }

	//////////////////////////////////////////////////////////
	@Override
	public void checkLicense(String _str)
	//////////////////////////////////////////////////////////
	{
		// While a check is pending the call is dropped; the pending check's result will notify the
		// handler.
		if( bCheckingLicense )
		{
			return;
		}

		// An earlier allowed result is reused without contacting the server again.
		if( bChecked )
		{
			notifyHandler();
		}
		else
		{
			bChecked = false;
			bCheckingLicense = true;

			if (mChecker != null)
			{
				// The result arrives later in LicenseListener, which notifies the handler.
				mChecker.checkAccess(mLicenseListener);
			}
		}
	}
	
	/**
	 * The message carries no result, only what 0, so the receiver must call GetLicenseStatus.
	 */
	private void notifyHandler()
	{
		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(0);
		}
		else
		{
			Log.e(LOG_TAG, "Error : handler not set for GOOGLE License response call backs!");
		}
	}
	
	//////////////////////////////////////////////////////////
	@Override
	public void onInitializeComplete(boolean _success) {

	}

	//////////////////////////////////////////////////////////
	@Override
	public void onUninitializeComplete() {

	}

	//////////////////////////////////////////////////////////
	@Override
	public void onLicenseCheckBegin() {

	}

	//////////////////////////////////////////////////////////
	@Override
	public void onLicenseCheckEnd() {

	}
	
	//////////////////////////////////////////////////////////
	@Override
	public void onLicenseChecked(String _Sku, boolean _isSuccess, String _msg) {

	}
	
	//////////////////////////////////////////////////////////
    // class : LicenseListener
	//////////////////////////////////////////////////////////
	private class LicenseListener implements LicenseCheckerCallback 
	{
		@Override
		public void allow(int reason)
		{
			// Caching bChecked as true makes later checkLicense calls answer immediately.
			mLicensed = ResponseStatus.SUCCESS;
			bCheckingLicense = false;
			bChecked = true;
			notifyHandler();
		}

		@Override
		public void dontAllow(int reason) 
		{
			Log.e(LOG_TAG, "Reason for denial: " + reason);
			mLicensed = ResponseStatus.FAIL;
			bCheckingLicense = false;
			// Leaving bChecked false lets the next checkLicense call start a new check.
			bChecked = false;
			notifyHandler();
		}

		@Override
		public void applicationError(int errorCode) 
		{
			Log.e(LOG_TAG, "Error: " + errorCode);
			// Errors are treated the same as a denial, so a later call retries.
			mLicensed = ResponseStatus.FAIL;
			bCheckingLicense = false;
			bChecked = false;
			notifyHandler();
		}
	}
	
	//////////////////////////////////////////////////////////
	// Class protected members
	//////////////////////////////////////////////////////////

	private static LicenseChecker mChecker;
	/**
	 * Static and shared with the checker built in the constructor.
	 */
	private static LicenseListener mLicenseListener;
	
	/**
	 * NONE until the first result arrives; after that it is SUCCESS or FAIL.
	 */
	private ResponseStatus  mLicensed = ResponseStatus.NONE;
	private Handler mHandler = null;

	private boolean bChecked = false;
	private boolean bCheckingLicense = false;
}
