package standin;

import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's websocket server (protocol "ecast-v0"), on loopback: it echoes each
 * text message, and can ping or close its open sockets.
 */
public class WebSocketServer {
	private final AsyncHttpServer mServer = new AsyncHttpServer();
	private final List<WebSocket> mSockets = new ArrayList<>();

	public WebSocketServer(int port) {
		mServer.websocket("/.*", "ecast-v0", (socket, request) -> {
			synchronized (mSockets) {
				mSockets.add(socket);
			}
			socket.setStringCallback(socket::send);
			socket.setClosedCallback(ex -> {
				synchronized (mSockets) {
					mSockets.remove(socket);
				}
			});
		});
		mServer.listen(port);
	}

	public void ping(String text) {
		for (WebSocket socket : sockets()) socket.ping(text);
	}

	public void closeAll() {
		for (WebSocket socket : sockets()) socket.close();
	}

	private List<WebSocket> sockets() {
		synchronized (mSockets) {
			return new ArrayList<>(mSockets);
		}
	}
}
