/*
 * Keeps a process-wide registry of named IStoreManager back ends, with one marked as current. Each
 * public operation looks up the current store through getStore and forwards the call to it. When
 * no usable current store exists, getStore logs an error and the operation does nothing, and the
 * methods that return boolean give false. The first store added becomes current unless
 * setCurrentStore picks another one that is registered.
 */
package com.torrolio.framework;

import android.content.Intent;
import android.util.Log;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

public final class PurchaseManager {
	private static final String LOG_TAG = "PurchaseManager";
	public static PurchaseManager instance = new PurchaseManager();

	private String mCurrentStore = null;
	private Map<String, IStoreManager> mStoreMap;

	private PurchaseManager() {
		// The synchronized wrapper makes each single map call atomic. A containsKey followed by a
		// put is still two separate calls.
		mStoreMap = Collections.synchronizedMap(new HashMap<String, IStoreManager>());
	}

	public void addStore(String sStore, IStoreManager store) {
		// A name that is already registered is rejected and logged, and the store already under
		// that name is kept.
		if( !mStoreMap.containsKey(sStore) ) {
			try {
				mStoreMap.put(sStore, store);

				if( mCurrentStore == null ) {
					mCurrentStore = sStore;
				}
			} catch( ConcurrentModificationException e ) {
				Log.e(LOG_TAG, "Failed to addStore[" + sStore + "] ... Exception[" + e.getMessage() + "]");
			}
		} else {
			Log.e(LOG_TAG, "Failed to addStore[" + sStore + "] ... Store already exists!");
		}
	}

	public void removeStore(String sStore) {
		if( mStoreMap.containsKey(sStore) ) {
			// Removing a store does not change mCurrentStore. If the current store is removed,
			// getStore returns null and forwarded calls are skipped until setCurrentStore names a
			// registered store.
			mStoreMap.remove(sStore);
		} else {
			Log.w(LOG_TAG, "Failed to removeStore[" + sStore + "] ... Store not added!");
		}
	}

	public void setCurrentStore(String sStore) {
		// An unregistered name is logged and the previous current store stays in use.
		if( mStoreMap.containsKey(sStore) ) {
			mCurrentStore = sStore;
		} else {
			Log.e(LOG_TAG, "Error store[" + sStore + "] not added.. current store[" + mCurrentStore + "] will be used!");
		}
	}

	public String getCurrentStore()
	{
		return mCurrentStore;
	}

	public void initializeStore(Object obj, IStoreListener listener) {
		IStoreManager store = getStore(mCurrentStore);
		if( store != null ) {
			store.initialize(obj, listener);
		}
	}

	public void unInitialize() {
		IStoreManager store = getStore(mCurrentStore);
		if( store != null ) {
			store.unInitialize();
		}
	}

	public void requestPurchase(String sID) {
		IStoreManager store = getStore(mCurrentStore);
		if( store != null ) {
			store.requestPurchase(sID);
		}
	}

	public void requestSkuMetaData(final String sJSONIDs) {
		IStoreManager store = getStore(mCurrentStore);
		if( store != null ) {
			store.requestSkuMetaData(sJSONIDs);
		}
	}

	public void querySkuInventory() {
		IStoreManager store = getStore(mCurrentStore);
		if( store != null ) {
			store.querySkuInventory();
		}
	}

	public void setListener(IStoreListener listener) {
		IStoreManager store = getStore(mCurrentStore);
		if( store != null ) {
			store.setListener(listener);
		}
	}

	public boolean IsSupported() {
		boolean bResult = false;
		IStoreManager store = getStore(mCurrentStore);
		if( store != null ) {
			bResult = store.IsSupported();
		}
		return bResult;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bResult = false;
		IStoreManager store = getStore(mCurrentStore);
		if( store != null ) {
			bResult = store.activityResult(requestCode, resultCode, data);
		}
		return bResult;
	}

	/**
	 * Returns the store registered under mCurrentStore. It returns null, after logging, when no
	 * store is current, when the name is not in the map, or when the name maps to null.
	 */
	private IStoreManager getStore(String sStore) {
		IStoreManager store = null;
		if( mCurrentStore != null && mStoreMap.containsKey(mCurrentStore) ) {
			store = mStoreMap.get(mCurrentStore);
			if( store == null )
			{
				Log.e(LOG_TAG, "Error null pointer for store[" + mCurrentStore + "] ...!");
			}
		} else {
			Log.e(LOG_TAG, "Error store[" + mCurrentStore + "] not currently in list of stores!!");
		}
		return store;
	}
}
