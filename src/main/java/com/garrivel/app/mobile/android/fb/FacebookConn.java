/*
 * Turns the result of the login screen into a photo upload to Facebook's REST server. Exec reads
 * the command extra. For 2, login posts auth.login with the URL-encoded email and password, parses
 * the JSON reply into the session_key, secret and uid fields, and saves them to the app's private
 * preferences. For 7, the three values are copied straight from the intent. Either way, upload
 * then reads those shared fields, so one of the two branches must run first. upload signs its
 * parameters with an MD5 hex digest and sends a hand-built multipart POST through
 * HTTPRequest.manual.
 */
package com.garrivel.app.mobile.android.fb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrivel.app.mobile.android.R;
import com.garrivel.app.mobile.android.network.HTTPRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries out the command that FBLogin returns through Facebook's REST API: 2 logs in with the
 * email and password and stores the session where FBLogin looks for it, 7 uses the stored
 * session. Then the picture under "def layout image" is uploaded as the user's photo.
 */
public class FacebookConn {
	private static final String TAG = "FacebookConn";
	private static final String REST_URL = "http://api.facebook.com/restserver.php";
	/**
	 * Separator line between the multipart fields that upload writes, and the boundary named in
	 * the Content-Type header.
	 */
	private static final String BOUNDARY = "FacebookConnUploadBoundary7f3a";
	/**
	 * ISO-8859-1 maps each byte 0 to 255 to exactly one char and back, so the image bytes pass
	 * through a String in upload and come out unchanged.
	 */
	private static final String CHARSET = "ISO-8859-1";

	private Context context;
	/**
	 * Session values, null until login succeeds or command 7 copies them; upload reads all three.
	 */
	private String session_key;
	private String secret;
	private String uid;

	public FacebookConn(Context context) {
		this.context = context;
	}

	public void Exec(Intent data) {
		// A missing command reads as 0, which takes the unknown branch, so nothing is uploaded.
		int command = data.getIntExtra("command", 0);
		if (command == 2) {
			// A failed login returns before upload, so no upload request goes out without a
			// session.
			if (!login(data.getStringExtra("email"), data.getStringExtra("password")))
				return;
		} else if (command == 7) {
			session_key = data.getStringExtra("session_key");
			secret = data.getStringExtra("secret");
			uid = data.getStringExtra("uid");
		} else {
			Log.i(TAG, "Unknown command " + command);
			return;
		}
		upload(data.getByteArrayExtra("def layout image"));
	}

	private boolean login(String email, String password) {
		try {
			HTTPRequest request = new HTTPRequest(REST_URL, "method=auth.login&format=json&email="
					+ URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"), null);
			// A reply that is not JSON, or lacks any of the three keys, throws JSONException and
			// counts as a refused login.
			JSONObject session = new JSONObject(request.webpage);
			session_key = session.getString("session_key");
			secret = session.getString("secret");
			uid = session.getString("uid");
		} catch (UnsupportedEncodingException e) {
			return false;
		} catch (JSONException e) {
			Log.i(TAG, "Log-in refused");
			return false;
		}
		// This is reached only after all three values parsed. commit writes synchronously, so the
		// session is already stored when FBLogin next starts and can return command 7.
		context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE).edit()
				.putString("session_key", session_key)
				.putString("secret", secret)
				.putString("uid", uid)
				.commit();
		return true;
	}

	private void upload(byte[] image) {
		// A TreeMap iterates by sorted key, so both the signature string and the body follow the
		// order call_id, format, method, session_key, uid.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("method", "photos.upload");
		params.put("format", "json");
		params.put("call_id", String.valueOf(System.currentTimeMillis()));
		params.put("session_key", session_key);
		params.put("uid", uid);
		StringBuilder signed = new StringBuilder();
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			signed.append(param.getKey()).append('=').append(param.getValue());
			body.append(HTTPRequest.addMultiPart(BOUNDARY, "form-data", param.getKey(), param.getValue()));
		}
		try {
			// sig is added after the loop, so it is sent but not part of what it signs: the MD5 of
			// every key=value pair joined without separators, followed by the secret.
			body.append(HTTPRequest.addMultiPart(BOUNDARY, "form-data", "sig", md5(signed + secret)));
			// Each image byte becomes one char here, and getBytes(CHARSET) below turns it back
			// into the same byte.
			body.append(HTTPRequest.addMultiPart(BOUNDARY, "form-data; filename=\"picture.png\"", "source",
					new String(image, CHARSET)));
			body.append("--" + BOUNDARY + "--\n");
			byte[] content = body.toString().getBytes(CHARSET);
			// Content-Length counts only the body bytes, not this head.
			String head = "POST /restserver.php HTTP/1.0\r\nHost: api.facebook.com\r\n"
					+ "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n"
					+ "Content-Length: " + content.length + "\r\n\r\n";
			// msg is the head followed directly by the body, sent as one raw request.
			byte[] msg = new byte[head.length() + content.length];
			System.arraycopy(head.getBytes(CHARSET), 0, msg, 0, head.length());
			System.arraycopy(content, 0, msg, head.length(), content.length);
			String reply = HTTPRequest.manual(REST_URL, msg);
			Log.i(TAG, reply.startsWith("HTTP/1.1 200") ? "Picture uploaded" : "Upload failed");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "No " + CHARSET);
		}
	}

	/**
	 * Hex-encodes the MD5 of the UTF-8 bytes, two lowercase digits per byte, so the result has 32
	 * characters; a byte 0x0a gives "0a", and a negative byte such as -1 gives "ff".
	 */
	private static String md5(String text) throws UnsupportedEncodingException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has to provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
