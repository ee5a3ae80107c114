/*
 * Walks the storage request of the startup asset check through two refusals. The first comes while
 * the system says to show a rationale, so the reason dialog appears and its neutral button asks
 * again. The second comes with no rationale, so the settings dialog appears and its neutral button
 * finishes the activity.
 */
package com.torrolio.jbgplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.torrolio.TJPP7Loader.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


/** The asset check's storage permission refused. */
@RunWith(RobolectricTestRunner.class)
public class AssetsPermissionTest {
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	@Test
	public void refusedOnceExplainsAndAsksAgainRefusedForGoodOffersQuit() throws Exception {
		// Started without the storage permission, so by the end of the check the activity has
		// asked for it.
		MainActivity activity = Engine.startPastCheck(false);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(STORAGE, request.requestedPermissions[0]);

		// Set before the result is delivered, so the refusal is handled as one that can still be
		// explained.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(res.getString(R.string.permission_storage_reason), shadowOf(reason).getMessage());
		Engine.tap(reason, DialogInterface.BUTTON_NEUTRAL);
		// A different request object means the permission was asked for again.
		assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
		// The second refusal is delivered with the first request's code and permissions.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(res.getString(R.string.permission_storage_settings), shadowOf(quit).getMessage());
		Engine.tap(quit, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}
}
