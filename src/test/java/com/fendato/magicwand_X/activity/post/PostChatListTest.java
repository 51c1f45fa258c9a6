/*
 * Tests how chat messages and push payloads reach the user. A second account sends XMPP messages
 * from its own connection made by Screens.phone, and push payloads arrive as broadcasts of
 * PushManager.ACTION carrying a JSON "payload" with key_type and key_value. Results are read from
 * the shadowed notification manager, from the Friend items behind the chat list, and from the Chat
 * table through DrabenoDBHelper. Tests that open chat connections close them before they end.
 */
package com.fendato.magicwand_X.activity.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.XmppConnectionManager;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.Configuration;
import com.drabeno.widget.swipe.SwipeMenuListView;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.http.AccountTest;
import com.igexin.sdk.PushManager;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostChatListTest {

    /** A message (a voice one) that comes while no screen is open is notified, listed unread, and marked read from the row's menu. */
    @Test
    public void aMessageInTheBackgroundIsNotifiedListedUnreadAndMarkedReadFromTheMenu() throws Exception {
        // The sender is registered and logged in over the API only, while Screens.loggedIn, called
        // after it, makes the receiver the app's user.
        JSONObject other = AccountTest.login(AccountTest.register("secret1"), "secret1");
        long me = Screens.id(Screens.loggedIn());
        Screens.chatLogin();
        XMPPTCPConnection phone = Screens.phone(other);
        // Addresses the receiver's JID, built from its id, the configured domain and the resource.
        Message message = new Message(me + "@" + Configuration.domain + "/" + Configuration.resource, Message.Type.chat);
        // The message body is a JSON object whose "body" is itself a JSON string of audio fields
        // and whose msgtype is 2.
        message.setBody(new JSONObject().put("body", "{\"audiolength\":1000,\"audiourl\":\"http://api.service.example/upload/a.amr\"}").put("msgtype", 2).toString());
        phone.sendPacket(message);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // No screen is open yet, so the message must surface as exactly one notification.
        Screens.idleUntil(() -> shadowOf(notifications).size() == 1);
        // a voice message is notified by its kind, not its body
        assertEquals("[语音]", shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        MagicWandPostChatList screen = Screens.open(MagicWandPostChatList.class, new Intent());
        SwipeMenuListView list = (SwipeMenuListView) screen.findViewById(R.id.smlv_list);
        // isRead counts the other way round here: 1 marks the row as unread, and marking it read
        // sets 0.
        Screens.idleUntil(() -> list.getAdapter().getCount() == 1 && ((Friend) list.getAdapter().getItem(0)).isRead == 1);
        assertEquals(Screens.id(other), ((Friend) list.getAdapter().getItem(0)).ub_id);

        // Measures and lays out the list at 480 by 800 so it creates its child rows; before layout
        // there is no child 0 to reach the menu through.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // the row's menu: pin, mark read, delete
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        Screens.idleUntil(() -> ((Friend) list.getAdapter().getItem(0)).isRead == 0);
        // Both the sender's and the app's connections are closed so no connection outlives the
        // test.
        phone.disconnect();
        XmppConnectionManager.getInstance().disconnect();
    }

    /** A reply count that the push service hands the app's receiver lights the bell of the messages list. */
    @Test
    public void aPushedReplyCountLightsTheBell() throws Exception {
        Screens.loggedIn();
        MagicWandPostChatList screen = Screens.open(MagicWandPostChatList.class, new Intent());
        View bell = screen.findViewById(R.id.ib_head_right_hint);
        // The bell starts hidden and must turn visible once the receiver has handled a payload
        // with key_type "4".
        assertEquals(View.GONE, bell.getVisibility());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushManager.ACTION)
                .putExtra("payload", new JSONObject().put("key_type", "4").put("key_value", "2").toString()));
        Screens.idleUntil(() -> bell.getVisibility() == View.VISIBLE);
    }

    /** A pushed platform message is stored in the database of the user signed in now, not of the first one. */
    @Test
    public void aPushedPlatformMessageIsStoredForTheUserSignedInNow() throws Exception {
        // Runs twice, each time with a new current user and the same platform message; the query
        // filters on toUid, so the second pass passes only if the row is stored for the second
        // user.
        for (int user = 0; user < 2; user++) {
            long me = Screens.id(Screens.loggedIn());
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushManager.ACTION).putExtra("payload", new JSONObject()
                    .put("key_type", "6").put("key_value", "{\"upm_id\":7,\"upm_to_send_ub_id\":0,\"upm_title\":\"维护\",\"upm_to_plat_ub_id\":1000}").toString()));
            DrabenoDBHelper<Chat> chats = new DrabenoDBHelper<Chat>(Chat.class);
            // The query text is the where clause, and exactly one matching row is expected.
            Screens.idleUntil(() -> chats.query("toUid=" + me + " and fromUid=1000", 0, "").size() == 1);
        }
    }

    /** A message sent while the user was logged out is stored at the next login. */
    @Test
    public void aMessageSentWhileLoggedOutArrivesAtTheNextLogin() throws Exception {
        JSONObject other = AccountTest.login(AccountTest.register("secret1"), "secret1");
        long me = Screens.id(Screens.loggedIn());
        XMPPTCPConnection phone = Screens.phone(other);
        Message message = new Message(me + "@" + Configuration.domain + "/" + Configuration.resource, Message.Type.chat);
        message.setBody(new JSONObject().put("body", "missed").put("msgtype", 0).toString());
        // The message is sent and the sender disconnects before the receiver signs in to chat.
        phone.sendPacket(message);
        phone.disconnect();

        // Chat sign-in happens only after the sender has gone, so the message can arrive only at
        // this login, and it must be stored unread.
        Screens.chatLogin();
        DrabenoDBHelper<Chat> chats = new DrabenoDBHelper<Chat>(Chat.class);
        long from = Screens.id(other);
        Screens.idleUntil(() -> chats.query("fromUid=" + from + " and isRead=1", 0, "").size() == 1);
        XmppConnectionManager.getInstance().disconnect();
    }
}
