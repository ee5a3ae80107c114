/*
 * Drives JNIBlobCast end to end against a BlobCastServer on a fixed local port, with
 * JNIBlobCastManager's native callbacks recorded through Engine's Blob shadow. The other side of
 * each room is a BlobCastClient from peer, whose calls go into the same list under a "peer."
 * prefix, so one ordered record shows both sides. Most checks wait through Engine.expect or
 * roomOf, because replies come back on network threads rather than on the test's thread.
 */
package com.torrolio.jbgplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.koushikdutta.async.AsyncServer;
import com.sun.net.httpserver.HttpServer;

import com.torrolio.blobcast.BlobCastClient;
import com.torrolio.blobcast.IBlobCastClientDelegate;
import com.torrolio.framework.UDIDManager;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BlobCastServer;

/**
 * JNIBlobCast as the engine calls it, against the BlobCast server's stand-in; the other side of
 * the room is a second BlobCastClient whose callbacks are recorded as "peer.name(args)".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.Blob.class)
public class BlobCastTest {
	/**
	 * A fixed port shared by the server and every client; the lookup test instead runs its own
	 * server on a free port.
	 */
	private static final String URL = "http://127.0.0.1:" + BlobCastServer.PORT + "/room";
	/** One server for the class: the HTTP client keeps its connections to it alive. */
	private static BlobCastServer server;
	private final JNIBlobCast blobCast = new JNIBlobCast();

	@Before
	public void serve() {
		if (server == null) {
			server = new BlobCastServer();
		}
		Engine.start();
		// Runs after the start, so each test begins with the record cleared and without a room
		// from the test before.
		blobCast.destroy();
	}

	private static BlobCastClient peer(String userId) {
		// The proxy answers every delegate method with null, which fits because each one returns
		// void. args is null for methods without parameters, so an empty array keeps the recorded
		// form "peer.name()".
		IBlobCastClientDelegate delegate = (IBlobCastClientDelegate) Proxy.newProxyInstance(
				BlobCastTest.class.getClassLoader(), new Class<?>[] { IBlobCastClientDelegate.class },
				(proxy, method, args) -> {
					Engine.record("peer." + method.getName(), args == null ? new Object[0] : args);
					return null;
				});
		// The user id given here is what the engine side sees as customerUserId, as in
		// NativeOnCustomerJoinedRoom(customer,Pat,null).
		return new BlobCastClient(delegate, URL, "app", userId, false);
	}

	private static String roomOf(String call) throws InterruptedException {
		// Waits up to 10 s for the first matching call; the assert message is the call name.
		assertTrue(call, Engine.until(() -> !Engine.named(call).isEmpty()));
		String sent = Engine.named(call).get(0);
		// Takes the text between "name(" and the closing parenthesis of the first such call: for
		// NativeOnCreatedRoom(r1) that is r1.
		return sent.substring(call.length() + 1, sent.length() - 1);
	}

	@Test
	public void ownerRunsARoomWithACustomer() throws Exception {
		// A room type that isn't JSON still creates a room.
		blobCast.createRoom(URL, "app", "not json");
		String room = roomOf("NativeOnCreatedRoom");
		BlobCastClient customer = peer("customer");
		customer.joinRoom(room, "Pat");
		Engine.expect("peer.clientJoinedRoom(" + room + ")");
		// The customer joined without options, so they arrive as null.
		Engine.expect("NativeOnCustomerJoinedRoom(customer,Pat,null)");

		blobCast.lockRoom();
		Engine.expect("NativeOnLockedRoom()");
		blobCast.setRoomBlob("{\"state\":\"lobby\"}");
		Engine.expect("peer.clientOwnerChangedRoomBlob({\"state\":\"lobby\"})");
		blobCast.setCustomerBlob("customer", "{\"role\":\"judge\"}");
		Engine.expect("peer.clientOwnerChangedUserBlob({\"role\":\"judge\"})");

		blobCast.startSession("vote", "round", "{\"choices\":2}");
		Engine.expect("NativeOnStartSessionResult(true,vote,round,{\"running\":true,\"messages\":[]})");
		blobCast.sendSessionMessage("vote", "round", "{\"pick\":1}");
		Engine.expect("NativeOnSendSessionMessageResult(true,vote,round)");
		blobCast.getSessionStatus("vote", "round");
		Engine.expect("NativeOnGetSessionStatusResult(true,vote,round,{\"running\":true,\"messages\":[{\"pick\":1}]})");
		blobCast.stopSession("vote", "round");
		Engine.expect("NativeOnStopSessionResult(true,vote,round,{\"running\":false,\"messages\":[{\"pick\":1}]})");

		// A second create while this client's room is open is refused.
		blobCast.createRoom(URL, "app", "{}");
		Engine.expect("NativeOnFailedToCreateRoom()");
		// Disconnecting the owner ends the room for the customer.
		blobCast.disconnectFromService();
		Engine.expect("peer.clientRoomWasDestroyed()");
	}

	@Test
	public void customerMessagesTheOwnerAndALookupErrorFailsTheCreate() throws Exception {
		BlobCastClient owner = peer("owner");
		owner.createRoom(null);
		String room = roomOf("peer.clientCreatedRoom");
		// The engine side joins under this device's UDID, which is the user id the owner sees.
		String me = UDIDManager.instance.getUDID();

		blobCast.joinRoom(URL, "app", room, "Sam");
		Engine.expect("NativeOnJoinedRoom(" + room + ")");
		Engine.expect("peer.clientCustomerJoinedRoom(" + me + ",Sam,null)");
		blobCast.sendMessageToRoomOwner("{\"text\":\"hi\"}");
		Engine.expect("peer.clientCustomerMessage(" + me + ",{\"text\":\"hi\"})");
		blobCast.disconnectFromService();
		Engine.expect("peer.clientCustomerLeftRoom(" + me + ")");

		// After destroy the next create builds a new client; with an empty app id the lookup fails
		// and the create is reported as failed.
		blobCast.destroy();
		blobCast.createRoom(URL, "", "{}");
		Engine.expect("NativeOnFailedToCreateRoom()");
	}

	@Test
	public void aRoomDestroyedUnderACustomerLeavesItFreeToCreateAnother() throws Exception {
		BlobCastClient owner = peer("owner");
		owner.createRoom(null);
		String room = roomOf("peer.clientCreatedRoom");
		blobCast.joinRoom(URL, "app", room, "Sam");
		Engine.expect("NativeOnJoinedRoom(" + room + ")");
		owner.disconnectFromService();
		Engine.expect("NativeOnRoomDestroyed()");

		// The client clears its room just after telling the engine, on the socket's thread.
		AsyncServer.getDefault().run(() -> blobCast.createRoom(URL, "app", "{}"));
		roomOf("NativeOnCreatedRoom");

		// An event for a room this client is not in, here before any room result: ignored.
		BlobCastClient stranger = peer("stranger");
		// Fed straight to the stranger's event handler as one Event naming a room it never joined.
		stranger.on("msg", new JSONArray().put(new JSONObject().put("type", "Event").put("event", "RoomBlobChanged")
				.put("roomId", room).put("blob", new JSONObject())), null);
		// Nothing reaches the stranger's delegate for it.
		assertFalse(Engine.sent("peer.clientOwnerChangedRoomBlob({})"));
	}

	@Test
	public void aLookupErrorOrAnUnreachableServerFailsTheCreate() throws Exception {
		// A one-element array, so the handler lambda sees each new answer the test writes.
		String[] answer = { "{\"server\":\"127.0.0.1\"}" };
		// Port 0 lets the system choose a free port, which is read back into the URL below.
		HttpServer lookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lookup.createContext("/room", exchange -> {
			byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		lookup.start();
		String url = "http://127.0.0.1:" + lookup.getAddress().getPort() + "/room";
		try {
			blobCast.createRoom(url, "app", "{}");
			roomOf("NativeOnCreatedRoom");
			// Ends the room so the next create is not refused as a second one.
			blobCast.disconnectFromService();
			Engine.clear();

			// A lookup answer with an error and no server fails the create.
			answer[0] = "{\"error\":\"busy\"}";
			blobCast.createRoom(url, "app", "{}");
			Engine.expect("NativeOnFailedToCreateRoom()");
			// Cleared so the next expect needs a fresh failure, not the one just seen.
			Engine.clear();

			// The room server answers its secure port, which is not open here.
			answer[0] = "{\"server\":\"https://127.0.0.1\"}";
			blobCast.createRoom(url, "app", "{}");
			Engine.expect("NativeOnFailedToCreateRoom()");
		} finally {
			lookup.stop(0);
		}
	}
}
