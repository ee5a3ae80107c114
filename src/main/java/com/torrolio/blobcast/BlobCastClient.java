/*
 * Client for a room-based messaging service that runs over Socket.IO. createRoom or joinRoom first
 * stores the request. getServerAndConnect then asks the HTTP endpoint in _url for a server
 * address, and connectToService opens a socket to that address with a port chosen by its scheme.
 * Once connected, onBlobCastConnect sends either a CreateRoom or a JoinRoom action, chosen by
 * whether _roomId is set. Replies on the "msg" event are routed by on() to the delegate, and a
 * successful reply sets _currentRoomId, which every later room action requires.
 * disconnectFromService and destroy reset the connection and room state.
 */
package com.torrolio.blobcast;

import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.DisconnectCallback;
import com.koushikdutta.async.http.socketio.ErrorCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.ExceptionCallback;
import com.koushikdutta.async.http.socketio.JSONCallback;
import com.koushikdutta.async.http.socketio.ReconnectCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.StringCallback;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BlobCastClient: Implementation of BlobCast Client module
 */
public class BlobCastClient {

	private final String DEFAULT_PORT_NUMBER = ":38202";
	private final String DEFAULT_PORT_NUMBER_SSL = ":38203";
	/**
	 * getServerAndConnect adds one of these prefixes when the returned server address has no
	 * "http" scheme. The choice follows the scheme of _url, not the scheme of the returned
	 * address.
	 */
	private final String DEFAULT_PROTOCOL = "http://";
	private final String DEFAULT_PROTOCOL_SSL = "https://";
	
	private static final String LOG_TAG = "BlobCastClient";
	/**
	 * One static logger is shared by all instances. Informational logs are gated on _bDebug, but
	 * JSON errors and service errors are logged at SEVERE regardless.
	 */
	static final Logger logger = Logger.getLogger(LOG_TAG);

	private String _appId;
	private String _userId;
	private String _name;
	/**
	 * This is the room requested by joinRoom, or null for a create. onBlobCastConnect uses it to
	 * choose between CreateRoom and JoinRoom, and a connect failure uses it to choose which
	 * failure callback to fire.
	 */
	private String _roomId;
	private String _url;
	private SocketIOClient _socket;
	/**
	 * This is the socket server URL resolved by getServerAndConnect, with a protocol but without a
	 * port.
	 */
	private String _urlBlobCast;
	
	/**
	 * This is set only from a successful CreateRoom or JoinRoom result. Each public room action
	 * returns early while it is null, and on() only routes events whose roomId matches it.
	 */
	private String _currentRoomId;
	/**
	 * Set by the connect and reconnect handlers and cleared by disconnect. It lets
	 * connectToService reuse the socket and gates reconnectToService.
	 */
	private boolean _bIsConnected = false;
	private boolean _bDebug = false;
	private IBlobCastClientDelegate _delegate;

    /**
     * Free up all memory and sockets, etc.  Caller is for all future purposes "dead".
     */
    public void destroy() {
        // The delegate is cleared before disconnecting, so callbacks that check for null
        // (disconnect, reconnect, error and broadcastErrorToDelegate) no longer reach it.
        _delegate = null;
        disconnectFromService();
    }

    /**
     * BlobCastClient construction.
     */
	public BlobCastClient(IBlobCastClientDelegate delegateCaller, String url, String appId, String userId, boolean bDebug) {

		// The constructor only stores values; no network work starts until createRoom or joinRoom
		// is called.
		_delegate = delegateCaller;	
		_userId = userId;
		_bDebug = bDebug;

		_appId = appId;
		_url = url;
	}

    /**
     * These are the options from the last createRoom call, sent inside the CreateRoom packet once
     * the connection completes.
     */
    private JSONObject _createOptions;

    /**
     * Holds the "error" field when the server lookup response carries one instead of a server
     * address.
     */
    private String _lastError;

    /**
     * Connect to the blobcast service
     */
	private void connectToService() {

		if (_bDebug) logger.log(Level.INFO, "connectToService ()");
		
		// A new connection starts only when there is no socket, or when the socket is not
		// connected and the client does not think it is; otherwise the open socket is used again.
		// Calling this again while a connect is pending starts a second attempt, because _socket is
		// only assigned inside the callback.
		if ((_socket == null) || ((!_socket.isConnected()) && (!_bIsConnected))) {

	        if (_bDebug) logger.log (Level.INFO, "connectToService ()\"" + _urlBlobCast + (_urlBlobCast.startsWith("https://") ? DEFAULT_PORT_NUMBER_SSL : DEFAULT_PORT_NUMBER) + "\"");
			// _urlBlobCast already carries a protocol at this point, because getServerAndConnect
			// added one, so only the port is appended here.
			SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), _urlBlobCast + (_urlBlobCast.startsWith("https://") ? DEFAULT_PORT_NUMBER_SSL : DEFAULT_PORT_NUMBER), new ConnectCallback() {
				@Override
				public void onConnectCompleted(Exception ex, SocketIOClient socket) {
					if (ex != null) {
						if (_bDebug) logger.log (Level.SEVERE, "connection to service failed");
						ex.printStackTrace();
						// A null _roomId means a create was in progress, so the create-failure
						// callback is fired rather than the join-failure one.
						broadcastErrorToDelegate(_roomId == null);
						return;
					}
					
			        if (_bDebug) logger.log (Level.INFO, "connected to service ()");
	
					// The socket is stored only on success, so a failed connect leaves the
					// previous _socket value in place.
					_socket = socket;
					
					// Setup internal event handling...
					_socket.setErrorCallback(new ErrorCallback() {
						@Override
						public void onError(String error) {
							if (_bDebug) logger.log (Level.INFO, "***** onError (\"" + error + "\")");
							onBlobCastError (error);
						}
					});
					
					_socket.setDisconnectCallback(new DisconnectCallback() {
						@Override
						public void onDisconnect(Exception e) {
							if (_bDebug) logger.log (Level.INFO, "***** onDisconnect () called from " + Log.getStackTraceString(new Exception()));
	                        if (e != null) logger.log (Level.SEVERE, "***** Exception:  " + e.getMessage());
							if (e != null) e.printStackTrace();
							onBlobCastDisconnect (e);
						}
					});
					
					_socket.setStringCallback(new StringCallback() {
						@Override
						public void onString(String string, Acknowledge acknowledge) {
							if (_bDebug) logger.log (Level.INFO, "***** onString (\"" + string + "\")");
						}
					});
					
					// Only the "msg" event is routed onward; it carries every Result and Event
					// packet that on() handles.
					_socket.on("msg", new EventCallback() {
						@Override
						public void onEvent(JSONArray args, Acknowledge ack) {
							if (_bDebug) logger.log (Level.INFO, "***** onEvent (\"msg\", \"" + args.toString() + "\")");
							on ("msg", args, ack);
						}
					});
					
					_socket.setJSONCallback(new JSONCallback() {
						@Override
						public void onJSON(JSONObject json, Acknowledge acknowledge) {
							if (_bDebug) logger.log (Level.INFO, "***** onJSON (\"" + json.toString() + "\")");
						}
					});
					
					_socket.setExceptionCallback(new ExceptionCallback() {
						@Override
						public void onException(Exception e) {
							if (_bDebug) logger.log (Level.INFO, "***** onException (\"" + e.getMessage() + "\")");
							if (_bDebug) e.printStackTrace();
						}
					});
					
					_socket.setReconnectCallback(new ReconnectCallback() {
						@Override
						public void onReconnect() {
							if (_bDebug) logger.log (Level.INFO, "***** onReconnect ()");
							onBlobCastReconnect();
						}
					});
					// The create or join request is sent only after all handlers are registered,
					// so its reply cannot arrive before the "msg" handler exists.
					onBlobCastConnect ();
				}
			});		
		} else {
			// With an already usable socket, the pending create or join request is sent
			// immediately.
			onBlobCastConnect ();
		}
	}
    /**
     * Reconnect to the blob cast service
     */
	public void reconnectToService () {
		// This acts only while the flag is set, in which case a socket has already been stored by
		// the connect callback.
		if (_bIsConnected) {
			if (_bDebug) logger.log (Level.INFO, "reconnectToService ()");
		    _socket.reconnect();
		}
	}

    /**
     * Disconnect from the blob cast service
     */
	public void disconnectFromService () {
		if ((_socket != null) && (_socket.isConnected())) {
			if (_bDebug) logger.log (Level.INFO, "disconnectFromService ()");
			_socket.disconnect();
		}
		// State is cleared even when the socket was not connected. This lets the next createRoom
		// or joinRoom pass its _currentRoomId check and makes connectToService open a fresh
		// socket.
		_bIsConnected = false;
		_currentRoomId = null;
		_roomId = null;
		_socket = null;
	}
	
	/**
	 * bCreate selects the create-failure or join-failure callback; nothing is reported when no
	 * delegate is set.
	 */
	private void broadcastErrorToDelegate(boolean bCreate) {
		if (_delegate != null) {
			if (bCreate) {
				_delegate.clientFailedToCreateRoom();
			} else {
				_delegate.clientFailedToJoinRoom();
			}
		}
	}
	
	private void getServerAndConnect(final boolean bCreate) {

        // For example, _url "U", _roomId "R" and _appId "A" give "U/R?appid=A". For a create,
        // _roomId is null, so the result is "U?appid=A".
        String getUrl = _url + (_roomId != null ? "/" + _roomId : "") + "?appid=" + _appId;
        if (_bDebug) logger.log (Level.INFO, "getServerLocation (" + getUrl + ")");

        AsyncHttpGet httpRequest = new AsyncHttpGet(getUrl);
        AsyncHttpClient.getDefaultInstance().executeJSONObject(httpRequest, new AsyncHttpClient.JSONObjectCallback() {

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) {
                // This is reset first, so a transport failure, an error reply or a missing
                // "server" field all leave it null and end in a delegate failure callback.
                _urlBlobCast = null;
                if (e != null) {
                    if (_bDebug) logger.log(Level.SEVERE, "UrlGetCallbackServer failed");
                    e.printStackTrace();
					broadcastErrorToDelegate(bCreate);
                    return;
                }
                if (_bDebug) logger.log(Level.INFO, "UrlGetCallbackServer (\"" + result.toString() + "\")");
                try {
                    //Server url was returned
                    if( result.isNull ("error") )
                    {
                        _urlBlobCast = result.getString("server");
                    }
                    //An error message was returned
                    else
                    {
                        _lastError = result.getString ("error"); //store error
                    }
                }
                catch( JSONException ex )
                {
                    logger.log(Level.SEVERE, "BlobCastClient AsyncHttpGet: " + ex.getMessage());
                }

                if (_urlBlobCast != null) {

                    //Concat protocol
                    if( !_urlBlobCast.startsWith ("http") ) {
                        _urlBlobCast = (_url.startsWith ("https://") ? DEFAULT_PROTOCOL_SSL : DEFAULT_PROTOCOL) + _urlBlobCast;
                    }

                    connectToService();
                } else {
                    broadcastErrorToDelegate(bCreate);
                }
            }
        });
	}
	
	/**
	 * A create is refused while already in a room. Setting _roomId to null marks the coming
	 * connect as a create.
	 */
	public void createRoom(JSONObject options) {
		if (_currentRoomId != null) {
			if (_delegate != null) {
				_delegate.clientFailedToCreateRoom();
			}
			return;
		}
		
		_roomId = null;
		_createOptions = options;
		
		getServerAndConnect(true);
	}
	
	/**
	 * Setting _roomId makes onBlobCastConnect send JoinRoom, and name is sent along with it.
	 */
	public void joinRoom(String roomId, final String name) {
		if (_currentRoomId != null) {
			_delegate.clientFailedToJoinRoom();
			return;
		}
		
		_roomId = roomId;
		_name = name;
		
		getServerAndConnect(false);
	}
	
	/**
	 * This does nothing outside a room. The outcome comes back as a LockRoom Result and is handled
	 * in on().
	 */
	public void lockRoom() {
		if (_currentRoomId == null) {
			return;
		}
		
		JSONObject argument = new JSONObject();
        try {
            argument.put("roomId", _currentRoomId);
        } catch( JSONException e) {
            logger.log(Level.SEVERE, "BlobCastClient lockRoom: " + e.getMessage());
        }
		JSONObject option = createActionPacket ("LockRoom", argument);
		sendMessage (option);
	}
	
	/**
	 * The blob is nested under "blob" next to the room id and sent as a SetRoomBlob action.
	 */
	public void setRoomBlob(JSONObject blob) {
		if (_currentRoomId == null) {
			return;
		}
		
		JSONObject option = new JSONObject();
		try {
			option.put("roomId", _currentRoomId);
			option.put("blob", blob);
		} catch (JSONException e) {
            logger.log(Level.SEVERE, "BlobCastClient setRoomBlob: " + e.getMessage());
		}	
		JSONObject optionAction = createActionPacket ("SetRoomBlob", option);
		
		sendMessage (optionAction);
	}
	
	/**
	 * Sends a SetCustomerBlob action that targets the given customer, carrying the blob for that
	 * customer.
	 */
	public void setCustomer(String customerUserId, JSONObject blob) {
		if (_currentRoomId == null) {
			return;
		}
		
		JSONObject argument = new JSONObject();
		try {
			argument.put("roomId", _currentRoomId);
			argument.put("customerUserId", customerUserId);
			argument.put("blob", blob);
		} catch (JSONException e) {
            logger.log(Level.SEVERE, "BlobCastClient setCustomer: " + e.getMessage());
		}
		JSONObject argumentAction = createActionPacket ("SetCustomerBlob", argument);

		sendMessage (argumentAction);
	}
	
	/**
	 * "userId" is written here and written again by createActionPacket with the same value.
	 */
	public void sendMessageToRoomOwner(JSONObject message) {
		if (_currentRoomId == null) {
			return;
		}
		
		JSONObject argument = new JSONObject();
		try {
			argument.put("roomId", _currentRoomId);
			argument.put("userId", _userId);
			argument.put("message", message);
		} catch (JSONException e) {
            logger.log(Level.SEVERE, "BlobCastClient SendMessageToRoomOwner: " + e.getMessage());
		}
		JSONObject option = createActionPacket ("SendMessageToRoomOwner", argument);

		sendMessage (option);
	}
	
	/**
	 * The outcome arrives as a StartSession Result, and on() passes it to
	 * clientGotStartSessionResult.
	 */
	public void startSession(String module, String name, JSONObject options) {
		if (_currentRoomId == null) {
			return;
		}
		
		JSONObject argument = new JSONObject();	
        try {
        	argument.put("roomId", _currentRoomId);
            argument.put("module", module);
            argument.put("name", name);
            argument.put("options", options);
       } catch (JSONException e) {
           logger.log(Level.SEVERE, "BlobCastClient startSession: " + e.getMessage());
       }       
       
	   JSONObject optionAction = createActionPacket ("StartSession", argument);

	   sendMessage (optionAction);
	}
	
	/**
	 * The outcome arrives as a StopSession Result.
	 */
	public void stopSession(String module, String name) {
		if (_currentRoomId == null) {
			return;
		}
		
		JSONObject argument = new JSONObject();	
        try {
        	argument.put("roomId", _currentRoomId);
            argument.put("module", module);
            argument.put("name", name);
       		} catch (JSONException e) {
       			logger.log(Level.SEVERE, "BlobCastClient stopSession: " + e.getMessage());
       		}       
		JSONObject optionAction = createActionPacket ("StopSession", argument);

		sendMessage (optionAction);
	}
	
	/**
	 * The status arrives as a GetSessionStatus Result, with any "response" passed on as a string.
	 */
	public void getSessionStatus(String module, String name) {
		if (_currentRoomId == null) {
			return;
		}
		
		JSONObject argument = new JSONObject();	
        try {
        	argument.put("roomId", _currentRoomId);
            argument.put("module", module);
            argument.put("name", name);
       		} catch (JSONException e) {
       			logger.log(Level.SEVERE, "BlobCastClient getSessionStatus: " + e.getMessage());
       		}
        JSONObject optionAction = createActionPacket ("GetSessionStatus", argument);

		sendMessage (optionAction);
	}
	
	/**
	 * The message travels under the key "value", and the outcome arrives as a SendSessionMessage
	 * Result.
	 */
	public void sendSessionMessage(String module, String name, JSONObject message) {
		if (_currentRoomId == null) {
			return;
		}
		
		JSONObject argument = new JSONObject();	
        try {
        	argument.put("roomId", _currentRoomId);
            argument.put("module", module);
            argument.put("name", name);
            argument.put("value", message);
       } catch (JSONException e) {
    	   logger.log(Level.SEVERE, "BlobCastClient sendSessionMessage: " + e.getMessage());
       }       
        
        JSONObject optionAction = createActionPacket ("SendSessionMessage", argument);

		sendMessage (optionAction);		
	}
	
	/**
	 * The caller's object is modified and returned rather than copied, and a null argument gets a
	 * new object. For example, {"roomId":"R"} with "LockRoom" becomes
	 * {"roomId":"R","type":"Action","userId":_userId,"action":"LockRoom"}.
	 */
	private JSONObject createActionPacket (String action, JSONObject jsonData) {
		JSONObject jsonPacket = jsonData;
		
		if (jsonPacket == null) {
			jsonPacket = new JSONObject();
		}
		
		// "enrich" it with the fields common to every action packet
		try {
			// put replaces existing keys, so caller data under "type", "userId" or "action" is
			// overwritten.
			jsonPacket.put("type", "Action");
			jsonPacket.put("userId", _userId);
			jsonPacket.put("action", action);
		} catch (JSONException e) {
			logger.log(Level.SEVERE, "BlobCastClient createActionPacket: " + e.getMessage());
		}
		
		return jsonPacket;
	}

	private void sendMessage(JSONObject msg) {
		// _socket is read without a null check, so this must not run before a connection is made
		// or after disconnectFromService.
		// messages are dropped while not connected
		if (_socket.isConnected()) {
			if( _bDebug )  logger.log (Level.INFO, "sendMessage (" + msg.toString() + ")");

			// Each packet is emitted as a one-element array, and on() likewise reads incoming
			// packets from index 0.
			JSONArray array = new JSONArray();
			array.put(msg);
			_socket.emit("msg", array);
		}
	}
	
	/**
	 * Only the first array element is parsed. Result packets are dispatched by "action" and Event
	 * packets by "event", while unknown types, actions and events are ignored. A missing or
	 * mistyped field throws JSONException, which stops dispatch and is logged at the end.
	 */
	public void on(String msg, JSONArray argument, Acknowledge acknowledge) {
		JSONObject json;
		
		try {
			json = argument.getJSONObject(0);
		} catch (JSONException e) {
			logger.log(Level.SEVERE, "on " + msg + " ERROR converting " + argument.toString() + " to JSONObject");
			return;
		}
		
		if( _bDebug )  logger.log (Level.INFO, "on (" + msg + ", " + json.toString() + ")");
		
		try {
			String type = json.getString("type");
		
			if ("Result".equals(type)) {
				String action = json.getString("action");
				
				if ("CreateRoom".equals(action)) {
					if (json.getBoolean("success")) {
						// The room id comes from the server reply, not from the request, and from
						// now on room actions are sent.
						_currentRoomId = json.getString("roomId");
						_delegate.clientCreatedRoom(_currentRoomId);
					} else {
						_delegate.clientFailedToCreateRoom();
					}
				}
				else if ("JoinRoom".equals(action)) {
					if (json.getBoolean("success")) {
						_currentRoomId = json.getString("roomId");
						_delegate.clientJoinedRoom(_currentRoomId);
					} else {
						_delegate.clientFailedToJoinRoom();
					}
				}
				else if ("LockRoom".equals(action)) {
					if (json.getBoolean("success")) {
						_delegate.clientLockedRoom();
					} else {
						_delegate.clientFailedToLockRoom();
					}
				}
				else if ("StartSession".equals(action))
				{
					String jsonResponse = null;
					// "response" may be any JSON value; it is passed on as its string form, or as
					// null when the key is absent.
					if (json.has("response"))
						jsonResponse = json.get("response").toString();
					_delegate.clientGotStartSessionResult(json.getBoolean("success"), json.getString("module"), json.getString("name"), jsonResponse);
				}
				else if ("StopSession".equals(action))
				{
					String jsonResponse = null;
					if (json.has("response"))
						jsonResponse = json.get("response").toString();
					_delegate.clientGotStopSessionResult(json.getBoolean("success"), json.getString("module"), json.getString("name"), jsonResponse);
				}
				else if ("GetSessionStatus".equals(action))
				{
					String jsonResponse = null;
					if (json.has("response"))
						jsonResponse = json.get("response").toString();
					_delegate.clientGotGetSessionStatusResult(json.getBoolean("success"), json.getString("module"), json.getString("name"), jsonResponse);
				}
				else if ("SendSessionMessage".equals(action))
				{
					_delegate.clientGotSendSessionMessageResult(json.getBoolean("success"), json.getString("module"), json.getString("name"));
				}
			} else if ("Event".equals(type)) {
				String event = json.getString("event");
				String roomId = json.getString("roomId");
				
				// Events for other rooms, or while in no room, are ignored.
				if (roomId.equals(_currentRoomId)) {
					if ("CustomerJoinedRoom".equals(event)) {
						String jsonOptions = null;
						if (json.has("options"))
							jsonOptions = json.getString("options");
						_delegate.clientCustomerJoinedRoom(json.getString("customerUserId"), json.getString("customerName"), jsonOptions);
					}
					else if ("CustomerRejoinedRoom".equals(event)) {
						String jsonOptions = null;
						if (json.has("options"))
							jsonOptions = json.getString("options");
						_delegate.clientCustomerRejoinedRoom(json.getString("customerUserId"), json.getString("customerName"), jsonOptions);
					}
					else if ("CustomerLeftRoom".equals(event)) {
						_delegate.clientCustomerLeftRoom(json.getString("customerUserId"));
					}
					else if ("CustomerMessage".equals(event)) {
						_delegate.clientCustomerMessage(json.getString("userId"), json.getJSONObject("message"));
					}
					if ("RoomBlobChanged".equals(event)) {
						_delegate.clientOwnerChangedRoomBlob(json.getJSONObject("blob"));
					} else if ("CustomerBlobChanged".equals(event)) {
						_delegate.clientOwnerChangedUserBlob(json.getJSONObject("blob"));
					}
					else if ("RoomDestroyed".equals(event)) {
						_delegate.clientRoomWasDestroyed();
						// This is cleared after notifying the delegate, so a following createRoom
						// or joinRoom is accepted.
						_currentRoomId = null;
					}
				}
			}
		} 
		catch (JSONException e) {
			logger.log(Level.SEVERE, "BlobCastClient on: " + e.getMessage());
			logger.log(Level.SEVERE, "BlobCastClient in on (" + msg + ", " + json.toString() + ")");
		}
	}
	
	/**
	 * Runs both after a fresh connect and for an already usable socket, and always sends exactly
	 * one CreateRoom or JoinRoom packet.
	 */
	public void onBlobCastConnect() {
		if (_bDebug) logger.log(Level.INFO, "onConnect ()");
		_bIsConnected = true;
		
		if (_roomId == null) {
			JSONObject argument = new JSONObject();
			try {
				argument.put("appId", _appId);
				// With org.json, putting a null value removes the key, so a createRoom without
				// options sends no "options" field.
				argument.put("options", _createOptions);
			} catch (JSONException e) {
				logger.log(Level.SEVERE, "BlobCastClient onBlobCastConnect: " + e.getMessage());
			}
			JSONObject action = createActionPacket ("CreateRoom", argument);
			sendMessage(action);
		} else {
			JSONObject argument = new JSONObject();			
			try {
				argument.put("appId", _appId);
				argument.put("roomId", _roomId);
				argument.put("name", _name);
			} catch (JSONException e) {
				logger.log(Level.SEVERE, "BlobCastClient onBlobCastConnect: " + e.getMessage());
			}
			JSONObject action = createActionPacket ("JoinRoom", argument);
			sendMessage(action);
		}
	}

	/**
	 * The reason is "ROOM_DESTROYED" while in a room and empty otherwise. _currentRoomId is not
	 * cleared here, only the connection flag.
	 */
	public void onBlobCastDisconnect(Exception e) {
		if (_bDebug) logger.log(Level.INFO, "onDisconnect ()");
		_bIsConnected = false;
		if (_delegate != null) {
			_delegate.clientDisconnectedFromService(_currentRoomId != null ? "ROOM_DESTROYED" : "");
		}
	}
	
	/**
	 * Only the flag and the delegate are updated; _currentRoomId stays as it was and no join is
	 * sent again.
	 */
	public void onBlobCastReconnect() {
		if (_bDebug) logger.log(Level.INFO, "onReconnect ()");
		_bIsConnected = true;
		if (_delegate != null) {
			_delegate.clientReconnectedToService();
		}
	}
	
	/**
	 * A null error becomes an empty string, so the log line and the delegate always receive a
	 * non-null value.
	 */
	public void onBlobCastError(String error) {
		if (error == null) {
			error = "";
		}
	    logger.log(Level.SEVERE, "BlobCastClient onError (" + error + ")");
		if (_delegate != null) {
			_delegate.onError(error);
		}
	}
}
