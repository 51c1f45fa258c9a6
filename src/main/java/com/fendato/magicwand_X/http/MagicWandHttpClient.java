package com.fendato.magicwand_X.http;

import com.drabeno.http.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking requests for worker threads. Both return the reply's JSON object, or null when the
 * server answers with another status than 200 or with an empty body.
 */
public class MagicWandHttpClient {

	/** GET of an absolute URL. */
	public static JSONObject get(String url) throws IOException, JSONException, URISyntaxException {
		// non-ASCII text in the query (a search word) goes out percent-encoded
		return reply(open(new URL(new URI(url).toASCIIString())));
	}

	/** POST of form fields to a path under Configuration.apiUrl. */
	public static JSONObject post(List<NameValuePair> params, String path) throws IOException, JSONException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = open(new URL(Configuration.apiUrl + path));
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return reply(conn);
	}

	private static HttpURLConnection open(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static JSONObject reply(HttpURLConnection conn) throws IOException, JSONException {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			}
			String text = body.toString("UTF-8").trim();
			return text.isEmpty() ? null : new JSONObject(text);
		} finally {
			conn.disconnect();
		}
	}
}
