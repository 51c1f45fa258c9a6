/*
 * Checks that the app's request helpers put their requests under the API base by running them
 * against a LocalReplyServer, which answers on loopback and records each request's URI and body.
 * setUp starts the server with a JSON reply whose msg is "ok" and stores an access token in shared
 * preferences. send fires one asynchronous GET or POST and pumps the main looper until the handler
 * has counted an answer, so each assertion reads the request just made. tearDown stops the server
 * and restores the API base.
 */
package com.drabeno.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private LocalReplyServer server;
    /**
     * Counts handler callbacks of either kind; send compares it with the count taken before its
     * request to know that this request was answered.
     */
    private int answered;

    @Before
    public void setUp() throws Exception {
        server = new LocalReplyServer();
        server.body = "{\"state\":1,\"msg\":\"ok\"}";
        // commit writes synchronously, so the token "tok" is stored before any request; the tests
        // then look for oauth_token=tok.
        MagicWandApplication.sp.edit().putString("access_token", "tok").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void send(boolean post, String path, boolean auth) throws InterruptedException {
        RequestParams params = new RequestParams("fid", "7");
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                answered++;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure counts too, so a request that fails still ends the wait, and the URI
                // assertion reports the problem instead of a ten-second timeout.
                answered++;
            }
        };
        int before = answered;
        if (post) {
            HttpUtil.post(path, auth, params, handler);
        } else {
            HttpUtil.get(path, auth, params, handler);
        }
        // loopj delivers its callbacks on the main looper, which idleUntil runs; after 10 s it
        // throws AssertionError("no answer").
        LocalReplyServer.idleUntil(() -> answered > before);
    }

    @Test
    public void sendsTheTokenOnlyWhenAskedUnderTheApiBase() throws Exception {
        send(false, "User/getUserInfo", true);
        assertTrue(server.lastUri, server.lastUri.startsWith("/index.php/User/getUserInfo?"));
        assertTrue(server.lastUri, server.lastUri.contains("oauth_token=tok") && server.lastUri.contains("fid=7"));

        // A path with its own query: the params must follow sort=news after "&", and no token is
        // sent when auth is false.
        send(false, "index/getTopicList?sort=news", false);
        assertTrue(server.lastUri, server.lastUri.startsWith("/index.php/index/getTopicList?sort=news&"));
        assertFalse(server.lastUri, server.lastUri.contains("oauth_token"));

        // For a POST, the params and the token go in the form body, so the URI carries no query.
        send(true, "Chat/upload", true);
        assertEquals("/index.php/Chat/upload", server.lastUri);
        assertTrue(server.lastBody, server.lastBody.contains("oauth_token=tok"));
    }

    @Test
    public void blockingPostSendsTheFormUnderTheApiBaseAndGivesNullOnAnError() throws Exception {
        assertEquals("ok", MagicWandHttpClient.post(Arrays.asList(new BasicNameValuePair("username", "a b")), "user/login").getString("msg"));
        assertEquals("/index.php/user/login", server.lastUri);
        // The space in "a b" is form-encoded as "+".
        assertEquals("username=a+b", server.lastBody);

        // With a 500 reply, the blocking post is expected to return null rather than a JSON
        // object.
        server.status = 500;
        assertNull(MagicWandHttpClient.post(Arrays.asList(new BasicNameValuePair("username", "a")), "user/login"));
    }
}
