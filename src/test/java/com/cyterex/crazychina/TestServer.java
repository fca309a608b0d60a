package com.cyterex.crazychina;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Serves the port that the build's crazychina.server names, recording each request as "path body". */
class TestServer implements AutoCloseable {
	/**
	 * Handler threads add to this list while the test thread reads it.
	 */
	final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	TestServer(String answer) throws Exception {
		// The port is fixed, so only one server can be open at a time.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(bytes);
			}
		});
		server.start();
	}

	String find(String path) {
		for (String request : requests) {
			// Matches anywhere in the recorded text, body included; null if none match.
			if (request.contains(path)) {
				return request;
			}
		}
		return null;
	}

	@Override
	public void close() {
		// Stops at once without waiting for exchanges.
		server.stop(0);
	}
}
