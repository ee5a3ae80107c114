/*
 * Instance wrapper that forwards connect, disconnect, destroy, connection checks and message
 * sending to the JNIecastManager singleton. It fetches that singleton again on every call and
 * keeps no state of its own.
 */
package com.torrolio.jbgplayer;

public class JNIWebSocket {
	private final static String LOG_TAG="JNIWebSocket";

	public void destroy() {
		JNIecastManager.getInstance().destroy();
	}
	public void disconnect(){
		JNIecastManager.getInstance().disconnect();
	}
	public void connect(final String address, final int port, final String path, final boolean secure) {
		JNIecastManager.getInstance().connect(address, port, path, secure);
	}
	public boolean isConnected(){
		return JNIecastManager.getInstance().isConnected();
	}
	public void sendMessage(final String message) {
		JNIecastManager.getInstance().sendMessage(message);
	}
}
