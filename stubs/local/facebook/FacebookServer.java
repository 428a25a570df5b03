/*
 * Stand-in for Facebook's server, which can't be had here: a plain HTTP server on this machine
 * that keeps users, albums and photos in memory and answers the calls the app makes.
 * Graph API (graph.facebook.com): GET me, GET me/albums in pages, POST <uid>/albums,
 * POST <album>/photos with a multipart image; each call belongs to the user of its access_token.
 * REST API (api.facebook.com/restserver.php): auth.login opens a session for an email and
 * password; photos.upload, signed with the session's secret, keeps the image for that user.
 * Users and their albums are added through addUser and addAlbum.
 */
package local.facebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookServer {
	private static final int PAGE_SIZE = 25;
	private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

	public static class User {
		/**
		 * Each user's token is fixed by addUser and never expires, unlike the access tokens
		 * Facebook's server issues, which expire and belong to one app.
		 */
		public final String id, email, password, token;
		public final List<Album> albums = new ArrayList<Album>();
		/** Photos uploaded through the REST API. */
		public final List<byte[]> photos = new ArrayList<byte[]>();
		String sessionKey, secret;

		User(String id, String email, String password, String token) {
			this.id = id;
			this.email = email;
			this.password = password;
			this.token = token;
		}
	}

	public static class Album {
		public final String id, name;
		public final List<byte[]> photos = new ArrayList<byte[]>();

		Album(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private static class Refused extends Exception {
		final String type;

		Refused(String type, String message) {
			super(message);
			this.type = type;
		}
	}

	private final HttpServer server;
	private final List<User> users = new ArrayList<User>();
	private long nextId = 100000;

	public FacebookServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized User addUser(String email, String password, String token) {
		User user = new User(newId(), email, password, token);
		users.add(user);
		return user;
	}

	public synchronized Album addAlbum(User user, String name) {
		Album album = new Album(newId(), name);
		user.albums.add(album);
		return album;
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		try {
			Map<String, String> params = decodeForm(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] file = null;
			if (type != null && type.startsWith("multipart/form-data")) {
				file = readMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
			} else {
				params.putAll(decodeForm(new String(body, StandardCharsets.UTF_8)));
			}
			String path = exchange.getRequestURI().getPath().substring(1);
			synchronized (this) {
				reply = path.equals("restserver.php") ? rest(params, file)
						: graph(exchange.getRequestMethod(), path.split("/"), params, file);
			}
		} catch (Refused e) {
			status = 400;
			// REST errors get the same nested error object as Graph errors, with the REST error
			// code as its type; Facebook's REST API answers with top-level error_code and
			// error_msg fields instead.
			reply = "{\"error\":{\"type\":" + quote(e.type) + ",\"message\":" + quote(e.getMessage()) + "}}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String graph(String method, String[] path, Map<String, String> params, byte[] file) throws Refused {
		User user = null;
		// The user is found only by the access_token parameter, taken from the query, a form body
		// or a multipart field; the Authorization header that Facebook's Graph API also accepts is
		// not read.
		for (User u : users) {
			if (u.token.equals(params.get("access_token"))) user = u;
		}
		if (user == null) throw new Refused("OAuthException", "Invalid OAuth access token.");
		boolean self = path[0].equals("me") || path[0].equals(user.id);
		if (method.equals("GET") && self && path.length == 1) {
			// Any fields parameter is ignored and only id and email come back, whereas Facebook's
			// server honours fields and returns the user's name by default.
			return "{\"id\":" + quote(user.id) + ",\"email\":" + quote(user.email) + "}";
		}
		if (method.equals("GET") && self && path.length == 2 && path[1].equals("albums")) {
			int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
			int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : PAGE_SIZE;
			int end = Math.min(user.albums.size(), offset + limit);
			StringBuilder data = new StringBuilder();
			for (int i = offset; i < end; i++) {
				Album album = user.albums.get(i);
				data.append(i > offset ? "," : "").append("{\"id\":").append(quote(album.id))
						.append(",\"name\":").append(quote(album.name)).append('}');
			}
			String paging = end >= user.albums.size() ? "" : ",\"paging\":{\"next\":" + quote(
					"https://graph.facebook.com/me/albums?access_token=" + user.token + "&limit=" + limit + "&offset=" + end) + "}";
			return "{\"data\":[" + data + "]" + paging + "}";
		}
		if (method.equals("POST") && self && path.length == 2 && path[1].equals("albums")) {
			if (params.get("name") == null) throw new Refused("GraphMethodException", "An album needs a name.");
			return "{\"id\":" + quote(addAlbum(user, params.get("name")).id) + "}";
		}
		// The file part is kept as sent, with no check that it is an image, which Facebook's
		// server makes before keeping a photo.
		if (method.equals("POST") && path.length == 2 && path[1].equals("photos") && file != null) {
			for (Album album : user.albums) {
				if (album.id.equals(path[0])) {
					album.photos.add(file);
					return "{\"id\":" + quote(newId()) + "}";
				}
			}
			throw new Refused("GraphMethodException", "No album " + path[0] + " of this user.");
		}
		throw new Refused("GraphMethodException", "Unsupported " + method + " request.");
	}

	private String rest(Map<String, String> params, byte[] file) throws Refused {
		String method = String.valueOf(params.get("method"));
		if (method.equals("auth.login")) {
			for (User user : users) {
				if (user.email.equals(params.get("email")) && user.password.equals(params.get("password"))) {
					user.sessionKey = UUID.randomUUID().toString();
					user.secret = UUID.randomUUID().toString().replace("-", "");
					return "{\"session_key\":" + quote(user.sessionKey) + ",\"secret\":" + quote(user.secret)
							+ ",\"uid\":" + quote(user.id) + "}";
				}
			}
			throw new Refused("401", "Invalid email or password.");
		}
		if (method.equals("photos.upload")) {
			for (User user : users) {
				if (user.sessionKey != null && user.sessionKey.equals(params.get("session_key"))
						&& user.id.equals(params.get("uid"))) {
					String sig = params.remove("sig");
					if (!signature(params, user.secret).equals(sig)) throw new Refused("104", "Incorrect signature.");
					if (file == null) throw new Refused("324", "The photo file is missing.");
					user.photos.add(file);
					return "{\"pid\":" + quote(newId()) + "}";
				}
			}
			throw new Refused("102", "Session key invalid or no longer valid.");
		}
		throw new Refused("3", "Unknown method " + method + ".");
	}

	/** The REST API's signature: md5 of the sorted name=value pairs followed by the secret. */
	private static String signature(Map<String, String> params, String secret) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			text.append(param.getKey()).append('=').append(param.getValue());
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((text + secret).getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts the named fields into params and returns the bytes of the part that carries a file. */
	private static byte[] readMultipart(byte[] body, String boundary, Map<String, String> params) {
		byte[] file = null;
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int gap = part.indexOf("\r\n\r\n");
			int skip = 4;
			int lf = part.indexOf("\n\n");
			if (gap < 0 || (lf >= 0 && lf < gap)) {
				gap = lf;
				skip = 2;
			}
			if (gap < 0) continue;
			String head = part.substring(0, gap);
			String value = part.substring(gap + skip);
			value = value.substring(0, value.length() - (value.endsWith("\r\n") ? 2 : value.endsWith("\n") ? 1 : 0));
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			Matcher name = PART_NAME.matcher(head);
			if (head.contains("filename=")) {
				file = bytes;
			} else if (name.find()) {
				params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	private static Map<String, String> decodeForm(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty()) return params;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
