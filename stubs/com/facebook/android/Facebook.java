/*
 * Stand-in for the Facebook Android SDK's Facebook class. Sign-in is a service that is not rebuilt
 * here: authorize() hands over the access token of the account signed in on this device, which
 * the setting facebook.access_token names. request() is a real Graph API call.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {
	private static final String GRAPH_URL = "https://graph.facebook.com/";
	private String accessToken;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void authorize(Activity activity, String applicationId, String[] permissions, DialogListener listener) {
		String token = System.getProperty("facebook.access_token");
		if (token == null) {
			listener.onError(new DialogError("No Facebook account is signed in on this device"));
			return;
		}
		accessToken = token;
		Bundle values = new Bundle();
		values.putString("access_token", token);
		listener.onComplete(values);
	}

	/**
	 * Unlike the SDK's request, which adds format=json and, while the session is valid, the access
	 * token to params, this stub sends params as given and ignores accessToken, so callers must
	 * put access_token in params themselves.
	 */
	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		StringBuilder query = new StringBuilder();
		for (String key : params.keySet()) {
			if (query.length() > 0) query.append('&');
			query.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		}
		boolean post = httpMethod.equals("POST");
		URL url = new URL(GRAPH_URL + graphPath + (post ? "" : "?" + query));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(httpMethod);
		if (post) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) reply.write(buffer, 0, n);
		in.close();
		return reply.toString("UTF-8");
	}
}
