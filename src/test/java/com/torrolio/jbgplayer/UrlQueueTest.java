package com.torrolio.jbgplayer;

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
 * "METHOD content-type x-test x-jbg-type body" (/echo) or slowly (/slow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.Queue.class)
public class UrlQueueTest {
	private HttpServer server;
	private String url;
	private JNIUrlQueueManager queue;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String body = "POST".equals(exchange.getRequestMethod())
					? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ exchange.getRequestHeaders().getFirst("x-test") + " " + exchange.getRequestHeaders().getFirst("x-jbg-type")
					+ " " + body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.createContext("/slow", exchange -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			exchange.sendResponseHeaders(200, 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("ok".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		Engine.start();
		queue = JNIUrlQueueManager.getInstance();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static void expect(String call) throws InterruptedException {
		assertTrue(call + " in " + Engine.calls, Engine.await(call));
	}

	@Test
	public void getReachesTheServerAndItsAnswerTheEngine() throws Exception {
		queue.QueueUrl(1, url + "/echo", null, JNIUrlQueueManager.URL_TYPE_GET, null);
		expect("UrlQueueCallback(1,0,19,GET null null null )");
	}

	@Test
	public void refusedConnectionGivesAnError() throws Exception {
		queue.QueueUrl(4, "http://127.0.0.1:1/echo", null, JNIUrlQueueManager.URL_TYPE_GET, null);
		expect("UrlQueueCallback(4,1,0,null)");
	}

	@Test
	public void moreThanFourQueuedAllComplete() throws Exception {
		for (int i = 10; i < 16; i++) {
			queue.QueueUrl(i, url + "/slow", null, JNIUrlQueueManager.URL_TYPE_GET, null);
		}
		for (int i = 10; i < 16; i++) {
			expect("UrlQueueCallback(" + i + ",0,2,ok)");
		}
	}
}
