/*
 * Runs the app's full start as a single test: it starts an AssetServer from the app's own resource
 * strings, takes MainActivity through create, start, resume and window focus, and prints the
 * stage, viewport, store id, UDID and layout children. It then sets free space for the install
 * directory, idles five seconds of looper time, grants the storage permission that was asked for
 * and hands the result to the activity. Next it polls the preferences until Assets_Status is
 * "Assets.Ready" and prints what ended up on disk and in any dialog. The server is stopped in
 * finally even when a step throws.
 */
package com.torrolio.jbgplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.torrolio.TJPP7Loader.R;
import com.torrolio.framework.StorageManager;
import com.torrolio.framework.UDIDManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.AssetServer;

/**
 * The start command (README): starts the app under Robolectric beside the asset server's
 * stand-in, allows storage as a user would, and prints what the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		// Uses the same resource strings the app reads for its manifest URL, launcher name and
		// pause screen name.
		AssetServer server = new AssetServer(res.getString(R.string.assets_manifest_url),
				res.getString(R.string.swf_launcher_name), res.getString(R.string.pause_screen_name));
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class)
					.create().start().resume().visible().windowFocusChanged(true).get();
			System.out.println("MainActivity resumed, focused: " + activity.hasWindowFocus());
			System.out.println("stage " + Platform.getStageWidth() + "x" + Platform.getStageHeight()
					+ " (" + Platform.getPlatformLayout(0, 0, true) + "), viewport " + Platform.getStageViewportForDevice()
					+ ", store " + Platform.GetStoreId());
			System.out.println("UDID " + UDIDManager.instance.getUDID());
			for (int i = 0; i < MainActivity.mFrameLayout.getChildCount(); i++) {
				View child = MainActivity.mFrameLayout.getChildAt(i);
				System.out.println("layout[" + i + "] " + child.getClass().getSimpleName());
			}
			File install = StorageManager.instance.getDirectoryForInstall();
			// Gives the install directory 100000 blocks in StatFs, all free and available, so a
			// space query there has a nonzero answer.
			ShadowStatFs.registerStats(install, 100000, 100000, 100000);

			// Runs five seconds of main-looper time before reading which permission was requested.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
			System.out.println("5 s later, permission asked: " + Arrays.toString(asked));

			// Grants the permission in the shadow application first, so any later permission check
			// agrees with the result passed in.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
					asked, new int[] { PackageManager.PERMISSION_GRANTED });
			System.out.println("allowed; progress dialog shown: " + shadowOf(ShadowDialog.getLatestDialog()).getTitle());

			JNISharedPreferencesManager prefs = JNISharedPreferencesManager.getInstance();
			// At most 200 rounds of 50 ms, about 10 s of real time, each running the main looper
			// so work posted from other threads is done; the loop stops early once the status is
			// "Assets.Ready".
			for (int i = 0; i < 200 && !"Assets.Ready".equals(prefs.getPreference("Assets_Status")); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Assets_Status " + prefs.getPreference("Assets_Status") + ", Assets_Version " + prefs.getPreference("Assets_Version"));
			System.out.println("progress dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
			System.out.println("assets directory " + new Parameters().getAssetsDirectory() + ": " + Arrays.toString(install.list()));
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// No alert may have been shown, in which case nothing is printed.
			if (alert != null) {
				System.out.println("alert: " + shadowOf(alert).getMessage());
			}
		} finally {
			server.stop();
		}
	}
}
