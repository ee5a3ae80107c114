/*
 * Bridges one WebSocket connection to native code. connect opens a socket through AsyncHttpClient
 * with the "ecast-v0" subprotocol, and each outcome (connect success or failure, incoming text,
 * pings, closes) is reported to NativeHandleEvent as an event name plus a data string. All state
 * is static, so every instance shares one socket and one set of connecting, disconnecting and
 * connected flags. init sets the logging flag and creates the instance; after that connect,
 * sendMessage, disconnect and destroy all act on the shared socket.
 */
package com.torrolio.jbgplayer;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

public class JNIecastManager
{
    private static final String LOG_TAG = "JNIecastManager";
    /**
     * Event names passed as the first argument to NativeHandleEvent. The ping name is not sent as
     * an event of its own; it goes out as the data of a MessageReceived event.
     */
    private static final String WebSocket_ConnectResult = "WebSocket.ConnectResult";
    private static final String WebSocket_Disconnected = "WebSocket.Disconnected";
    private static final String WebSocket_MessageReceived = "WebSocket.MessageReceived";
    private static final String WebSocket_PingMessage = "WebSocket.PingMessage";
    
    /**
     * Connecting is set from a connect call until its callback runs. Disconnecting is set only
     * around close() in disconnect. Connected is set by a successful callback and cleared by
     * disconnect or by a close or end callback.
     */
    private static boolean        _bIsConnecting;
    private static boolean        _bIsDisconnecting;
    private static boolean        _bIsConnected;
    private static WebSocket      _webSocket;
    private static JNIecastManager _instance;
    private static boolean _debug = false;

    public static void init(boolean logging)
    {
        _debug = logging;
        JNIecastManager.getInstance();
    }

    public static JNIecastManager getInstance() {
        if (null == _instance) {
        	_instance = new JNIecastManager();
        }
        return _instance;
    }

    /**
     * Resets the shared static flags and drops the socket reference, so the state reads as
     * disconnected after any construction.
     */
    public JNIecastManager() {
        _bIsConnecting      = false;
        _bIsDisconnecting   = false;
        _bIsConnected       = false;
    	_webSocket = null;
    }
    
    /**
     * Closes a connected socket and then clears all three flags, even when disconnect did nothing
     * because a connect was still pending.
     */
    public void destroy() {
    	if (_debug) {
    		Log.d(LOG_TAG, "destroy ()");
    	}

    	disconnect();

    	_bIsConnecting      = false;
        _bIsDisconnecting   = false;
        _bIsConnected       = false;
    }
    
    public void disconnect() {
    	if (_debug) {
    		Log.d(LOG_TAG, "disconnect ()");
    	}

    	// Acts only when a socket is held, it is marked connected, and no disconnect is already
    	// running; otherwise the call does nothing.
    	if ((null != _webSocket) && (!_bIsDisconnecting) && (_bIsConnected)) {
    		// Stays set around close(), so a closed or end callback that runs during that window
    		// does not send a Disconnected event for a close this class requested.
    		_bIsDisconnecting = true;

    		_webSocket.close();
    		_bIsConnected = false;
    		_bIsDisconnecting = false;

    		_webSocket = null;
    	}
    }

    public void connect(String serverAddress, int serverPort, String path, boolean ssl) {
    	if (_debug) {
    		Log.d(LOG_TAG, "connect (" + serverAddress + ", " + serverPort + ", " + path + ", " + ssl + ")");
    	}

    	// A connect is ignored while another connect or a disconnect is pending. An existing
    	// connection is closed first, so only one socket is held at a time.
    	if ( !_bIsConnecting && !_bIsDisconnecting) {
    		if (_bIsConnected) {
    			disconnect();
    		}
    		_bIsConnecting = true;

    		// With ssl the address and path are joined with no port, so the scheme default
    		// applies; without ssl the given port is used.
    		String uri = ssl ? "wss://" + serverAddress + path : "ws://" + serverAddress + ":" + serverPort + path;
                	
    		// Subprotocol offered in the WebSocket handshake.
    		final String protocol = "ecast-v0";
    		// connect returns at once. The result arrives later as a ConnectResult event whose
    		// data is "success" or "failure".
    		AsyncHttpClient.getDefaultInstance().websocket(uri, protocol, new AsyncHttpClient.WebSocketConnectCallback() {
                        @Override
                        public void onCompleted(Exception ex, WebSocket webSocket) {
                        	// Cleared on both outcomes, so a later connect is not blocked.
                        	_bIsConnecting = false;
                            if (ex != null) {
                            	Log.e(LOG_TAG, "onCompleted() failed to connect websocket");
                                Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
                                ex.printStackTrace();
                                JNIecastManager.NativeHandleEvent(JNIecastManager.WebSocket_ConnectResult, "failure");
                            } else {
	                            // The socket is stored and marked connected before its callbacks
	                            // are set and before success is reported, so sendMessage works as
	                            // soon as native code sees success.
	                            _webSocket = webSocket;
	                            _bIsConnected = true;
	                            // Each text frame is passed on unchanged as a MessageReceived
	                            // event.
	                            _webSocket.setStringCallback(new WebSocket.StringCallback() {
	                                    public void onStringAvailable(String s) {
	                                    	if (_debug) {
	                                    		Log.d(LOG_TAG, "onStringAvailable( \"" + s + "\" )");
	                                    	}
	                                    	JNIecastManager.NativeHandleEvent(JNIecastManager.WebSocket_MessageReceived, s);
	                                    }
	                                });
	                            _webSocket.setPingCallback(new WebSocket.PingCallback() {
	                                @Override
	                                public void onPingReceived (String s){
	                                    if (_debug) {
	                                		Log.d(LOG_TAG, "onPingReceived: " + s);
	                                	}
	                                    // The ping payload is not forwarded; native code receives
	                                    // the fixed ping marker instead.
	                                    JNIecastManager.NativeHandleEvent(JNIecastManager.WebSocket_MessageReceived, JNIecastManager.WebSocket_PingMessage);
	                                }
	                            });
	                            _webSocket.setClosedCallback(new CompletedCallback() {
	                                @Override
	                                public void onCompleted(Exception ex) {
	                                	if (_debug) {
	                                		Log.d(LOG_TAG, "closedCallback: " + ex);
	                                	}

	                                	// A close callback and an end callback each mark the link
	                                	// down and each report Disconnected, so if both fire,
	                                	// native code gets two events for one drop.
	                                	_bIsConnected = false;
	                                	if (!_bIsDisconnecting) {
	                                		JNIecastManager.NativeHandleEvent(JNIecastManager.WebSocket_Disconnected, "");
	                                	}
	                                }
	                            });
	                            _webSocket.setEndCallback(new CompletedCallback() {
	                                @Override
	                                public void onCompleted(Exception ex) {
	                                	if (_debug) {
	                                		Log.d(LOG_TAG, "endCallback: " + ex);
	                                	}

	                                	_bIsConnected = false;
	                                	if (!_bIsDisconnecting) {
	                                		JNIecastManager.NativeHandleEvent(JNIecastManager.WebSocket_Disconnected, "");
	                                	}
	                                }
	                            });

	                            JNIecastManager.NativeHandleEvent(JNIecastManager.WebSocket_ConnectResult, "success");
	                        }
                        }
                    });
    	}
    }

    public boolean isConnected() {
    	return _bIsConnected;
    }
    
    public void sendMessage(String message) {
    	if (_debug) {
    		Log.d(LOG_TAG, "sendMessage (" + message + ")");
    	}
        // A message sent while not connected is dropped, not queued.
        if ((null == _webSocket) || (!_bIsConnected)) {
        	if (_debug) {
        		Log.d(LOG_TAG, "sendMessage (" + message + ") WebSocket is not connected.");
        	}
        } else {
            _webSocket.send(message);
        }
    }

    /**
     * Implemented in native code. Every event arrives as two strings, and the data is empty for
     * Disconnected.
     */
    private static native void NativeHandleEvent(String event, String data);
}
