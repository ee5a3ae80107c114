/*
 * Starts the engine before each test, then calls JNIStore's static methods and checks that each
 * answer reports no purchase, no billing, no item data and no restore.
 */
package com.torrolio.jbgplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** JNIStore as the engine calls it, with in-app purchases off in this build: every answer is unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.Store.class)
public class StoreTest {
	@Before
	public void start() {
		Engine.start();
	}

	@Test
	public void purchaseFails() throws Exception {
		JNIStore.RequestPurchase("coins");
		Engine.expect("NativeOnPurchaseFailed(coins,false)");
	}

	@Test
	public void billingIsNotSupported() {
		assertFalse(JNIStore.IsBillingSupported());
	}

	@Test
	public void itemDataIsNotQueried() {
		JNIStore.QueryItemsMetaDataJson("[\"coins\"]");
		// Runs the main looper, so any posted query answer would be recorded before the list is
		// checked for none.
		ShadowLooper.idleMainLooper();
		assertEquals("[]", Engine.named("NativeOnQueryItems").toString());
	}

	@Test
	public void restoreCompletesUnrestored() throws Exception {
		JNIStore.RestoreStorePurchases();
		Engine.expect("NativeOnRestorePurchaseComplete(false)");
	}
}
