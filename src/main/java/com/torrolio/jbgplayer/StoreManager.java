/*
 * Connects native game code to the store purchase layer. Native calls for purchases, SKU metadata
 * and inventory are posted to the UI thread and forwarded to PurchaseManager.instance. Results
 * come back through the IStoreListener callbacks and are passed on to the native methods. One
 * license SKU, held in sLicenseSku and matched exactly or against its lower-cased form, is routed
 * to JNILicenseManager instead. Static flags track preparation, restoring, license preparation and
 * an open purchase. init must store the SKU list before onInitializeComplete turns it into the
 * metadata request.
 */
package com.torrolio.jbgplayer;

import android.content.Intent;
import android.util.Log;

import com.torrolio.framework.IStoreListener;
import com.torrolio.framework.PurchaseManager;

import java.util.Arrays;

import org.json.JSONArray;

public class StoreManager implements IStoreListener
{

	/**
	 * Receives json_result from onRequestSkuMetaDataComplete unchanged.
	 */
	private native static void NativeOnQueryItems(String items); // JSON format
	private native static void NativeOnPurchaseSuccessful(String sku, String json_receipt);
	private native static void NativeOnPurchaseFailed(String sku, boolean isCancelled);
	/**
	 * Called with an empty receipt for each owned SKU found by an inventory query, and with the
	 * real receipt for a successful purchase.
	 */
	private native static void NativeOnRestorePurchase(String sku, String json_receipt);
	private native static void NativeOnRestorePurchaseComplete(boolean success);
	

	public final static String STORE_AMAZON = "amazon";
	public final static String STORE_GOOGLE = "google";
	public final static String STORE_JBG = "jbg";
	public final static String STORE_OUYA = "ouya";
	

	private static String LOG_TAG = StoreManager.class.getSimpleName();

	public static StoreManager instance = new StoreManager();
	
	/**
	 * Only the amazon, google and ouya ids are accepted; any other id, including jbg, logs an
	 * error and returns before any state is changed.
	 */
	public static void init(String store_id, String[] skus, int[] skusIsConsumable)
	{
		if (STORE_AMAZON.equals(store_id))
		{
			bIsPreparing = true;
			bIsPrepared = false;
		}
		else if (STORE_GOOGLE.equals(store_id))
		{
			bIsPreparing = true;
			bIsPrepared = false;
		}
		else if (STORE_OUYA.equals(store_id))
		{
			bIsPreparing = true;
			bIsPrepared = false;
		}
		else
		{
			Log.e(LOG_TAG, "Unsuported store for platform "+store_id);
			return;
		}
		mSkus = skus;
		mSkusIsConsumable = skusIsConsumable;
	}
	
	private StoreManager()
	{
	}

	public void initialize()
	{
		MainActivity.getContext().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(!bIsInPurchase)
				{
				}
			}
		});
	}

	/**
	 * Tears down the purchase layer only on the ouya store and only while no purchase is open, so
	 * an in-flight purchase is never cut off.
	 */
	public void unInitialize()
	{
		MainActivity.getContext().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(!bIsInPurchase && STORE_OUYA.equals(PurchaseManager.instance.getCurrentStore()) )
				{
                    PurchaseManager.instance.unInitialize();
				}
			}
		});
	}

	public void requestPurchase(final String sku)
    {
        // Without store support the failure is reported at once on the calling thread: the license
        // SKU goes to JNILicenseManager, and any other SKU is reported as failed and not
        // cancelled.
        if( !IsSupported() ) 
		{
			if(sLicenseSku != null && (sku.equals(sLicenseSku) || sku.equals(sLicenseSku.toLowerCase())))
			{
				JNILicenseManager.getInstance().onPurchaseComplete(false);
			}
			else
			{
				NativeOnPurchaseFailed(sku, false);
			}
		}
        else
		{
			MainActivity.getContext().runOnUiThread(new Runnable()
			{
				public void run()
				{
					PurchaseManager.instance.requestPurchase(sku);
				}
			});
		}
    }

    public void requestSkuMetaData(final String sku_json)
    {
		// Without support, metadata and inventory requests are dropped and no callback ever
		// arrives.
		if(!IsSupported())
		{
			return;
		}

		MainActivity.getContext().runOnUiThread(new Runnable()
        {
            public void run()
            {
                PurchaseManager.instance.requestSkuMetaData(sku_json);
            }
        });
    }

    public void querySkuInventory()
    {
		if(!IsSupported())
		{
			return;
		}

		MainActivity.getContext().runOnUiThread(new Runnable()
        {
            public void run()
            {
                PurchaseManager.instance.querySkuInventory();
				
            }
        });
    }

	public boolean IsSupported()
	{
		// Both the app-wide switch and the purchase layer must agree for store calls to proceed.
		if (!MainActivity.bEnableInAppPurchases)
		{
			return false;
		}
		return PurchaseManager.instance.IsSupported();
	}

	// License manager functions

	public void PrepareLicense(final String sku)
	{
		// Without store support, google and jbg fall back to LicenserManager; other stores report
		// not restored, report prepare success only for amazon or ouya, and finish the restore as
		// failed.
		if(!IsSupported())
		{
			if (Platform.GetStoreId().equals(StoreManager.STORE_GOOGLE) || Platform.GetStoreId().equals(StoreManager.STORE_JBG))
			{
				LicenserManager.instance.checkLicense(sku);
			}
			else
			{
				MainActivity.getContext().runOnUiThread(new Runnable()
				{
					public void run()
					{
						StoreManager.sLicenseSku = sku;
						JNILicenseManager.getInstance().onPurchaseRestored(false);
						JNILicenseManager.getInstance().onPrepareComplete(Platform.GetStoreId().equals(StoreManager.STORE_AMAZON) || Platform.GetStoreId().equals(StoreManager.STORE_OUYA));
						NativeOnRestorePurchaseComplete(false);
					}
				});
				
				return;
			}
		}

		MainActivity.getContext().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The SKU must be set before the restore starts so that
				// onQuerySkuInventoryComplete can recognise it among the owned SKUs.
				StoreManager.sLicenseSku = sku;
				// Repeated prepares while one is pending only update the SKU; the result is
				// delivered once, in onQuerySkuInventoryComplete.
				if (!bIsLicensePreparing)
				{
					bIsLicensePreparing = true;
					StoreManager.this.RestorePurchases();
				}
			}
		});
	}

	public void RestorePurchases()
	{
		if(!IsSupported())
		{
			NativeOnRestorePurchaseComplete(false);
			return;
		}

		MainActivity.getContext().runOnUiThread(new Runnable()
		{
			public void run()
			{
                // At most one inventory query runs at a time; bIsRestoring is cleared only at the
                // end of onQuerySkuInventoryComplete.
                if (!bIsRestoring)
				{
					bIsRestoring = true;
					PurchaseManager.instance.querySkuInventory();
				}
			}
		});
	}


	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return PurchaseManager.instance.onActivityResult(requestCode, resultCode, data);
    }
	
	// ----------------------------- IStoreListener interface
	public void onInitializeComplete(boolean success) 
	{
		bIsPreparing = false;
		if (success)
		{
			bIsPrepared = true;
			// Turns the SKUs from init into a JSON array, for example {"a","b"} becomes ["a","b"].
			// The request goes through requestSkuMetaData, so support is checked again.
			JSONArray mJSONArray = new JSONArray(Arrays.asList(mSkus));
			requestSkuMetaData(mJSONArray.toString());
		}

	}

	public void onUninitializeComplete() 
	{
		bIsPreparing = false;
		bIsPrepared = false;
	}

	public void onPurchaseBegin()
	{
		bIsInPurchase = true;
	}
	
	public void onPurchaseEnd() 
	{
		bIsInPurchase = false;
	}
	
	/**
	 * On success each owned SKU is reported: the license SKU to JNILicenseManager with false, and
	 * every other SKU as a restore. On failure only the license SKU is reported, with true.
	 */
	public void onQuerySkuInventoryComplete(String[] skus, boolean success, String json_result) 
	{
		if (success)
		{
			for (String sku : skus)
			{
				if(sLicenseSku != null && (sku.equals(sLicenseSku) || sku.equals(sLicenseSku.toLowerCase())))
				{
					JNILicenseManager.getInstance().onPurchaseRestored(false);
				}
				else
				{
					NativeOnRestorePurchase(sku, "");
				}
			}
		}
		else
		{
			Log.e(LOG_TAG, "onQuerySkuInventoryComplete failed.");
			if( skus != null )
			{
				for (String sku : skus)
				{
					if(sLicenseSku != null && (sku.equals(sLicenseSku) || sku.equals(sLicenseSku.toLowerCase())))
					{
						JNILicenseManager.getInstance().onPurchaseRestored(true);
					}
				}
			}
		}
		
		
		// License preparation completes here with the query's success, once per PrepareLicense
		// cycle.
		if (bIsLicensePreparing)
		{
			bIsLicensePreparing = false;
			bIsLicensePrepared = true;
			JNILicenseManager.getInstance().onPrepareComplete(success);
		}
		
		// Restore completion is reported on every outcome, and only then may a new query start.
		NativeOnRestorePurchaseComplete(success);
		bIsRestoring = false;
	}
	
    public void onPurchaseComplete(String sku, String receipt, String purchaseInfo, boolean success, String msg)
	{
		// A null sku skips the license check and falls to the native path.
		if(sku != null && sLicenseSku != null && (sku.equals(sLicenseSku) || sku.equals(sLicenseSku.toLowerCase())))
		{
			JNILicenseManager.getInstance().onPurchaseComplete(success);
		}
		else
		{
			if (success)
			{
				// Successful ordinary purchases are reported through the restore callback with
				// their receipt.
				NativeOnRestorePurchase(sku, receipt);
			}
			else
			{
				NativeOnPurchaseFailed(sku, false);
			}
		}
    }

    public void onRequestSkuMetaDataComplete(String json_result, boolean success, String msg)
	{
        // Forwarded whether or not the request succeeded.
        NativeOnQueryItems(json_result);
    }
	

	// ----------------------------- Class member variables

	private static boolean bIsInPurchase = false;
	/**
	 * Guards against overlapping inventory queries from RestorePurchases.
	 */
	private static boolean bIsRestoring = false;
	private static boolean bIsPreparing = false;
	private static boolean bIsPrepared = false;

	/**
	 * Set by PrepareLicense and cleared when the inventory result arrives.
	 */
	private static boolean bIsLicensePreparing = false;
	private static boolean bIsLicensePrepared = false;

	/**
	 * Set on the UI thread by PrepareLicense; while null, every SKU takes the native path.
	 */
	private static String sLicenseSku = null;
	private static String[] mSkus = null;
	private static int[] mSkusIsConsumable = null;
}
