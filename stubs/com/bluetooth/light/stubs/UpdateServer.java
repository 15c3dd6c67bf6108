/*
 * A stand-in for the app's update server: serves the version file
 * (version code, version name, download address) at /version.txt on 127.0.0.1.
 * Run standalone: java stubs/com/bluetooth/light/stubs/UpdateServer.java [port] [file]
 */
package com.bluetooth.light.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

	/** Serves the file's current bytes at /version.txt on 127.0.0.1:port. */
	public static HttpServer start(int port, final File versionFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/version.txt", exchange -> {
			try {
				if (!"/version.txt".equals(exchange.getRequestURI().getPath())) {
					send(exchange, 404, "not found\n".getBytes("UTF-8"));
					return;
				}
				byte[] body;
				try {
					// read on each request, so a test can change the file
					body = Files.readAllBytes(versionFile.toPath());
				} catch (IOException e) {
					send(exchange, 404, "no version file\n".getBytes("UTF-8"));
					return;
				}
				send(exchange, 200, body);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File file = new File(args.length > 1 ? args[1] : "stubs/update/version.txt");
		start(port, file);
		System.out.println("Update server on http://127.0.0.1:" + port + "/version.txt serving " + file);
	}
}
