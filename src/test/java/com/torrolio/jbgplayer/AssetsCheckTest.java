package com.torrolio.jbgplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;
import com.torrolio.TJPP7Loader.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import standin.AssetServer;

/** The asset check's failures: no server, no zip, no space. Each class runs in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class AssetsCheckTest {
	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	@Test
	public void unreachableServerShowsTheExtractionErrorAndQuits() throws Exception {
		// Nothing listens at the manifest URL here, so the download fails.
		MainActivity activity = Engine.startPastCheck(true);
		AlertDialog alert = Engine.awaitAlert();
		assertEquals(res.getString(R.string.assets_extraction_error_title), shadowOf(alert).getTitle());
		assertEquals(res.getString(R.string.assets_download_error_message), shadowOf(alert).getMessage());
		Engine.tap(alert, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aMissingZipShowsTheExtractionErrorOnce() throws Exception {
		URI manifest = URI.create(res.getString(R.string.assets_manifest_url));
		// The server binds the manifest URL's own host and port, so the app's configured URL
		// reaches it unchanged.
		HttpServer server = HttpServer.create(new InetSocketAddress(manifest.getHost(), manifest.getPort()), 0);
		server.createContext(manifest.getPath(), exchange -> {
			// Only the manifest path has a context, so a request for missing.zip gets a 404.
			byte[] body = ("{\"assetsUrl\":\"" + manifest.resolve("missing.zip")
					+ "\",\"uncompressedSize\":10,\"NumberOfEntries\":1}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// Plenty of space, so the failure comes from the zip and not from the size check.
			ShadowStatFs.registerStats("/", 100000, 100000, 100000);
			Engine.startPastCheck(true);
			AlertDialog alert = Engine.awaitAlert();
			assertEquals(res.getString(R.string.assets_extraction_error_title), shadowOf(alert).getTitle());
			// Gives a second failure time to post its dialog before counting: exactly one alert
			// may show.
			Thread.sleep(300);
			ShadowLooper.idleMainLooper();
			assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void tooLittleSpaceShowsTheSizeNeeded() throws Exception {
		AssetServer server = new AssetServer(res.getString(R.string.assets_manifest_url), "launcher.swf", "pause.swf");
		try {
			// 100 blocks with none free or available, so the size check fails whatever the
			// manifest asks for.
			ShadowStatFs.registerStats("/", 100, 0, 0);
			Engine.startPastCheck(true);
			String message = shadowOf(Engine.awaitAlert()).getMessage().toString();
			String template = res.getString(R.string.assets_extraction_error_message_size);
			// The size shows as digits and B, e.g. "1234 B"; dots in the template are escaped to
			// match only dots.
			assertTrue(message, message.matches(template.replace("[SIZE]", "\\d+ B").replace(".", "\\.")));
		} finally {
			server.stop();
		}
	}
}
