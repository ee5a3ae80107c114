package com.torrolio.framework;

import android.content.Intent;

/**
 * A store back end that PurchaseManager registers under a store name.
 */
public interface IStoreManager
{
	void initialize(Object obj, IStoreListener listener);
	void unInitialize();
	void requestPurchase(String sID);
	void requestSkuMetaData(String sJSONIDs);
	void querySkuInventory();
	void setListener(IStoreListener listener);
	boolean IsSupported();
	/**
	 * Activity results are passed in, so a store that starts its own screen can read the answer.
	 */
	boolean activityResult(int requestCode, int resultCode, Intent data);
}
