/*
 * Drives each response handler of BaseManage through a real HTTP round trip and checks which
 * listener callback it ends in. reply() sets the status and body the local server answers with and
 * creates a fresh Heard. send() issues a GET with the handler and waits until that Heard records a
 * callback. Because the reply(...) argument is evaluated before send() runs, heard already points
 * at the new listener when the wait starts. A new Heard per request means done and failure start
 * at null, so one reply's result never leaks into the next assertion.
 */
package com.fendato.magicwand_X.http.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.Entity;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.LocalReplyServer;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each handler of BaseManage, fed through HttpUtil and loopj by a local server: what the listener
 * hears for each reply shape.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseManageTest {

    /**
     * One BaseManage is shared by every request of a test; the Chat type argument matches the
     * Chat.class passed to the typed list and one handlers.
     */
    private final BaseManage<Chat> manage = new BaseManage<Chat>();
    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server and reply
     * settings.
     */
    private LocalReplyServer server;
    /**
     * The listener of the latest request; send() polls its called flag and the assertions read its
     * fields.
     */
    private Heard heard;

    /** Records the one callback a request ends in. */
    private static class Heard implements DrabenoManager_I.OnAsynUpdateListener, DrabenoManager_I.OnAsynGetListListener,
            DrabenoManager_I.OnAsynGetJsonObjectListener, DrabenoManager_I.OnAsynGetOneListener {
        /**
         * Volatile, so a value written in a callback is visible to the waiting test whichever
         * thread delivers the callback.
         */
        volatile String failure;
        volatile Object done;
        /**
         * Each callback sets this last, after its result field, so once the wait sees it the
         * result is already stored.
         */
        volatile boolean called;

        public void OnAsynRequestFail(String errorCode, String errorMsg) {
            // Joins code and message with a space: code "-1" with message "refused" gives "-1
            // refused", the form the assertions compare.
            failure = errorCode + " " + errorMsg;
            called = true;
        }

        public void onUpdateDone(String id) {
            done = id;
            called = true;
        }

        public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
            done = list;
            called = true;
        }

        public void OnGetJSONObjectDone(JSONObject jo) {
            done = jo;
            called = true;
        }

        public void OnGetOneDone(DrabenoEntity_I entity) {
            done = entity;
            called = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalReplyServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new listener; the next reply is status with body. */
    private Heard reply(int status, String body) {
        server.status = status;
        server.body = body;
        return heard = new Heard();
    }

    private void send(AsyncHttpResponseHandler handler) throws InterruptedException {
        // Blocks only until the current listener records some callback, success or failure alike.
        HttpUtil.get("x", false, handler);
        LocalReplyServer.idleUntil(() -> heard.called);
    }

    @Test
    public void updateHandlerGivesTheFirstReplyOrTheMsgAndReportsFailures() throws Exception {
        // The cast selects the update overload of updateProcessData; Heard implements several
        // listener interfaces, and the JSON-object test casts the same call to another one. With
        // data.reply present, the first array element comes back as its JSON text.
        send(manage.updateProcessData("mine", (DrabenoManager_I.OnAsynUpdateListener) reply(200, "{\"state\":1,\"msg\":\"m\",\"data\":{\"reply\":[{\"pr_id\":5}]}}")));
        assertEquals("{\"pr_id\":5}", heard.done);
        // With data null, the server's msg is handed over as the result instead.
        send(manage.updateProcessData("mine", (DrabenoManager_I.OnAsynUpdateListener) reply(200, "{\"state\":1,\"msg\":\"saved\",\"data\":null}")));
        assertEquals("saved", heard.done);
        // State 0 becomes a failure with code -1 and the server's own msg.
        send(manage.updateProcessData("mine", (DrabenoManager_I.OnAsynUpdateListener) reply(200, "{\"state\":0,\"msg\":\"refused\"}")));
        assertEquals("-1 refused", heard.failure);
        // An empty body, data without reply, and HTTP 500 all fail with the first argument,
        // "mine", as the message.
        send(manage.updateProcessData("mine", (DrabenoManager_I.OnAsynUpdateListener) reply(200, "")));
        assertEquals("-1 mine", heard.failure);
        send(manage.updateProcessData("mine", (DrabenoManager_I.OnAsynUpdateListener) reply(200, "{\"state\":1,\"msg\":\"m\",\"data\":{}}")));
        assertEquals("-1 mine", heard.failure);
        send(manage.updateProcessData("mine", (DrabenoManager_I.OnAsynUpdateListener) reply(500, "{}")));
        assertEquals("-1 mine", heard.failure);
    }

    @Test
    public void listHandlerFillsAPageListWithItsPagingFields() throws Exception {
        // count and countPage become the page's data and page counts, and each datas item is
        // parsed into a Chat, so get(1) is the second item, "b".
        send(manage.__CommonListProcessData("mine", reply(200, "{\"state\":1,\"msg\":\"m\",\"data\":{\"count\":41,\"countPage\":3,\"thisPage\":2,"
                + "\"datas\":[{\"body\":\"a\"},{\"body\":\"b\"}]}}"), Chat.class));
        PageList page = (PageList) heard.done;
        assertEquals(41, page.getDataCount());
        assertEquals(3, page.getPageCount());
        assertEquals("b", ((Chat) page.get(1)).body);

        // A reply with no data field at all yields an empty page with zero counts rather than a
        // failure.
        send(manage.__CommonListProcessData("mine", reply(200, "{\"state\":1,\"msg\":\"m\"}"), Chat.class));
        page = (PageList) heard.done;
        assertEquals(0, page.size());
        assertEquals(0, page.getDataCount());
        assertEquals(0, page.getPageCount());
    }

    @Test
    public void listHandlerReportsRefusalNullDataAndHttpFailure() throws Exception {
        // State 2 is refused just as state 0 is, with the server's msg.
        send(manage.__CommonListProcessData("mine", reply(200, "{\"state\":2,\"msg\":\"refused\"}"), Chat.class));
        assertEquals("-1 refused", heard.failure);
        // Unlike a missing field, an explicit null data is a failure carrying "mine".
        send(manage.__CommonListProcessData("mine", reply(200, "{\"state\":1,\"msg\":\"m\",\"data\":null}"), Chat.class));
        assertEquals("-1 mine", heard.failure);
        send(manage.__CommonListProcessData("mine", reply(404, "{}"), Chat.class));
        assertEquals("-1 mine", heard.failure);
    }

    @Test
    public void rawListHandlerKeepsEachItemsJsonAndRefusesAnObjectForTheArray() throws Exception {
        // The false overload wraps each array item in an Entity whose data holds that item's JSON
        // text.
        send(manage.__CommonListProcessData("mine", reply(200, "{\"state\":1,\"msg\":\"m\",\"data\":[{\"ub_id\":3}]}"), false));
        assertEquals("{\"ub_id\":3}", ((Entity) ((PageList) heard.done).get(0)).data);
        // Data that is an object where an array is expected fails.
        send(manage.__CommonListProcessData("mine", reply(200, "{\"state\":1,\"msg\":\"m\",\"data\":{\"datas\":[]}}"), false));
        assertEquals("-1 mine", heard.failure);
    }

    @Test
    public void jsonObjectHandlerGivesDataOrNullAndReportsBadReplies() throws Exception {
        send(manage.updateProcessData("mine", (DrabenoManager_I.OnAsynGetJsonObjectListener) reply(200, "{\"state\":1,\"msg\":\"m\",\"data\":{\"k\":1}}")));
        assertEquals(1, ((JSONObject) heard.done).getInt("k"));
        // A missing data field is a success with a null object; failure stays null because this
        // Heard is fresh.
        send(manage.updateProcessData("mine", (DrabenoManager_I.OnAsynGetJsonObjectListener) reply(200, "{\"state\":1,\"msg\":\"m\"}")));
        assertNull(heard.done);
        assertNull(heard.failure);
        // A body that is not JSON fails with "mine".
        send(manage.updateProcessData("mine", (DrabenoManager_I.OnAsynGetJsonObjectListener) reply(200, "<html>")));
        assertEquals("-1 mine", heard.failure);
    }

    @Test
    public void oneHandlerBuildsTheEntityAndTreatsMissingDataAsRefusal() throws Exception {
        send(manage.__CommonOneProcessData("mine", reply(200, "{\"state\":1,\"msg\":\"m\",\"data\":{\"body\":\"hi\"}}"), Chat.class));
        assertEquals("hi", ((Chat) heard.done).body);
        // Here a missing data field is a refusal with the server's msg, unlike the list handler,
        // which returns an empty page.
        send(manage.__CommonOneProcessData("mine", reply(200, "{\"state\":1,\"msg\":\"gone\"}"), Chat.class));
        assertEquals("-1 gone", heard.failure);
        send(manage.__CommonOneProcessData("mine", reply(500, "{}"), Chat.class));
        assertEquals("-1 mine", heard.failure);
    }
}
