/*
 * Connects native engine code to one BlobCastClient. Engine requests come in through the instance
 * methods, and each delegate callback goes straight out through a static native method of matching
 * purpose. Only createRoom and joinRoom build the client, so every other request is silently
 * dropped until one of them has run. destroy ends that client, and the next create or join builds
 * a new one with the URL, app id and debug flag current at that time.
 */
package com.torrolio.jbgplayer;

import com.torrolio.blobcast.BlobCastClient;
import com.torrolio.blobcast.IBlobCastClientDelegate;
import com.torrolio.framework.UDIDManager;

import org.json.JSONObject;

/**
 * Owns the BlobCastClient that JNIBlobCast drives, and hands each of its callbacks to native code.
 * JSON values reach native code as strings, or null.
 */
public class JNIBlobCastManager implements IBlobCastClientDelegate {
	private static final String LOG_TAG = "JNIBlobCastManager";

	/**
	 * Made lazily by getInstance; init only adds setting the debug flag first.
	 */
	private static JNIBlobCastManager _instance;
	/**
	 * Read only when a client is built, so changing it through init affects the next client, not
	 * the current one.
	 */
	private static boolean _debug = false;
	private BlobCastClient _client;

	/**
	 * Sets the debug flag, then makes sure the instance exists; a repeat call keeps the same
	 * instance.
	 */
	public static void init(boolean debug) {
		_debug = debug;
		getInstance();
	}

	public static JNIBlobCastManager getInstance() {
		if (_instance == null) {
			_instance = new JNIBlobCastManager();
		}
		return _instance;
	}

	/**
	 * The client is made by the first create or join, with the UDID as its user id, and kept
	 * until destroy, so a second create while a room is open is refused by the client.
	 */
	private BlobCastClient client(String url, String appId) {
		// url and appId count only when this call builds the client; later calls pass them but
		// they are ignored until destroy clears the client.
		if (_client == null) {
			_client = new BlobCastClient(this, url, appId, UDIDManager.instance.getUDID(), _debug);
		}
		return _client;
	}

	public void createRoom(String url, String appId, JSONObject roomType) {
		client(url, appId).createRoom(roomType);
	}

	public void joinRoom(String url, String appId, String roomId, String name) {
		client(url, appId).joinRoom(roomId, name);
	}

	/**
	 * Before any create or join there is no client, and the request is dropped with no native
	 * callback in reply.
	 */
	public void lockRoom() {
		if (_client != null) _client.lockRoom();
	}

	public void setRoomBlob(JSONObject blob) {
		if (_client != null) _client.setRoomBlob(blob);
	}

	public void setCustomer(String customerUserId, JSONObject blob) {
		if (_client != null) _client.setCustomer(customerUserId, blob);
	}

	public void sendMessageToRoomOwner(JSONObject message) {
		if (_client != null) _client.sendMessageToRoomOwner(message);
	}

	public void startSession(String module, String name, JSONObject options) {
		if (_client != null) _client.startSession(module, name, options);
	}

	public void stopSession(String module, String name) {
		if (_client != null) _client.stopSession(module, name);
	}

	public void getSessionStatus(String module, String name) {
		if (_client != null) _client.getSessionStatus(module, name);
	}

	public void sendSessionMessage(String module, String name, JSONObject message) {
		if (_client != null) _client.sendSessionMessage(module, name, message);
	}

	public void disconnectFromService() {
		if (_client != null) _client.disconnectFromService();
	}

	/**
	 * Drops the client without telling native code; the next create or join makes a new one.
	 */
	public void destroy() {
		if (_client != null) {
			_client.destroy();
			// Null after this, so lockRoom and the other guarded requests do nothing until a new
			// create or join.
			_client = null;
		}
	}

	public void DestroyRoom() {
		destroy();
	}

	/**
	 * Null stays null, so native code gets no value rather than the text "null"; otherwise it gets
	 * the object's compact JSON text, such as {"text":"hi"}.
	 */
	private static String text(JSONObject json) {
		return json != null ? json.toString() : null;
	}

	// IBlobCastClientDelegate
	public void clientCreatedRoom(String roomId) { NativeOnCreatedRoom(roomId); }
	public void clientFailedToCreateRoom() { NativeOnFailedToCreateRoom(); }
	public void clientJoinedRoom(String roomId) { NativeOnJoinedRoom(roomId); }
	public void clientFailedToJoinRoom() { NativeOnFailedToJoinRoom(); }
	public void clientLockedRoom() { NativeOnLockedRoom(); }
	public void clientFailedToLockRoom() { NativeOnFailedToLockRoom(); }
	/**
	 * The response string is passed through unchanged, for example {"running":true,"messages":[]}
	 * after a start.
	 */
	public void clientGotStartSessionResult(boolean success, String module, String name, String response) {
		NativeOnStartSessionResult(success, module, name, response);
	}
	public void clientGotStopSessionResult(boolean success, String module, String name, String response) {
		NativeOnStopSessionResult(success, module, name, response);
	}
	public void clientGotGetSessionStatusResult(boolean success, String module, String name, String response) {
		NativeOnGetSessionStatusResult(success, module, name, response);
	}
	public void clientGotSendSessionMessageResult(boolean success, String module, String name) {
		NativeOnSendSessionMessageResult(success, module, name);
	}
	public void clientCustomerJoinedRoom(String customerUserId, String customerName, String options) {
		NativeOnCustomerJoinedRoom(customerUserId, customerName, options);
	}
	public void clientCustomerRejoinedRoom(String customerUserId, String customerName, String options) {
		NativeOnCustomerRejoinedRoom(customerUserId, customerName, options);
	}
	public void clientCustomerLeftRoom(String customerUserId) { NativeOnCustomerLeftRoom(customerUserId); }
	/**
	 * Only these three callbacks carry JSON objects, so only they go through text.
	 */
	public void clientCustomerMessage(String userId, JSONObject message) { NativeOnCustomerMessage(userId, text(message)); }
	public void clientOwnerChangedRoomBlob(JSONObject blob) { NativeOnRoomBlobChanged(text(blob)); }
	public void clientOwnerChangedUserBlob(JSONObject blob) { NativeOnCustomerBlobChanged(text(blob)); }
	public void clientRoomWasDestroyed() { NativeOnRoomDestroyed(); }
	public void clientDisconnectedFromService(String reason) { NativeOnDisconnected(reason); }
	public void clientReconnectedToService() { NativeOnReconnected(); }
	public void onError(String error) { NativeOnError(error); }

	/**
	 * Static, so the native side gets the class, not this instance; each callback carries what it
	 * reports in its arguments.
	 */
	private static native void NativeOnCreatedRoom(String roomId);
	private static native void NativeOnFailedToCreateRoom();
	private static native void NativeOnJoinedRoom(String roomId);
	private static native void NativeOnFailedToJoinRoom();
	private static native void NativeOnLockedRoom();
	private static native void NativeOnFailedToLockRoom();
	private static native void NativeOnStartSessionResult(boolean success, String module, String name, String response);
	private static native void NativeOnStopSessionResult(boolean success, String module, String name, String response);
	private static native void NativeOnGetSessionStatusResult(boolean success, String module, String name, String response);
	private static native void NativeOnSendSessionMessageResult(boolean success, String module, String name);
	private static native void NativeOnCustomerJoinedRoom(String customerUserId, String customerName, String options);
	private static native void NativeOnCustomerRejoinedRoom(String customerUserId, String customerName, String options);
	private static native void NativeOnCustomerLeftRoom(String customerUserId);
	private static native void NativeOnCustomerMessage(String userId, String message);
	private static native void NativeOnRoomBlobChanged(String blob);
	private static native void NativeOnCustomerBlobChanged(String blob);
	private static native void NativeOnRoomDestroyed();
	private static native void NativeOnDisconnected(String reason);
	private static native void NativeOnReconnected();
	private static native void NativeOnError(String error);
}
