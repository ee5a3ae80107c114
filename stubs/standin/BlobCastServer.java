package standin;

import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's BlobCast room server, on loopback at the port BlobCastClient uses. It
 * answers the lookup GET /room[/roomId]?appid=..., speaks the socket.io 0.9 handshake and
 * websocket that AndroidAsync's SocketIOClient uses, answers each Action packet of a "msg" event
 * with its Result, and relays the room's Events between the sockets of one room.
 */
public class BlobCastServer {
	public static final int PORT = 38202;

	private static class Room {
		final String id;
		final WebSocket owner;
		final Map<String, WebSocket> customers = new LinkedHashMap<>();
		final Map<String, JSONArray> sessions = new HashMap<>();
		boolean locked;

		Room(String id, WebSocket owner) {
			this.id = id;
			this.owner = owner;
		}
	}

	private final AsyncHttpServer mServer = new AsyncHttpServer();
	private final Map<String, Room> mRooms = new HashMap<>();
	private final Random mRandom = new Random();
	private int mSessionCount;

	public BlobCastServer() {
		mServer.get("/room(/[A-Z]+)?", this::lookup);
		mServer.post("/socket.io/1/", (request, response) -> response.send("sid" + (++mSessionCount) + ":60:60:websocket"));
		mServer.websocket("/socket.io/1/websocket/.*", (socket, request) -> {
			socket.setStringCallback(frame -> receive(socket, frame));
			socket.setClosedCallback(ex -> leave(socket));
			socket.send("1::");
		});
		mServer.listen(PORT);
	}

	/** The server to connect to, or an error for a missing app id or an unknown room. */
	private void lookup(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
		String appId = request.getQuery().getString("appid");
		String path = request.getPath();
		String roomId = path.length() > "/room/".length() ? path.substring("/room/".length()) : null;
		JSONObject answer = new JSONObject();
		try {
			if (appId == null || appId.isEmpty()) {
				answer.put("error", "no app id");
			} else if (roomId != null && !mRooms.containsKey(roomId)) {
				answer.put("error", "no room " + roomId);
			} else {
				answer.put("server", request.getHeaders().get("Host").split(":")[0]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		response.send(answer);
	}

	/** socket.io 0.9 frames: "type:id:endpoint:data"; 5 is an event, 0 a disconnect. */
	private void receive(WebSocket socket, String frame) {
		String[] parts = frame.split(":", 4);
		try {
			if ("5".equals(parts[0])) {
				JSONObject event = new JSONObject(parts[3]);
				if ("msg".equals(event.getString("name"))) {
					action(socket, event.getJSONArray("args").getJSONObject(0));
				}
			} else if ("0".equals(parts[0])) {
				socket.close();
			}
		} catch (JSONException e) {
			socket.send("7:::" + e.getMessage());
		}
	}

	private static void send(WebSocket socket, JSONObject packet) {
		try {
			socket.send("5:::" + new JSONObject().put("name", "msg").put("args", new JSONArray().put(packet)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject packet(String type, String key, String name, Room room) throws JSONException {
		return new JSONObject().put("type", type).put(key, name).put("roomId", room == null ? null : room.id);
	}

	private static JSONObject result(String action, boolean success, Room room) throws JSONException {
		return packet("Result", "action", action, room).put("success", success);
	}

	private static JSONObject event(String event, Room room) throws JSONException {
		return packet("Event", "event", event, room);
	}

	private void action(WebSocket socket, JSONObject action) throws JSONException {
		String name = action.getString("action");
		String userId = action.getString("userId");
		Room room = mRooms.get(action.optString("roomId"));
		boolean owner = room != null && room.owner == socket;
		switch (name) {
			case "CreateRoom": {
				String id;
				do {
					id = "";
					for (int i = 0; i < 4; i++) id += (char) ('A' + mRandom.nextInt(26));
				} while (mRooms.containsKey(id));
				room = new Room(id, socket);
				mRooms.put(id, room);
				send(socket, result(name, true, room));
				break;
			}
			case "JoinRoom": {
				boolean joined = room != null && !room.locked;
				send(socket, result(name, joined, joined ? room : null));
				if (joined) {
					room.customers.put(userId, socket);
					send(room.owner, event("CustomerJoinedRoom", room).put("customerUserId", userId)
							.put("customerName", action.optString("name")));
				}
				break;
			}
			case "LockRoom":
				if (owner) room.locked = true;
				send(socket, result(name, owner, room));
				break;
			case "SetRoomBlob":
				if (owner) {
					for (WebSocket customer : room.customers.values()) {
						send(customer, event("RoomBlobChanged", room).put("blob", action.get("blob")));
					}
				}
				break;
			case "SetCustomerBlob":
				if (owner && room.customers.containsKey(action.getString("customerUserId"))) {
					send(room.customers.get(action.getString("customerUserId")),
							event("CustomerBlobChanged", room).put("blob", action.get("blob")));
				}
				break;
			case "SendMessageToRoomOwner":
				if (room != null && room.customers.get(userId) == socket) {
					send(room.owner, event("CustomerMessage", room).put("userId", userId).put("message", action.opt("message")));
				}
				break;
			case "StartSession":
			case "StopSession":
			case "GetSessionStatus":
			case "SendSessionMessage":
				session(socket, name, owner ? room : null, action);
				break;
			default:
				socket.send("7:::unknown action " + name);
		}
	}

	/**
	 * A session keeps the messages sent to it while it runs; its status and its stop answer with
	 * them.
	 */
	private void session(WebSocket socket, String name, Room room, JSONObject action) throws JSONException {
		String key = action.getString("module") + "/" + action.getString("name");
		JSONArray messages = room == null ? null : room.sessions.get(key);
		boolean success;
		if ("StartSession".equals(name)) {
			success = room != null && messages == null;
			if (success) room.sessions.put(key, messages = new JSONArray());
		} else {
			success = messages != null;
			if (success && "SendSessionMessage".equals(name)) messages.put(action.opt("value"));
			if (success && "StopSession".equals(name)) room.sessions.remove(key);
		}
		JSONObject result = result(name, success, room).put("module", action.getString("module")).put("name", action.getString("name"));
		if (success && !"SendSessionMessage".equals(name)) {
			result.put("response", new JSONObject().put("running", !"StopSession".equals(name)).put("messages", messages));
		}
		send(socket, result);
	}

	/** A closed owner socket destroys its room; a closed customer socket leaves it. */
	private void leave(WebSocket socket) {
		try {
			for (Room room : mRooms.values().toArray(new Room[0])) {
				if (room.owner == socket) {
					mRooms.remove(room.id);
					for (WebSocket customer : room.customers.values()) send(customer, event("RoomDestroyed", room));
				} else {
					for (Map.Entry<String, WebSocket> customer : room.customers.entrySet().toArray(new Map.Entry[0])) {
						if (customer.getValue() == socket) {
							room.customers.remove(customer.getKey());
							send(room.owner, event("CustomerLeftRoom", room).put("customerUserId", customer.getKey()));
						}
					}
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
