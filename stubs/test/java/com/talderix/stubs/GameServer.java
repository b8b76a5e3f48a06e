// Stand-in for the game's server, which can't be had here: a small HTTP server on 127.0.0.1 that
// keeps every body posted to /qclm/<folder>/<name> and answers each POST with the URL-encoded JSON
// array of the bodies posted to that folder so far. Any other request gets 404.
package com.talderix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public class GameServer {

	/** Each request received, as {path, body}, in order. */
	public final List<String[]> posts = new CopyOnWriteArrayList<String[]>();
	private final HttpServer server;

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base address for the app's xiaochu.server setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		posts.add(new String[] { path, body });
		String[] parts = path.split("/"); // "", "qclm", folder, name
		int status = 404;
		byte[] answer = new byte[0];
		if (exchange.getRequestMethod().equals("POST") && parts.length == 4 && parts[1].equals("qclm")) {
			List<String> bodies = new ArrayList<String>();
			for (String[] post : posts) {
				if (post[0].startsWith("/qclm/" + parts[2] + "/")) {
					bodies.add(post[1]);
				}
			}
			status = 200;
			answer = URLEncoder.encode(new JSONArray(bodies).toString(), "utf-8").getBytes(StandardCharsets.UTF_8);
		}
		System.out.println("server <- " + path + " " + body + " -> " + status);
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}
}
