/*
 * Records, as "Name(arg,arg)" strings in one shared list, the native calls the app makes through
 * the shadow classes at the end, and gives tests ways to wait on that list and to start and steer
 * the app. Recording happens on whatever thread calls the native method, so the list is locked,
 * record wakes waiters, and until alternates running the main looper with short waits. start
 * clears the list and builds MainActivity; startPastCheck and startWithAssetsReady go through it,
 * then let the 5 s asset check run.
 */
package com.torrolio.jbgplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;

import com.torrolio.TJPP7Loader.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the engine is sent: shadows of the project's native methods record each call as
 * "Name(arg,arg)". Robolectric makes the natives no-ops; these only watch them.
 */
public class Engine {
	/**
	 * record, clear, sent, named and until each lock the list itself, and record's notifyAll wakes
	 * until early.
	 */
	public static final List<String> calls = new ArrayList<>();

	static void record(String name, Object... args) {
		// Joins the arguments with commas and no spaces, each through String.valueOf:
		// record("NativeOnKey", true, 4) gives "NativeOnKey(true,4)", a null argument gives
		// "null", and no arguments give "Name()".
		String call = name + "(" + String.join(",", Arrays.stream(args).map(String::valueOf).toArray(String[]::new)) + ")";
		synchronized (calls) {
			calls.add(call);
			// Wakes a waiting until at once instead of after its 20 ms wait.
			calls.notifyAll();
		}
	}

	/** Forgets what the engine was sent so far; other threads may be recording meanwhile. */
	public static void clear() {
		synchronized (calls) {
			calls.clear();
		}
	}

	public static boolean sent(String call) {
		synchronized (calls) {
			return calls.contains(call);
		}
	}

	/** Waits, running the main looper, until the engine is sent the call. */
	public static boolean await(String call) throws InterruptedException {
		// Returns false after 10 s rather than failing, for callers that handle absence
		// themselves.
		return until(() -> sent(call));
	}

	/** Fails unless the engine is sent the call within 10 s. */
	public static void expect(String call) throws InterruptedException {
		boolean sent = await(call);
		// The failure message lists everything recorded so far, to show what came instead.
		assertTrue(call + " in " + calls, sent);
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	public static boolean until(BooleanSupplier condition) throws InterruptedException {
		// Robolectric's clock stands still here: count the waits instead.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			// Each pass first runs tasks posted to the main looper, then sleeps up to 20 ms or
			// until a record arrives; 500 passes give the 10 s limit when nothing arrives.
			ShadowLooper.idleMainLooper();
			synchronized (calls) {
				calls.wait(20);
			}
		}
		// The looper runs and the condition is checked once more after the loop, so a call
		// recorded during the last wait still counts.
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}

	/** Taps a dialog's button as a user would. */
	public static void tap(AlertDialog dialog, int which) {
		// Idling afterwards runs whatever the click posted to the main looper.
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A media player prepared with a clip of the given length, as a video view hands it on. */
	public static MediaPlayer preparedPlayer(int durationMs) throws Exception {
		// Every data source gets a clip of durationMs with no preparation delay, so the file name
		// below needs no real file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("clip.mp4");
		// Prepared synchronously, so the player is ready to hand to a video view's prepare
		// listener.
		player.prepare();
		return player;
	}

	/** Starts the app with the assets as an earlier run left them, and runs it past the asset check. */
	public static MainActivity startWithAssetsReady() throws IOException {
		MainActivity activity = start();
		// Written after start; the 5 s idle then lets the asset check find them.
		JNISharedPreferencesManager preferences = JNISharedPreferencesManager.getInstance();
		preferences.setPreference("Assets_Status", "Assets.Ready");
		// The stored version equals the current manifest URL string.
		preferences.setPreference("Assets_Version", activity.getString(R.string.assets_manifest_url));
		// A manifest of the two bytes {} in the app's files directory.
		Files.write(new File(activity.getFilesDir(), "manifest.json").toPath(), new byte[] {'{', '}'});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return activity;
	}

	/** Starts the app, storage allowed or not, and runs it past the 5 s asset check. */
	public static MainActivity startPastCheck(boolean allowed) {
		if (allowed) {
			// Granted before start; without this the permission is not granted.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		MainActivity activity = start();
		// Five seconds of main-looper time covers the check's delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return activity;
	}

	/** Creates GLView's surface as the system's GL thread does, on a GL that answers "gl" and 4096. */
	public static void surfaceCreated() {
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			// glGetIntegerv fills its out array's first slot with 4096 and glGetString answers
			// "gl"; every other call returns null.
			if (method.getName().equals("glGetIntegerv")) ((int[]) args[1])[0] = 4096;
			return method.getName().equals("glGetString") ? "gl" : null;
		});
		// Called on the test thread, not a GL thread, so Platform receives these values and
		// RendererInitComplete turns true.
		MainActivity.mGLView.mRenderer.onSurfaceCreated(gl, null);
	}

	/** Waits for an alert dialog to show. */
	public static AlertDialog awaitAlert() throws InterruptedException {
		// Fails if no dialog appears within 10 s.
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The started app, to drive its lifecycle further. */
	public static ActivityController<MainActivity> app;

	/** Starts MainActivity as the system does, up to window focus. */
	public static MainActivity start() {
		// Clearing first drops calls left by an earlier test.
		clear();
		// Create, start, resume, visible, then window focus: the order the system uses when an
		// activity first shows.
		app = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().windowFocusChanged(true);
		return app.get();
	}

	public static List<String> named(String prefix) {
		List<String> found = new ArrayList<>();
		synchronized (calls) {
			for (String call : calls) {
				// Matches on the name plus the opening parenthesis, so
				// named("NativeOnCreatedRoom") does not also pick up a longer name with that
				// prefix.
				if (call.startsWith(prefix + "(")) found.add(call);
			}
		}
		// A copy in record order, which stays unchanged while other threads keep recording.
		return found;
	}

	@Implements(value = MainActivity.class, isInAndroidSdk = false)
	public static class Main extends ShadowActivity {
		@Implementation protected static void NativeOnTouch(int id, int action, float x, float y) { record("NativeOnTouch", id, action, x, y); }
		@Implementation protected static void NativeOnTouchMouse(int action, float x, float y) { record("NativeOnTouchMouse", action, x, y); }
		@Implementation protected static void NativeOnGesture(int type, int gcount, float x, float y, float xl, float yl, float scale) { record("NativeOnGesture", type, gcount, x, y, xl, yl, scale); }
		@Implementation protected static void NativeOnKey(boolean down, int code) { record("NativeOnKey", down, code); }
		@Implementation protected static void NativeOnChar(int code) { record("NativeOnChar", code); }
		@Implementation protected static void NativeOnOpenFile(String filename) { record("NativeOnOpenFile", filename); }
		@Implementation protected static void NativeOnOrientation(int orientation) { record("NativeOnOrientation", orientation); }
	}

	@Implements(value = Controller.class, isInAndroidSdk = false)
	public static class Pad {
		@Implementation protected static void NativeOnGamepadUpdate(int player, int flags) { record("NativeOnGamepadUpdate", player, flags); }
	}

	@Implements(value = JNIVideoManager.class, isInAndroidSdk = false)
	public static class Video {
		@Implementation protected static void VideoCallback(int id, int result, int duration) { record("VideoCallback", id, result, duration); }
	}

	@Implements(value = JNILicenseManager.class, isInAndroidSdk = false)
	public static class License {
		@Implementation protected static void NativeOnPrepareComplete(boolean result) { record("NativeOnPrepareComplete", result); }
		@Implementation protected static void NativeOnPurchaseComplete(boolean result) { record("NativeOnPurchaseComplete", result); }
	}

	@Implements(value = StoreManager.class, isInAndroidSdk = false)
	public static class Store {
		@Implementation protected static void NativeOnPurchaseFailed(String sku, boolean cancelled) { record("NativeOnPurchaseFailed", sku, cancelled); }
		@Implementation protected static void NativeOnRestorePurchaseComplete(boolean success) { record("NativeOnRestorePurchaseComplete", success); }
		@Implementation protected static void NativeOnQueryItems(String items) { record("NativeOnQueryItems", items); }
	}

	@Implements(value = JNIecastManager.class, isInAndroidSdk = false)
	public static class Socket {
		@Implementation protected static void NativeHandleEvent(String event, String data) { record("NativeHandleEvent", event, data); }
	}

	@Implements(value = JNIUrlQueueManager.class, isInAndroidSdk = false)
	public static class Queue {
		/**
		 * Byte data is recorded as a String decoded with the platform charset, or as null.
		 */
		@Implementation protected static void UrlQueueCallback(int name, int token, int length, byte[] data) { record("UrlQueueCallback", name, token, length, data == null ? null : new String(data)); }
		@Implementation protected static void NetworkConnectionChanged(boolean online) { record("NetworkConnectionChanged", online); }
	}

	@Implements(value = JNIBlobCastManager.class, isInAndroidSdk = false)
	public static class Blob {
		@Implementation protected static void NativeOnCreatedRoom(String roomId) { record("NativeOnCreatedRoom", roomId); }
		@Implementation protected static void NativeOnFailedToCreateRoom() { record("NativeOnFailedToCreateRoom"); }
		@Implementation protected static void NativeOnJoinedRoom(String roomId) { record("NativeOnJoinedRoom", roomId); }
		@Implementation protected static void NativeOnLockedRoom() { record("NativeOnLockedRoom"); }
		@Implementation protected static void NativeOnStartSessionResult(boolean success, String module, String name, String response) { record("NativeOnStartSessionResult", success, module, name, response); }
		@Implementation protected static void NativeOnStopSessionResult(boolean success, String module, String name, String response) { record("NativeOnStopSessionResult", success, module, name, response); }
		@Implementation protected static void NativeOnGetSessionStatusResult(boolean success, String module, String name, String response) { record("NativeOnGetSessionStatusResult", success, module, name, response); }
		@Implementation protected static void NativeOnSendSessionMessageResult(boolean success, String module, String name) { record("NativeOnSendSessionMessageResult", success, module, name); }
		@Implementation protected static void NativeOnCustomerJoinedRoom(String userId, String name, String options) { record("NativeOnCustomerJoinedRoom", userId, name, options); }
		@Implementation protected static void NativeOnCustomerLeftRoom(String userId) { record("NativeOnCustomerLeftRoom", userId); }
		@Implementation protected static void NativeOnCustomerMessage(String userId, String message) { record("NativeOnCustomerMessage", userId, message); }
		@Implementation protected static void NativeOnRoomBlobChanged(String blob) { record("NativeOnRoomBlobChanged", blob); }
		@Implementation protected static void NativeOnCustomerBlobChanged(String blob) { record("NativeOnCustomerBlobChanged", blob); }
		@Implementation protected static void NativeOnRoomDestroyed() { record("NativeOnRoomDestroyed"); }
		@Implementation protected static void NativeOnDisconnected(String reason) { record("NativeOnDisconnected", reason); }
	}
}
