package com.torrolio.jbgplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;

import com.torrolio.TJPP7Loader.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.AssetServer;

/** The asset check's failures: no server, no space. Each class runs in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class AssetsCheckTest {
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	private MainActivity startPastCheck(boolean allowed) {
		if (allowed) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		}
		MainActivity activity = Engine.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return activity;
	}

	private static AlertDialog awaitAlert() throws InterruptedException {
		assertTrue(Engine.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void unreachableServerShowsTheExtractionErrorAndQuits() throws Exception {
		MainActivity activity = startPastCheck(true);
		AlertDialog alert = awaitAlert();
		assertEquals(res.getString(R.string.assets_extraction_error_title), shadowOf(alert).getTitle());
		assertEquals(res.getString(R.string.assets_download_error_message), shadowOf(alert).getMessage());
		Engine.tap(alert, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tooLittleSpaceShowsTheSizeNeeded() throws Exception {
		AssetServer server = new AssetServer(res.getString(R.string.assets_manifest_url), "launcher.swf", "pause.swf");
		try {
			ShadowStatFs.registerStats("/", 100, 0, 0);
			startPastCheck(true);
			String message = shadowOf(awaitAlert()).getMessage().toString();
			String template = res.getString(R.string.assets_extraction_error_message_size);
			assertTrue(message, message.matches(template.replace("[SIZE]", "\\d+ B").replace(".", "\\.")));
		} finally {
			server.stop();
		}
	}
}
