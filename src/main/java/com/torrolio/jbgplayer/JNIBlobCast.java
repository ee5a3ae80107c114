/*
 * Forwards calls to the shared JNIBlobCastManager instance, first turning JSON text arguments into
 * JSONObject. When parsing fails, the error is logged and null is passed on, so the manager call
 * is still made. GetUserId returns the id held by UDIDManager.
 */
package com.torrolio.jbgplayer;

import android.util.Log;

import com.torrolio.framework.UDIDManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards calls to JNIBlobCastManager, parsing JSON string arguments.
 */
public class JNIBlobCast {
	private static final String LOG_TAG = "JNIBlobCast";
	
	public JNIBlobCast() {
	}

	public void destroy() {
		JNIBlobCastManager.getInstance().destroy();
	}
	
	/**
	 * Returns the UDID from UDIDManager's shared instance.
	 */
	public String GetUserId() {
		return UDIDManager.instance.getUDID();
	}

	public void disconnectFromService() {
		JNIBlobCastManager.getInstance().disconnectFromService();
	}
	
	public void createRoom( String blob_cast_server, String app_id, String room_type ) {
		// Stays null if parsing fails, and the manager then receives null for the room type.
		JSONObject jsonRoomType = null;
		try {
			jsonRoomType = new JSONObject( room_type );
		} catch (JSONException e) {
			Log.e(LOG_TAG, "createRoom ERROR: " + e.getMessage());
		}
		JNIBlobCastManager.getInstance().createRoom(blob_cast_server, app_id, jsonRoomType);
	}
	
	public void joinRoom( String blob_cast_server, String app_id, String room_name, String requesting_sockid ) {
		JNIBlobCastManager.getInstance().joinRoom(blob_cast_server, app_id, room_name, requesting_sockid);
	}
	
	public void lockRoom() {
		JNIBlobCastManager.getInstance().lockRoom();
	}
	
	public void setRoomBlob( String blob ) {
		JSONObject jsonBlob = null;
		try {
			jsonBlob = new JSONObject( blob );
		} catch (JSONException e) {
			Log.e(LOG_TAG, "setRoomBlob ERROR: " + e.getMessage());
		}
		// A malformed blob reaches the manager as null rather than stopping the call.
		JNIBlobCastManager.getInstance().setRoomBlob(jsonBlob);
	}
	
	public void setCustomerBlob( String sockid, String blob ) {
		JSONObject jsonBlob = null;
		
		try {
			jsonBlob = new JSONObject( blob );
		} catch (JSONException e) {
			Log.e(LOG_TAG, "setCustomerBlob ERROR: " + e.getMessage());
		}
		// Forwards to the manager's setCustomer with the socket id unchanged and the parsed blob,
		// or null if parsing failed.
		JNIBlobCastManager.getInstance().setCustomer(sockid, jsonBlob);
	}
	
	public void sendMessageToRoomOwner( String message ) {
		JSONObject jsonMessage = null;
		try {
			jsonMessage = new JSONObject( message );
		} catch (JSONException e) {
			Log.e(LOG_TAG, "sendMessageToRoomOwner ERROR: " + e.getMessage());
		}
		JNIBlobCastManager.getInstance().sendMessageToRoomOwner(jsonMessage);
	}
	
	public void startSession( String module, String name, String options ) {
		JSONObject jsonOptions = null;
		// Null or empty options skip parsing and forward null, so an empty string causes no logged
		// parse error.
		if (options != null && !"".equals(options)) {
			try {
				jsonOptions = new JSONObject( options );
			} catch (JSONException e) {
				Log.e(LOG_TAG, "startSession ERROR: " + e.getMessage());
			}
		}
		JNIBlobCastManager.getInstance().startSession(module, name, jsonOptions);
	}
	
	public void stopSession( String module, String name ) {
		JNIBlobCastManager.getInstance().stopSession(module, name);
	}
	
	public void getSessionStatus( String module, String name ) {
		JNIBlobCastManager.getInstance().getSessionStatus(module, name);
	}
	
	public void sendSessionMessage( String module, String name, String message ) {
        JSONObject jsonMessage = null;
        // As in startSession, a null or empty message is forwarded as null without any attempt to
        // parse it.
        if (message != null && !"".equals(message)) {
            try {
            	jsonMessage = new JSONObject( message );
            } catch (JSONException e) {
            	Log.e(LOG_TAG, "sendSessionMessage ERROR: " + e.getMessage());
            }
        }
        JNIBlobCastManager.getInstance().sendSessionMessage(module, name, jsonMessage);
	}
}
