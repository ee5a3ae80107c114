package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the publisher's asset server, on loopback: it serves a zip of small placeholder
 * files at /assets.zip, and at the manifest URL's path the manifest computed from that zip (its
 * URL, entry count and uncompressed size).
 */
public class AssetServer {
	private final HttpServer mServer;
	private final byte[] mZip;

	/**
	 * Listens at the host and port of manifestUrl; each named file goes into the zip.
	 */
	public AssetServer(String manifestUrl, String... fileNames) throws IOException {
		URI uri = URI.create(manifestUrl);
		mZip = zip(fileNames);
		mServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		final String zipUrl = uri.resolve("assets.zip").toString();
		mServer.createContext("/assets.zip", exchange -> send(exchange, "application/zip", mZip));
		mServer.createContext(uri.getPath(), exchange -> send(exchange, "application/json",
				manifest(zipUrl).getBytes(StandardCharsets.UTF_8)));
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private static byte[] zip(String... fileNames) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : fileNames) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(("placeholder for " + name + "\n").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private String manifest(String zipUrl) throws IOException {
		int entries = 0;
		long size = 0;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(mZip))) {
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
				for (int n; (n = zip.read(buffer)) != -1; size += n) {
				}
			}
		}
		try {
			return new JSONObject().put("assetsUrl", zipUrl).put("uncompressedSize", size)
					.put("NumberOfEntries", entries).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
