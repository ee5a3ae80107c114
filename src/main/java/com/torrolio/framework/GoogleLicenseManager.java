/*
 * Adapts the GoogleLicenseObserver singleton to ILicenseManager. initialize creates the observer
 * with mHandler, stores the listener and reports success right away. checkLicense records the SKU
 * and passes it to the observer. The result arrives later as a message on mHandler, which reads
 * the observer's status and reports pass or fail with that SKU. unInitialize releases the observer
 * instance and the listener.
 */
package com.torrolio.framework;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrolio.licensing.Google.GoogleLicenseObserver;

public final class GoogleLicenseManager implements ILicenseManager
{
	@SuppressWarnings("unused")
    private static final String LOG_TAG = "GoogleLicenseManager";

	private static final boolean	IGNORE_LICENSE_CHECK			= false;

	/**
	 * Last SKU given to checkLicense, echoed back in onLicenseChecked.
	 */
	private String sSku;

	private ILicenseListener	mListener;
	/**
	 * Built with no Looper argument, so it is tied to the thread that creates this object.
	 */
	private Handler			mHandler	= new Handler()
										{
											@Override
											public void handleMessage(Message msg)
											{
											    
												if (GoogleLicenseObserver.GetInstance() != null  && mListener != null)
												{
													boolean bSuccess = false;
													GoogleLicenseObserver.ResponseStatus eStatus = GoogleLicenseObserver.GetInstance().GetLicenseStatus();

													// Only SUCCESS counts as licensed, and every other
													// status is reported as false.
													if( eStatus == GoogleLicenseObserver.ResponseStatus.SUCCESS )
													{
														bSuccess = true;
													}

													mListener.onLicenseChecked(sSku, bSuccess, "");
													mListener.onLicenseCheckEnd();
												}
												else if (mListener == null)
												{
													Log.e(LOG_TAG,"Error: Purchase Listener is null!");
												}
												else
												{
													Log.e(LOG_TAG,"Error: LicenseObserver is null!");
												}
											}
										};


	public GoogleLicenseManager()
	{

	}

	@Override
	public void initialize(ILicenseListener listener)
	{
		// The new object is not kept here. Later calls reach it through GetInstance.
		new GoogleLicenseObserver( mHandler );

		mListener = listener;
		mListener.onInitializeComplete(true);
	}

	@Override
	public void unInitialize()
	{
		GoogleLicenseObserver.UnreferenceInstance();

		if( mListener != null)
		{
			mListener.onUninitializeComplete();
			mListener = null;
		}
	}

	@Override
	public void checkLicense(String sku)
	{
		sSku = sku;
		// With no observer nothing happens, and the listener gets no callback.
		if (GoogleLicenseObserver.GetInstance() != null)
		{
			GoogleLicenseObserver.GetInstance().checkLicense(sku);
		}
	}

	

	@Override
	public void setListener(ILicenseListener listener)
	{
		mListener = listener;
	}

	@Override
	public boolean IsSupported()
	{
		return true;
	}
}
