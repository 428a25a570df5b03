/*
 * Checks HTTPRequest against a real HTTP server on a free loopback port. The constructor starts
 * the server. Its one handler records each request's method, Cookie header and body in seen. It
 * then answers with two Set-Cookie headers, a Location header and the body "the page", with status
 * 302 for /moved and 200 for any other path. The tests check what HTTPRequest exposes (success,
 * webpage, cookies, hr, errmsg) and compare seen with what was sent; stop shuts the server after
 * each test.
 */
package com.garrivel.app.mobile.android.network;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPRequestTest {
	private final List<String> seen = new ArrayList<String>();
	private final HttpServer server;
	private final String url;

	public HTTPRequestTest() throws Exception {
		// Port 0 lets the system pick a free port, which getAddress reads back to build url. JUnit
		// makes a new instance, and so a new server, for each test.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The header lookup gives the Cookie header's list of values, or null when no Cookie
			// header arrived.
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().get("Cookie") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The first cookie carries path and domain attributes so their parsing can be checked;
			// the second has only a value.
			exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; path=/app; domain=example.com");
			exchange.getResponseHeaders().add("Set-Cookie", "lang=en");
			exchange.getResponseHeaders().add("Location", "/elsewhere");
			byte[] page = "the page".getBytes(StandardCharsets.UTF_8);
			// The body length is declared before writing and matches page.length exactly.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/moved") ? 302 : 200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static ArrayList<BasicClientCookie> cookies() {
		return new ArrayList<BasicClientCookie>(Arrays.asList(new BasicClientCookie("a", "1"), new BasicClientCookie("b", "2")));
	}

	private static void assertReadAndCookiesParsed(HTTPRequest r) {
		assertTrue(r.success);
		assertEquals("the page", r.webpage);
		assertEquals(2, r.cookies.size());
		BasicClientCookie sid = (BasicClientCookie) r.cookies.get(0);
		assertEquals("sid", sid.getName());
		assertEquals("abc", sid.getValue());
		assertEquals("/app", sid.getPath());
		assertEquals("example.com", sid.getDomain());
		assertEquals("en", ((BasicClientCookie) r.cookies.get(1)).getValue());
	}

	@Test
	public void getAndPostSendCookiesReadPageAndParseSetCookie() {
		assertReadAndCookiesParsed(new HTTPRequest(url + "/page", cookies()));
		assertReadAndCookiesParsed(new HTTPRequest(url + "/form", "x=1&y=2", cookies()));
		// Both requests are recorded in order, showing the given cookies are sent and the POST
		// body arrives unchanged; the GET has an empty body, hence the trailing space.
		assertEquals(Arrays.asList("GET [a=1, b=2] ", "POST [a=1, b=2] x=1&y=2"), seen);
	}

	@Test
	public void redirectIsNotFollowed() {
		HTTPRequest r = new HTTPRequest(url + "/moved", null);
		assertTrue(r.success);
		assertEquals(302, r.hr.getStatusLine().getStatusCode());
		// Only one request reached the server, so the 302 and its Location header were handed back
		// rather than followed.
		assertEquals(1, seen.size());
	}

	@Test
	public void refusedConnectionLeavesSuccessFalse() {
		// With the server stopped the connection is refused, which HTTPRequest reports through
		// success false and errmsg instead of throwing.
		server.stop(0);
		HTTPRequest r = new HTTPRequest(url + "/page", null);
		assertFalse(r.success);
		assertTrue(r.errmsg.startsWith("I/O exception:"));
		r = new HTTPRequest(url + "/form", "x=1", null);
		assertFalse(r.success);
		assertNotNull(r.errmsg);
	}

	@Test
	public void multiPartFieldFormat() {
		assertEquals("--B\nContent-Disposition: form-data; name=\"f\"\n\nv\n",
				HTTPRequest.addMultiPart("B", "form-data", "f", "v"));
	}
}
