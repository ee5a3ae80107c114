package com.torrolio.jbgplayer;

/**
 * Input state that the engine sets: whether it handles the Back button itself, and whether its
 * console is open (keys then go to the console).
 */
public class JNIInputManager {
	private static JNIInputManager mInstance = null;
	/**
	 * Both flags start false and change only through the setters.
	 */
	private boolean bBackButtonHandled = false;
	private boolean bConsoleVisible = false;

	/**
	 * Only makes the instance ahead of first use.
	 */
	public static void init() {
		getInstance();
	}

	public static JNIInputManager getInstance() {
		if (mInstance == null) {
			mInstance = new JNIInputManager();
		}
		return mInstance;
	}

	public boolean backButtonIsHandled() {
		return bBackButtonHandled;
	}

	public void setBackButtonHandled(boolean handled) {
		bBackButtonHandled = handled;
	}

	public boolean consoleIsVisible() {
		return bConsoleVisible;
	}

	public void setConsoleVisible(boolean visible) {
		bConsoleVisible = visible;
	}
}
