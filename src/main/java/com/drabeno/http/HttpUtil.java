package com.drabeno.http;

import com.fendato.magicwand_X.MagicWandApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Asynchronous requests to the app's API: a relative path is appended to Configuration.apiUrl.
 * With auth true the logged-in user's access token goes along as oauth_token. The handler is
 * called back on the thread that sent the request (the main looper).
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String path, boolean auth, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(Configuration.apiUrl + path, withToken(auth, params), handler);
	}

	public static void get(String path, boolean auth, AsyncHttpResponseHandler handler) {
		get(path, auth, null, handler);
	}

	public static void post(String path, boolean auth, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(Configuration.apiUrl + path, withToken(auth, params), handler);
	}

	private static RequestParams withToken(boolean auth, RequestParams params) {
		if (params == null) {
			params = new RequestParams();
		}
		if (auth) {
			params.put("oauth_token", MagicWandApplication.sp.getString("access_token", ""));
		}
		return params;
	}
}
