/*
 * Drives JNIWebSocket against a local websocket server on a fixed port that echoes each text
 * message. It checks the NativeHandleEvent calls that Engine records. The tests cover connect,
 * echo, ping, a close from the server, a second connect, and a disconnect from the client. A final
 * test connects to a port with no listener.
 */
package com.torrolio.jbgplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.WebSocketServer;

/** JNIWebSocket as the engine calls it, against the websocket server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.Socket.class)
public class WebSocketTest {
	private static final int PORT = 38230;

	private static void expect(String event, String data) throws InterruptedException {
		String call = "NativeHandleEvent(" + event + "," + data + ")";
		Engine.expect(call);
	}

	@Test
	public void connectEchoPingCloseAndDisconnect() throws Exception {
		Engine.start();
		WebSocketServer server = new WebSocketServer(PORT);
		JNIWebSocket socket = new JNIWebSocket();

		// A message sent before connecting must not reach the server. The check below shows no
		// echo of it ever came back.
		socket.sendMessage("dropped");
		socket.connect("127.0.0.1", PORT, "/ecast", false);
		expect("WebSocket.ConnectResult", "success");
		assertTrue(socket.isConnected());
		socket.sendMessage("hello");
		expect("WebSocket.MessageReceived", "hello");
		server.ping("are you there");
		// The engine receives a server ping as a message whose data is WebSocket.PingMessage, not
		// the ping's text.
		expect("WebSocket.MessageReceived", "WebSocket.PingMessage");
		assertFalse(Engine.sent("NativeHandleEvent(WebSocket.MessageReceived,dropped)"));

		server.closeAll();
		expect("WebSocket.Disconnected", "");
		assertFalse(socket.isConnected());

		socket.connect("127.0.0.1", PORT, "/ecast", false);
		// The count must reach 2 because the first connect's success is still recorded.
		assertTrue(Engine.until(() -> Engine.named("NativeHandleEvent").stream().filter(c -> c.contains("success")).count() == 2));
		int disconnects = Engine.named("NativeHandleEvent").size();
		socket.disconnect();
		assertFalse(socket.isConnected());
		// A disconnect started by the client should add no event. The test waits briefly and then
		// compares the count.
		Thread.sleep(300);
		assertEquals(disconnects, Engine.named("NativeHandleEvent").size());
	}

	@Test
	public void connectWithNothingListeningFails() throws Exception {
		Engine.start();
		// The test assumes that nothing listens on the port after the server's.
		new JNIWebSocket().connect("127.0.0.1", PORT + 1, "/ecast", false);
		expect("WebSocket.ConnectResult", "failure");
	}
}
