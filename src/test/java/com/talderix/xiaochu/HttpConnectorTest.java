/*
 * Checks HttpConnector against a loopback HttpServer whose handlers record each request in
 * requests, then answer with a fixed status, content type and body. Each test gets a new server on
 * a free port. It calls the connector and compares three things: the return value, what stays
 * readable through getData, getDataLength and getHeaderField, and what the server received. One
 * test uses a raw socket server instead, so it can send a body shorter than its declared length.
 */
package com.talderix.xiaochu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectorTest {

	/**
	 * A thousand characters, so a read in 64-byte blocks takes 15 full blocks (15 × 64 = 960) and
	 * a last block of 40.
	 */
	private static final String BIG = "0123456789".repeat(100);

	private HttpServer server;
	private String base;
	/** Each request as {method, path, Content-Type, Range, body}. */
	private final List<String[]> requests = new CopyOnWriteArrayList<String[]>();
	private final HttpConnector http = new HttpConnector();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and backlog 0 asks for its default size.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/text", ex -> answer(ex, 200, "text/plain", "hello"));
		server.createContext("/big", ex -> answer(ex, 200, "text/plain", BIG));
		server.createContext("/redirect", ex -> answer(ex, 302, "text/plain", ""));
		server.createContext("/error", ex -> answer(ex, 500, "text/plain", ""));
		server.createContext("/slow", ex -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			answer(ex, 200, "text/plain", "late");
		});
		// The content type argument is evaluated before answer records this request. So only a
		// test's first request gets the WML type, and any later request gets plain text.
		server.createContext("/wap", ex -> answer(ex, 200, requests.isEmpty() ? "text/vnd.wap.wml" : "text/plain", "data"));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		http.setTimeout(5000);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void answer(HttpExchange ex, int status, String type, String body) throws IOException {
		requests.add(new String[] { ex.getRequestMethod(), ex.getRequestURI().getPath(),
				ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Range"),
				new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) });
		ex.getResponseHeaders().add("Content-Type", type);
		ex.getResponseHeaders().add("X-Test", "yes");
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown length,
		// so empty answers use -1.
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	@Test
	public void textRequestsPostJsonOrGetAndGiveNullOnErrorsAndEndlessRedirects() {
		// With true, connect1 sends a POST typed application/json. With false, it sends a GET and
		// drops the given body.
		assertEquals("hello", http.connect1(base + "/text", "{\"a\":1}", true));
		assertArrayEquals(new String[] { "POST", "/text", "application/json", null, "{\"a\":1}" }, requests.get(0));
		assertEquals("hello", http.connect1(base + "/text", "{\"a\":1}", false));
		assertArrayEquals(new String[] { "GET", "/text", null, null, "" }, requests.get(1));
		assertEquals("hello", http.connect2(base + "/text"));

		assertNull(http.connect1(base + "/error", null, false));
		assertEquals(500, http.getResponseCode());
		requests.clear();
		// /redirect answers 302 with no Location header. The connector is expected to stop after
		// four requests and return null.
		assertNull(http.connect1(base + "/redirect", null, false));
		assertEquals(4, requests.size());
	}

	@Test
	public void statusRequestsSendTheBodyAndLeaveTheResponseToRead() {
		http.setRequestMethod(HttpConnector.METHOD_POST);
		// With METHOD_POST, the status call sends the bytes typed text/html and returns
		// CONNECT_OK. The body is left to be read later through getData.
		assertEquals(HttpConnector.CONNECT_OK, http.connect(base + "/text", "abc".getBytes()));
		assertArrayEquals(new String[] { "POST", "/text", "text/html", null, "abc" }, requests.get(0));
		assertEquals(5, http.getDataLength());
		assertEquals("yes", http.getHeaderField("X-Test"));
		assertEquals("hello", new String(http.getData(), StandardCharsets.UTF_8));

		// A failed status call is expected to clear what the last success left: headers read as
		// null and the length as -1.
		assertEquals(HttpConnector.CONNECT_FAIL, http.connect(base + "/error", null));
		assertNull(http.getHeaderField("X-Test"));
		assertEquals(-1, http.getDataLength());
	}

	@Test
	public void aTimedOutStatusFailsAndAShortBodyEndsTheRead() throws Exception {
		assertEquals(HttpConnector.CONNECT_OK, http.connect(base + "/text", null));
		// A 200 timeout against the handler's one-second sleep, so the call reports CONNECT_FAIL.
		http.setTimeout(200);
		assertEquals(HttpConnector.CONNECT_FAIL, http.connect(base + "/slow", null));

		try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = raw.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Consumes the request line and headers up to the blank line that ends them,
					// before answering.
					while (!request.readLine().isEmpty()) {
					}
					// Ten bytes are declared and four are sent. Leaving the try block closes the
					// socket, so the client's stream ends early and the read is expected to return
					// the four bytes.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabcd".getBytes());
				} catch (IOException e) {
				}
			}).start();
			assertEquals(HttpConnector.CONNECT_OK, http.connect("http://127.0.0.1:" + raw.getLocalPort() + "/", null));
			assertEquals("abcd", new String(http.getData(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void rangesAskForTheHalfOpenRangeAndRetryAWapPage() {
		// Start 0 and length 100 become Range bytes=0-99, since the last byte is 0 + 100 - 1. The
		// first answer is WML, so the connector is expected to ask a second time, and that second
		// request carries the range.
		assertEquals(HttpConnector.CONNECT_OK, http.connect(base + "/wap", 0, 100));
		assertEquals(2, requests.size());
		assertEquals("bytes=0-99", requests.get(1)[3]);
		assertEquals("data", new String(http.getData(), StandardCharsets.UTF_8));
	}

	@Test
	public void streamsAndLengths() throws Exception {
		assertEquals("hello", HttpConnector.readStream(http.connect3(base + "/text")));
		assertNull(http.connect3(base + "/error"));
		// GetDataLength gives the declared length, 1000 for BIG, or -1 on an error status.
		assertEquals(BIG.length(), http.GetDataLength(base + "/big"));
		assertEquals(-1, http.GetDataLength(base + "/error"));
	}

	@Test
	public void blockReadsHandOverTheWholeBodyAndStopWhenTold() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		List<Integer> counts = new ArrayList<Integer>();
		assertEquals(HttpConnector.CONNECT_OK, http.connect(base + "/big", null));
		// Each callback gets a buffer and the count of bytes filled in it, never more than the
		// block size. Returning true asks for the next block.
		http.getData(64, (data, count) -> {
			assertTrue(count <= 64);
			body.write(data, 0, count);
			return true;
		});
		assertEquals(BIG, body.toString());

		assertEquals(HttpConnector.CONNECT_OK, http.connect(base + "/big", null));
		// Returning false stops the read after the first block, so exactly one count is recorded.
		http.getData(64, (data, count) -> {
			counts.add(count);
			return false;
		});
		assertEquals(1, counts.size());
	}
}
