/*
 * Starts a loopback HttpServer on a free port before each test, with three handlers and an
 * eight-thread executor, starts the engine, and stops the server afterwards. QueueUrl requests go
 * to that server, and the engine's UrlQueueCallback records the id, an error flag, the body length
 * and the body. The tests cover GET, POST with a JSON or raw body, a refused connection, six
 * requests at once, and requests held back while the connection is marked lost.
 */
package com.torrolio.jbgplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * JNIUrlQueueManager.QueueUrl as the engine calls it, against a loopback server that answers
 * "METHOD content-type x-test x-jbg-type body" (/echo), slowly (/slow) or cut short (/fail).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.Queue.class)
public class UrlQueueTest {
	private HttpServer server;
	private String url;
	private JNIUrlQueueManager queue;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			// Only a POST body is read; other methods echo an empty body.
			String body = "POST".equals(exchange.getRequestMethod())
					? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ exchange.getRequestHeaders().getFirst("x-test") + " " + exchange.getRequestHeaders().getFirst("x-jbg-type")
					+ " " + body).getBytes(StandardCharsets.UTF_8);
			// The response length is the exact number of echoed bytes.
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.createContext("/slow", exchange -> {
			// The 200 ms delay makes the six slow requests overlap.
			pause(200);
			exchange.sendResponseHeaders(200, 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("ok".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/fail", exchange -> {
			pause(300);
			// Declares 10 bytes but writes 2 before closing, so the client receives a cut-short
			// body.
			exchange.sendResponseHeaders(200, 10);
			exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		// Eight threads let the slow handlers run side by side instead of waiting on one another.
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		Engine.start();
		queue = JNIUrlQueueManager.getInstance();
	}

	private static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getReachesTheServerAndItsAnswerTheEngine() throws Exception {
		queue.QueueUrl(1, url + "/echo", null, JNIUrlQueueManager.URL_TYPE_GET, null);
		// 19 is the length of "GET null null null ": 3 + 1 + 4 + 1 + 4 + 1 + 4 + 1.
		Engine.expect("UrlQueueCallback(1,0,19,GET null null null )");
	}

	@Test
	public void postsSendTheirBodyAsJsonOrRaw() throws Exception {
		queue.QueueUrl(2, url + "/echo", "{\"a\":1}".getBytes(StandardCharsets.UTF_8), JNIUrlQueueManager.URL_TYPE_POST,
				new String[] {"x-test", "yes"});
		// Headers are given as name, value pairs. A JSON body goes out as application/json; 38 is
		// 4 + 1 + 16 + 1 + 3 + 1 + 4 + 1 + 7.
		Engine.expect("UrlQueueCallback(2,0,38,POST application/json yes null {\"a\":1})");
		queue.QueueUrl(3, url + "/echo", "a=1&b".getBytes(StandardCharsets.UTF_8), JNIUrlQueueManager.URL_TYPE_POST,
				new String[] {"x-jbg-type", "raw"});
		// The x-jbg-type raw pair makes the body go out as application/binary, and the echo shows
		// no x-jbg-type header; 39 is 4 + 1 + 18 + 1 + 4 + 1 + 4 + 1 + 5.
		Engine.expect("UrlQueueCallback(3,0,39,POST application/binary null null a=1&b)");
	}

	@Test
	public void refusedConnectionGivesAnError() throws Exception {
		// Nothing listens on port 1, so the callback carries the error flag 1, length 0 and a null
		// body.
		queue.QueueUrl(4, "http://127.0.0.1:1/echo", null, JNIUrlQueueManager.URL_TYPE_GET, null);
		Engine.expect("UrlQueueCallback(4,1,0,null)");
	}

	@Test
	public void moreThanFourQueuedAllComplete() throws Exception {
		// Six slow requests, more than four, and each must finish with the 2-byte body "ok".
		for (int i = 10; i < 16; i++) {
			queue.QueueUrl(i, url + "/slow", null, JNIUrlQueueManager.URL_TYPE_GET, null);
		}
		for (int i = 10; i < 16; i++) {
			Engine.expect("UrlQueueCallback(" + i + ",0,2,ok)");
		}
	}

	@Test
	public void requestsWaitWhileTheConnectionIsLost() throws Exception {
		// While the connection is marked lost, a queued request makes no call for 300 ms; clearing
		// the mark lets it complete.
		queue.SetConnectionLost(true);
		queue.QueueUrl(5, url + "/echo", null, JNIUrlQueueManager.URL_TYPE_GET, null);
		Thread.sleep(300);
		assertTrue(Engine.calls.isEmpty());
		queue.SetConnectionLost(false);
		Engine.expect("UrlQueueCallback(5,0,19,GET null null null )");

		// The /fail request is already in flight when the connection is marked lost and ends with
		// an error, while request 7 waits; NetworkConnectionChanged reports true once here and
		// false only after the mark is cleared.
		queue.QueueUrl(6, url + "/fail", null, JNIUrlQueueManager.URL_TYPE_GET, null);
		queue.SetConnectionLost(true);
		queue.QueueUrl(7, url + "/echo", null, JNIUrlQueueManager.URL_TYPE_GET, null);
		Engine.expect("UrlQueueCallback(6,1,0,null)");
		assertEquals("[NetworkConnectionChanged(true)]", Engine.named("NetworkConnectionChanged").toString());
		assertEquals("5 and 6 only", 2, Engine.named("UrlQueueCallback").size());
		queue.SetConnectionLost(false);
		Engine.expect("UrlQueueCallback(7,0,19,GET null null null )");
		assertEquals("[NetworkConnectionChanged(true), NetworkConnectionChanged(false)]", Engine.named("NetworkConnectionChanged").toString());
	}
}
