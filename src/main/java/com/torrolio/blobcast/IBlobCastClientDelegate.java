/*
 * Callbacks a BlobCastClient makes about its room: a paired success and failure method for
 * creating, joining and locking, a success flag for each session request, and events for
 * customers, blobs, the room's end and the connection.
 */
package com.torrolio.blobcast;

import org.json.JSONObject;

/**
 * Every callback that BlobCastClient makes to its caller.
 */
public interface IBlobCastClientDelegate {
	void clientCreatedRoom(String roomId);
	void clientFailedToCreateRoom();
	void clientJoinedRoom(String roomId);
	void clientFailedToJoinRoom();
	void clientLockedRoom();
	void clientFailedToLockRoom();
	void clientGotStartSessionResult(boolean success, String module, String name, String response);
	void clientGotStopSessionResult(boolean success, String module, String name, String response);
	void clientGotGetSessionStatusResult(boolean success, String module, String name, String response);
	void clientGotSendSessionMessageResult(boolean success, String module, String name);
	/**
	 * options is passed as text and may be null, as when a customer joins without any.
	 */
	void clientCustomerJoinedRoom(String customerUserId, String customerName, String options);
	void clientCustomerRejoinedRoom(String customerUserId, String customerName, String options);
	void clientCustomerLeftRoom(String customerUserId);
	/**
	 * The message arrives parsed; JNIBlobCastManager turns it back into JSON text before native
	 * code sees it.
	 */
	void clientCustomerMessage(String userId, JSONObject message);
	void clientOwnerChangedRoomBlob(JSONObject blob);
	void clientOwnerChangedUserBlob(JSONObject blob);
	void clientRoomWasDestroyed();
	void clientDisconnectedFromService(String reason);
	void clientReconnectedToService();
	void onError(String error);
}
