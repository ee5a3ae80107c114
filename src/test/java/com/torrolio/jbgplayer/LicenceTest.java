/*
 * Drives JNILicenseManager under the Engine.License shadow and checks its answers through
 * Engine.expect. The first test keeps the default licenser, prepares twice, purchases, and reads
 * isDemo before and after. The second switches LicenserManager to "jbg" with the sku "full_game",
 * then ends each licence download itself through the shadow DownloadManager: once with a licence
 * file that says false and once with a failed status.
 */
package com.torrolio.jbgplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

/** JNILicenseManager as the engine calls it: the licence check stays refused; the licence sku is not sold. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.License.class)
public class LicenceTest {
	@Test
	public void googleCheckIsRefusedAndThePurchaseFails() throws Exception {
		Engine.start();
		JNILicenseManager licence = JNILicenseManager.getInstance();
		licence.prepare();
		Engine.expect("NativeOnPrepareComplete(false)");
		// Clearing means the next expect can only match the second prepare's answer.
		Engine.clear();
		licence.prepare();
		Engine.expect("NativeOnPrepareComplete(false)");
		// isDemo is false before the failed purchase and true after it.
		assertFalse(licence.isDemo());
		licence.purchase();
		Engine.expect("NativeOnPurchaseComplete(false)");
		assertTrue(licence.isDemo());
	}

	@Test
	public void jbgLicenceFileAndFailedDownloadBothRefuse() throws Exception {
		Engine.start();
		// The licenser is switched and initialized before prepare, so prepare starts a download.
		LicenserManager.init("jbg", "full_game");
		LicenserManager.instance.initialize();
		JNILicenseManager.getInstance().prepare();
		// A successful download whose file holds false still refuses.
		completeDownload(DownloadManager.STATUS_SUCCESSFUL, "{\"tjpp7\": false}");
		Engine.expect("NativeOnPrepareComplete(false)");

		Engine.clear();
		JNILicenseManager.getInstance().prepare();
		completeDownload(DownloadManager.STATUS_FAILED, null);
		Engine.expect("NativeOnPrepareComplete(false)");
	}

	/** Ends the last download as the system's download manager does: the file, the status, the broadcast. */
	private static void completeDownload(int status, String content) throws Exception {
		DownloadManager downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
		ShadowDownloadManager shadow = shadowOf(downloads);
		// Takes the last request, numbering the requests from 0.
		long id = shadow.getRequestCount() - 1;
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
		// With null content no file is written, as for a failed download.
		if (content != null) {
			File file = new File(request.getDestination().getPath());
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		}
		request.setStatus(status);
		// The broadcast carries the download id, so the app's receiver can match it to its
		// request.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}
}
