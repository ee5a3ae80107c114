/*
 * Callbacks with a store back end's results: setup and teardown, a purchase framed by begin and
 * end calls, and inventory and SKU metadata queries returned as JSON text.
 */
package com.torrolio.framework;

/**
 * Receives the results of a store (IStoreManager).
 */
public interface IStoreListener
{
	void onInitializeComplete(boolean success);
	void onUninitializeComplete();
	void onPurchaseBegin();
	void onPurchaseEnd();
	void onQuerySkuInventoryComplete(String[] skus, boolean success, String json_result);
	void onPurchaseComplete(String sku, String receipt, String purchaseInfo, boolean success, String msg);
	void onRequestSkuMetaDataComplete(String json_result, boolean success, String msg);
}
