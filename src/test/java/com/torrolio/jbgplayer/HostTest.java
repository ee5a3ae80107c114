/*
 * Robolectric tests that start MainActivity through the Engine helper and check what it passes to
 * the engine or the system: view intents for URLs, opened .swf files, the connectivity flag, audio
 * focus, rotation, message dialogs and Parameters answers. Engine.start returns the activity,
 * Engine.app drives its lifecycle, and Engine.sent and Engine.named read the recorded native
 * calls. Some state outlives the activity within a test, such as the static disconnected flag of
 * ConnectionChangeManager and the MessageBoxManager instance, so each test checks it in the order
 * its steps set it.
 */
package com.torrolio.jbgplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.Surface;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/** What MainActivity hands the engine besides video and input: intents, connectivity, dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.Main.class)
public class HostTest {
	/**
	 * Used both as the expected value for a URL and as the launching or new intent that carries a
	 * file URI.
	 */
	private static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	@Test
	public void openUrlViewsItWithAScheme() {
		MainActivity activity = Engine.start();
		activity.OpenURL("example.com/game");
		assertEquals(view("http://example.com/game").getData(), shadowOf(activity).getNextStartedActivity().getData());
		activity.OpenURL("https://example.com");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com", started.getDataString());
	}

	@Test
	public void swfFilesOpenAtStartAndLater() {
		Robolectric.buildActivity(MainActivity.class, view("file:///sdcard/Download/first.swf")).create();
		assertTrue(Engine.sent("NativeOnOpenFile(/sdcard/Download/first.swf)"));

		Engine.start();
		// The .txt intent produces no NativeOnOpenFile call, which is why the list after this
		// restart holds only second.swf.
		Engine.app.newIntent(view("file:///sdcard/Download/notes.txt"));
		Engine.app.newIntent(view("file:///sdcard/Download/second.swf"));
		assertEquals("[NativeOnOpenFile(/sdcard/Download/second.swf)]", Engine.named("NativeOnOpenFile").toString());
	}

	@Test
	public void connectivityBroadcastsReachTheManagerOnceFocusIsBack() {
		MainActivity activity = Engine.start();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
		shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		// Capabilities without NET_CAPABILITY_INTERNET set the disconnected flag after a
		// broadcast; the capabilities that have it clear the flag again.
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
		broadcast();
		assertTrue(disconnected());
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
		broadcast();
		assertFalse(disconnected());

		// After a pause and resume, the first broadcast without internet leaves the flag false and
		// only the second sets it.
		Engine.app.pause().resume();
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
		broadcast();
		assertFalse(disconnected());
		broadcast();
		assertTrue(disconnected());
	}

	/**
	 * Runs the main looper after sending, so the registered receiver has handled the broadcast
	 * before the flag is read.
	 */
	private static void broadcast() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads the private static flag by reflection.
	 */
	private static boolean disconnected() {
		return ReflectionHelpers.getStaticField(ConnectionChangeManager.class, "bHasDisconnected");
	}

	@Test
	public void audioFocusAskedWithTheWindowIsGivenBackEvenAfterALoss() {
		Engine.start();
		ShadowAudioManager audio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
		ShadowAudioManager.AudioFocusRequest asked = audio.getLastAudioFocusRequest();
		// A transient loss delivered to the request's own listener must still let the later loss
		// of window focus abandon that same request.
		asked.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		Engine.app.windowFocusChanged(false);
		assertSame(asked.audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
	}

	@Test
	public void rotationReachesTheEngine() {
		Engine.start();
		// Surface.ROTATION_270 has the value 3, which is the number the engine receives.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		// A configuration change carrying a copy of the current configuration makes the activity
		// read the display rotation again.
		Engine.app.configurationChange(new Configuration(Engine.app.get().getResources().getConfiguration()));
		assertTrue(Engine.sent("NativeOnOrientation(3)"));
	}

	@Test
	public void oneButtonDialogAtATime() {
		MainActivity activity = Engine.start();
		// While a one-button dialog is open, a second request shows nothing new; only after its
		// neutral button is tapped does the third one appear.
		MessageBoxManager.MessageBox_Button("Title", "first", "OK");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		MessageBoxManager.MessageBox_Button("Title", "second", "OK");
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		Engine.tap(first, DialogInterface.BUTTON_NEUTRAL);
		MessageBoxManager.MessageBox_Button("Title", "third", "OK");
		assertEquals("third", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// With the last argument true, tapping the button finishes the activity.
		MessageBoxManager.getInstance().MessageBox("Title", "bye", "Quit", true);
		Engine.tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void parametersAnswerTheEngine() throws Exception {
		// Starts with the assets already in place, so manifest.json exists in the assets
		// directory.
		Engine.startWithAssetsReady();
		Parameters parameters = new Parameters();
		assertEquals("launcher.swf", parameters.getSwfLauncherFilename());
		assertEquals("pause.swf", parameters.getPauseScreenFileName());
		assertNotNull(parameters.getOpenUDID());
		assertTrue(new File(parameters.getAssetsDirectory(), "manifest.json").exists());
	}
}
