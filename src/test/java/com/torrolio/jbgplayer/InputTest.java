/*
 * Robolectric tests that build MotionEvent and KeyEvent objects, feed them to MainActivity's
 * dispatch methods and check the native calls that Engine records: touches, mouse and gesture
 * calls in stage coordinates, game pad masks from keys and hat axes, console text and the back
 * key, input dropped before the assets are ready, and the virtual keyboard. The helpers build the
 * events, and later moves the main looper's clock, because telling a pan from a swipe depends on
 * the time between moves. Engine.Pad is shadowed beside Engine.Main, and because the controller
 * outlives earlier activities, calls are cleared before counting.
 */
package com.torrolio.jbgplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Touches, keys, game pads and the virtual keyboard, as the system delivers them to the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.Main.class, Engine.Pad.class})
public class InputTest {
	// Makes one pointer for each x,y pair, with ids 0, 1 and so on in order; integer division
	// drops an odd trailing value. Down time and event time are both now; meta and button state
	// are 0, precision is 1 by 1, and the edge flags and flags are 0.
	private static MotionEvent motion(int action, int deviceId, int source, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, deviceId, 0, source, 0);
	}

	/** A touch at screen points; the stage is 4 times the screen, its top 145 points down. */
	private static void touch(MainActivity activity, int action, float... xy) {
		// For example, the screen point (100, 235) becomes the stage point (400, 360): x is 100 ×
		// 4, and y is (235 − 145) × 4.
		activity.dispatchTouchEvent(motion(action, 0, InputDevice.SOURCE_TOUCHSCREEN, xy));
	}

	/** A hat move of a joystick, or of the given device. */
	private static void hat(MainActivity activity, InputDevice device, float x) {
		// Only an x axis value is given. Setting the shadow's device lets the app check which
		// device sent the move, and null stands for an ordinary joystick.
		MotionEvent event = motion(MotionEvent.ACTION_MOVE, 0, InputDevice.SOURCE_JOYSTICK, x, 0);
		shadowOf(event).setDevice(device);
		activity.dispatchGenericMotionEvent(event);
	}

	private static void key(MainActivity activity, int action, int code, int repeat) {
		long now = SystemClock.uptimeMillis();
		// The repeat count lets a test send an auto-repeated down, as the game pad test does with
		// 1.
		activity.dispatchKeyEvent(new KeyEvent(now, now, action, code, repeat));
	}

	private static void press(MainActivity activity, int code) {
		key(activity, KeyEvent.ACTION_DOWN, code, 0);
		key(activity, KeyEvent.ACTION_UP, code, 0);
	}

	private static void later(int ms) {
		// Runs the main looper's tasks that come due within ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void assertSent(String... calls) {
		for (String call : calls) {
			// The failure message lists every recorded call.
			assertTrue(call + " in " + Engine.calls, Engine.sent(call));
		}
	}

	@Test
	public void touchesPansSwipesAndZoomsReachTheEngineInStageCoordinates() {
		MainActivity activity = Engine.start();
		Engine.surfaceCreated();
		// A first down sends a mouse press, a one-finger gesture start (phase 1) and touch phase 0
		// for pointer 0, all at (400, 360).
		touch(activity, MotionEvent.ACTION_DOWN, 100, 235);
		assertSent("NativeOnTouchMouse(0,400.0,360.0)", "NativeOnGesture(1,1,400.0,360.0,0.0,0.0,1.0)", "NativeOnTouch(0,0,400.0,360.0)");
		later(100);
		touch(activity, MotionEvent.ACTION_MOVE, 110, 235);
		later(100);
		touch(activity, MotionEvent.ACTION_MOVE, 120, 235);
		// The offset 40 is the last step alone, 110 to 120 screen points, which is 440 to 480 on
		// the stage.
		assertSent("NativeOnGesture(2,1,480.0,360.0,40.0,0.0,1.0)");
		later(10);
		// A 90-point jump 10 ms after the last move ends the pan (phase 0) and emits a type 3
		// gesture whose offset of 360 is 840 minus 480.
		touch(activity, MotionEvent.ACTION_MOVE, 210, 235);
		assertSent("NativeOnGesture(0,1,840.0,360.0,0.0,0.0,1.0)", "NativeOnGesture(3,3,840.0,360.0,360.0,0.0,32.0)");
		touch(activity, MotionEvent.ACTION_UP, 210, 235);
		assertSent("NativeOnTouchMouse(1,840.0,360.0)", "NativeOnTouch(0,1,840.0,360.0)");

		// Both fingers come down at once: the gesture starts at the first finger, and pointer 1 is
		// reported with the raw action 5, ACTION_POINTER_DOWN.
		touch(activity, MotionEvent.ACTION_POINTER_DOWN, 100, 235, 120, 235);
		assertSent("NativeOnGesture(1,2,400.0,360.0,0.0,0.0,1.0)", "NativeOnTouch(1,5,480.0,360.0)");
		touch(activity, MotionEvent.ACTION_MOVE, 100, 235, 140, 235);
		// The gap between the fingers grows from 20 to 40 screen points, so the scale is 2.0.
		assertSent("NativeOnGesture(2,2,400.0,360.0,0.0,0.0,2.0)", "NativeOnTouch(1,2,560.0,360.0)");
		// The action code 262 is ACTION_POINTER_UP (6) plus pointer index 1 shifted left 8 bits
		// (256), and it reaches the engine unchanged.
		touch(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 235, 140, 235);
		assertSent("NativeOnGesture(0,2,400.0,360.0,0.0,0.0,1.0)", "NativeOnTouch(1,262,560.0,360.0)");
	}

	@Test
	public void gamePadButtonsDpadAndJoystickSetTheMask() {
		MainActivity activity = Engine.start();
		Engine.surfaceCreated();
		Engine.clear(); // the controller outlives earlier tests' activities
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0);
		// The auto-repeated down (repeat 1) adds no mask update, so three downs give only two
		// updates; 16400 is 16384 | 16 once the D-pad is held as well.
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 1);
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0);
		assertSent("NativeOnKey(true,96)", "NativeOnKey(true,49)");
		assertEquals("[NativeOnGamepadUpdate(0,16384), NativeOnGamepadUpdate(0,16400)]", Engine.named("NativeOnGamepadUpdate").toString());
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0);
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 0);
		// Releasing A leaves 16 for the D-pad, and releasing the D-pad leaves 0.
		assertSent("NativeOnGamepadUpdate(0,16)", "NativeOnGamepadUpdate(0,0)", "NativeOnKey(false,19)");
		for (int code : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN}) {
			press(activity, code);
		}
		assertSent("NativeOnKey(true,50)", "NativeOnKey(true,51)", "NativeOnKey(true,52)");

		Engine.clear();
		// A hat x value of 1 sets the mask to 32, and 0 clears it.
		hat(activity, null, 1f);
		hat(activity, null, 0f);
		assertEquals("[NativeOnGamepadUpdate(0,32), NativeOnGamepadUpdate(0,0)]", Engine.named("NativeOnGamepadUpdate").toString());
		// A device that has only the D-pad source and a non-alphabetic keyboard adds no update for
		// its hat move, so the count stays at 2.
		InputDevice remote = new InputDevice.Builder().setId(7).setSources(InputDevice.SOURCE_DPAD)
				.setKeyboardType(InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC).build();
		hat(activity, remote, 1f);
		assertEquals(2, Engine.named("NativeOnGamepadUpdate").size());
	}

	@Test
	public void consoleKeysAndBack() {
		MainActivity activity = Engine.start();
		Engine.surfaceCreated();
		// With the console visible, a letter key arrives as the character 97 and delete as key 8
		// down and up, not as a character.
		JNIInputManager.getInstance().setConsoleVisible(true);
		press(activity, KeyEvent.KEYCODE_A);
		press(activity, KeyEvent.KEYCODE_DEL);
		assertEquals("[NativeOnChar(97)]", Engine.named("NativeOnChar").toString());
		assertSent("NativeOnKey(true,8)", "NativeOnKey(false,8)");
		JNIInputManager.getInstance().setConsoleVisible(false);

		JNIInputManager.getInstance().setBackButtonHandled(true);
		// When the engine handles back, back reaches it as key 4 and the activity stays open; once
		// that is turned off, BUTTON_B finishes the activity.
		press(activity, KeyEvent.KEYCODE_BACK);
		assertSent("NativeOnKey(true,4)", "NativeOnKey(false,4)");
		assertFalse(activity.isFinishing());
		JNIInputManager.getInstance().setBackButtonHandled(false);
		press(activity, KeyEvent.KEYCODE_BUTTON_B);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inputIsDroppedWhileTheAssetsAreNotReady() {
		// The assets check is passed with false, so the assets count as not ready.
		MainActivity activity = Engine.startPastCheck(false);
		Engine.surfaceCreated();
		Engine.clear();
		press(activity, KeyEvent.KEYCODE_BUTTON_A);
		touch(activity, MotionEvent.ACTION_DOWN, 100, 235);
		// Neither the key nor the touch reaches the engine.
		assertEquals("[]", Engine.calls.toString());
	}

	@Test
	public void virtualKeyboardOpensOnTheThrottledRequestAndTypesIntoTheEngine() {
		MainActivity activity = Engine.start();
		activity.getResources().getConfiguration().hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES; // no hardware keyboard
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Ten requests that are not forced leave the keyboard hidden; the eleventh shows it.
		for (int i = 0; i < 10; i++) {
			activity.OpenVirtualKeyboard(false);
		}
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		activity.OpenVirtualKeyboard(false);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		// In this mode the newline in "a\nb" is dropped, a one-character delete arrives as 8, and
		// the Done action as 10.
		InputConnection input = MainActivity.mGLView.onCreateInputConnection(new EditorInfo());
		input.commitText("a\nb", 1);
		input.deleteSurroundingText(1, 0);
		input.performEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("[NativeOnChar(97), NativeOnChar(98), NativeOnChar(8), NativeOnChar(10)]", Engine.named("NativeOnChar").toString());
		activity.CloseVirtualKeyboard();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		Engine.clear();
		// Forced requests: after eleven of them the keyboard is showing, and committed text keeps
		// its newline as 10 between a and b.
		for (int i = 0; i < 11; i++) {
			activity.OpenVirtualKeyboard(true);
		}
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		MainActivity.mGLView.onCreateInputConnection(new EditorInfo()).commitText("a\nb", 1);
		assertEquals("[NativeOnChar(97), NativeOnChar(10), NativeOnChar(98)]", Engine.named("NativeOnChar").toString());
		MainActivity.ForceCloseVirtualKeyboard(activity);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}
}
