// Stand-in for the Sydalix ad server, which can't be had here: an HTTP server on loopback for the
// tests and the start. It answers an ad request (POST) with a new session id, its own date and the
// ads it holds, or 204 when it holds none, or failStatus when that is set; it serves the videos
// (placeholder bytes) and a small plain PNG survey image by GET.
package com.sydalix.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class StubAdServer {
	private final HttpServer server;
	private final String base;
	private final AtomicInteger sessions = new AtomicInteger();
	/** The ads' JSON entries, in the order they are given in an answer. */
	private final List<String> ads = new CopyOnWriteArrayList<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** The bodies of the ad requests it has received. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/** How many times each file was fetched. */
	public final Map<String, Integer> downloads = new ConcurrentHashMap<>();
	/** When not 0, the status that answers every ad request. */
	public volatile int failStatus = 0;

	public StubAdServer(int port) throws IOException {
		base = "http://localhost:" + port;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	/** Holds an ad whose video is these bytes, advertised as size bytes, with a survey or not. */
	public void addAd(String name, byte[] video, long size, boolean survey) throws IOException {
		files.put("/video/" + name, video);
		String entry = "{\"url\":\"" + base + "/video/" + name + "\",\"size\":" + size;
		if (survey) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
			files.put("/image/" + name + ".png", png.toByteArray());
			entry += ",\"survey\":{\"imageUrl\":\"" + base + "/image/" + name + ".png\"}";
		}
		ads.add(entry + "}");
	}

	public void clearAds() {
		ads.clear();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		int status = 200;
		if ("POST".equals(exchange.getRequestMethod())) {
			requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (failStatus != 0 || ads.isEmpty()) {
				status = failStatus != 0 ? failStatus : 204;
			} else {
				body = ("{\"sessionId\":" + sessions.incrementAndGet() + ",\"serverDate\":"
						+ System.currentTimeMillis() + ",\"ads\":[" + String.join(",", ads) + "]}")
						.getBytes(StandardCharsets.UTF_8);
			}
		} else if (files.containsKey(path)) {
			downloads.merge(path, 1, Integer::sum);
			body = files.get(path);
		} else {
			status = 404;
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null)
				out.write(body);
		}
	}
}
