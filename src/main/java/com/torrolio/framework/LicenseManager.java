/*
 * Singleton registry of ILicenseManager back ends keyed by name. It forwards each call to the one
 * currently selected. The first licenser added becomes current, and setCurrentLicenser switches
 * only to a name that is already registered. Every forwarding method resolves the current licenser
 * through getLicenser and does nothing, or returns false, when there is none. The map is
 * synchronized, but mCurrentLicense is a plain field.
 */
package com.torrolio.framework;

import android.util.Log;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

public final class LicenseManager
{
	@SuppressWarnings("unused")
    private static final String LOG_TAG = "LicenseManager";

	public static LicenseManager instance = new LicenseManager();

	/**
	 * Access is synchronized per call, but a containsKey followed by put or remove is not atomic
	 * as a pair.
	 */
	private Map<String, ILicenseManager>	mLicenseMap	= Collections.synchronizedMap(new HashMap<>());
	private String mCurrentLicense = null;
	private LicenseManager()
	{
		
	}

	public void addLicenser(String licenserName, ILicenseManager iLicenser)
	{
		// A duplicate name is logged and ignored, so the first registration under a name is kept.
		if( !mLicenseMap.containsKey(licenserName))
		{
			try
			{
				mLicenseMap.put(licenserName,iLicenser);
				// Only the first licenser added becomes current automatically.
				if(mCurrentLicense == null)
				{
					mCurrentLicense = licenserName;
				}
			}
			catch( ConcurrentModificationException e)
			{
				Log.e(LOG_TAG,"Failed to add Licenser["+licenserName+"] ... Exception["+e.getMessage()+"]");
			}	
		}
		else
		{
			Log.e(LOG_TAG,"Failed to add Licenser["+licenserName+"] ... Licenser already exists!");
		}
	}

	public void removeLicenser(String licenserName)
	{
		if( mLicenseMap.containsKey(licenserName))
		{
			// Removal does not change mCurrentLicense. If the current licenser is removed,
			// getLicenser returns null and forwarded calls do nothing.
			mLicenseMap.remove(licenserName);
		}
		else
		{
			Log.w(LOG_TAG,"Failed to remove licenser["+licenserName+"] ... Licenser not added!");
		}
	}

	public void setCurrentLicenser(String licenserName)
	{
		if( mLicenseMap.containsKey(licenserName))
		{
			mCurrentLicense = licenserName;
		}
		else
		{
			// An unknown name leaves the current licenser unchanged.
			Log.e(LOG_TAG,"Error licenser["+licenserName+"] not added.. current licenser["+mCurrentLicense+"] will be used!");
		}
	}

	public String getCurrentLicenser()
	{
		return mCurrentLicense;
	}

	public void initialize(Object data, ILicenseListener listener)
	{
		ILicenseManager _licenser = getLicenser(mCurrentLicense);
		if (_licenser != null)
		{
			_licenser.initialize(listener);
		}
	}

	public void unInitialize()
	{
		ILicenseManager _licenser = getLicenser(mCurrentLicense);
		if (_licenser != null)
		{
			_licenser.unInitialize();
		}
	}

	public void checkLicense(String sku)
	{
		ILicenseManager _licenser = getLicenser(mCurrentLicense);
		if (_licenser != null)
		{
			_licenser.checkLicense(sku);
		}
	}

	public void setListener(ILicenseListener listener)
	{
		ILicenseManager _licenser = getLicenser(mCurrentLicense);
		if (_licenser != null)
		{
			_licenser.setListener(listener);
		}
	}
	
	/**
	 * Returns false when no current licenser can be found.
	 */
	public boolean IsSupported()
	{
		boolean supported = false;
		ILicenseManager _license = getLicenser(mCurrentLicense);
		if (_license != null)
		{
			supported = _license.IsSupported();
		}
		return supported;
	}

	/**
	 * Looks up the licenser named by mCurrentLicense. It returns null when none is selected or the
	 * name is not in the map.
	 */
	private ILicenseManager getLicenser(String strLicenser)
	{
		ILicenseManager _licenser = null;
		if(mCurrentLicense != null)
		{
			if( mLicenseMap.containsKey(mCurrentLicense))
			{
				_licenser = mLicenseMap.get(mCurrentLicense);

				// Reached only when null was stored under that name.
				if( _licenser == null)
				{
					Log.e(LOG_TAG,"Error null pointer for license["+mCurrentLicense+"] ...!");
				}
			}
		}
		
		return _licenser;
	}
}
