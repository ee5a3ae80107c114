/*
 * Static entry points that forward purchase, billing-support, item-metadata and restore requests
 * to the StoreManager instance, passing each string argument through unchanged.
 */
package com.torrolio.jbgplayer;

public class JNIStore {
	private final static String LOG_TAG = "JNIStore";

	public static void RequestPurchase(String sProductId) {
		StoreManager.instance.requestPurchase(sProductId);
	}
	public static boolean IsBillingSupported() {
		return StoreManager.instance.IsSupported();
	}
	public static void QueryItemsMetaDataJson(String sProductIdJson) {
		StoreManager.instance.requestSkuMetaData(sProductIdJson);
	}
	public static void RestoreStorePurchases() {
		StoreManager.instance.RestorePurchases();
	}
}
