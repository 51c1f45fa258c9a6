package com.drabeno.http;

import android.content.Context;

import com.fendato.magicwand_X.MagicWandApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Asynchronous requests to the app's API: a relative path is appended to Configuration.apiUrl.
 * With auth true the logged-in user's access token goes along as oauth_token. The handler is
 * called back on the thread that sent the request (the main looper).
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext context, HttpUriRequest request,
				String contentType, ResponseHandlerInterface handler, Context androidContext) {
			// each request its own context over the shared one: two requests at once would otherwise read each
			// other's connection from it, and one fails with "Connection has been shut down"
			return super.newAsyncHttpRequest(client, new BasicHttpContext(context), request, contentType, handler, androidContext);
		}
	};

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
