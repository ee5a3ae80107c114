package com.torrolio.jbgplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.Resources;

import com.torrolio.TJPP7Loader.R;
import com.torrolio.framework.StorageManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.AssetServer;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
	private AssetServer server;
	private String manifestUrl;
	private JNISharedPreferencesManager prefs;

	@Before
	public void serve() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		manifestUrl = res.getString(R.string.assets_manifest_url);
		server = new AssetServer(manifestUrl, "launcher.swf", "pause.swf");
		// Space for every test, so the size check passes.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Starts the app and runs it past the 5 s asset check until the assets are ready. */
	private Dialog startAndCheck() throws Exception {
		Engine.startPastCheck(true);
		prefs = JNISharedPreferencesManager.getInstance();
		// Assets_Status reaching Assets.Ready marks the check as done.
		assertTrue(Engine.until(() -> "Assets.Ready".equals(prefs.getPreference("Assets_Status"))));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void firstStartExtractsNextStartFindsThemReadyNewVersionExtractsAgain() throws Exception {
		Dialog progress = startAndCheck();
		File install = StorageManager.instance.getInstalledDirectory("manifest.json");
		assertTrue(new File(install, "launcher.swf").isFile());
		assertTrue(new File(install, "pause.swf").isFile());
		// Assets_Version holds the manifest URL the assets came from.
		assertEquals(manifestUrl, prefs.getPreference("Assets_Version"));
		// The assets directory is the install directory with a trailing slash.
		assertEquals(install.getAbsolutePath() + "/", new Parameters().getAssetsDirectory());
		assertTrue(!progress.isShowing());

		// A second start finds the assets ready and shows no new dialog, so the latest is still
		// the first progress dialog.
		assertSame(progress, startAndCheck());

		// An older URL in Assets_Version makes this start look like a new version.
		prefs.setPreference("Assets_Version", "http://127.0.0.1/old/assets.json");
		prefs.setPreferenceInt("Assets.Number", 7);
		// A stray file must be gone and a deleted one back afterwards: the directory is rebuilt,
		// not merged.
		new File(install, "assets.json").createNewFile();
		new File(install, "launcher.swf").delete();
		assertNotSame(progress, startAndCheck());
		assertEquals(manifestUrl, prefs.getPreference("Assets_Version"));
		// 7 is replaced by 2, one per file served.
		assertEquals(2, prefs.getPreferenceInt("Assets.Number"));
		assertTrue(new File(install, "launcher.swf").isFile());
		assertTrue(!new File(install, "assets.json").exists());

		// Stopped after its last file, the extraction resumes and skips the files already there.
		prefs.setPreference("Assets_Status", "Assets.Extracting");
		startAndCheck();
		assertTrue(new File(install, "launcher.swf").isFile());
		assertTrue(new File(install, "pause.swf").isFile());
	}
}
