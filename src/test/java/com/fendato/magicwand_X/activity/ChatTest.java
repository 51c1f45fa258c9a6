/*
 * Tests of the chat screen over a real XMPP exchange under Robolectric. A second registered
 * account is connected through Smack as the friend's phone, with automatic delivery receipts, and
 * the body of each chat message it gets is collected in order. Each test drives MagicWandChat by
 * taps, raw touch events and faked activity results. It then checks the JSON the phone got, the
 * status of rows in the local Chat table, or the row count of the list adapter. Both connections
 * are closed after every test.
 */
package com.fendato.magicwand_X.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.XmppConnectionManager;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.Configuration;
import com.drabeno.util.photo.PicCallBackUtils;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.http.AccountTest;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private long me;
    private long friendId;
    private XMPPTCPConnection phone;
    /**
     * Raw bodies of chat-type messages the phone has received, in arrival order; tests parse entry
     * 0 as JSON.
     */
    private final List<String> received = new ArrayList<String>();
    private MagicWandChat chat;

    /** Two users: the app's, logged in to chat with the chat screen open, and the friend's phone. */
    @Before
    public void openChat() throws Exception {
        JSONObject other = AccountTest.login(AccountTest.register("secret1"), "secret1");
        friendId = Screens.id(other);
        me = Screens.id(Screens.loggedIn());
        phone = Screens.phone(other);
        // With auto receipts, each message the app sends gets a receipt back, which the tests
        // expect to turn its row to status=1.
        DeliveryReceiptManager.getInstanceFor(phone).enableAutoReceipts();
        phone.addPacketListener(packet -> received.add(((Message) packet).getBody()), new MessageTypeFilter(Message.Type.chat));
        // The app's own chat login happens before the screen opens, so the screen starts with a
        // live connection.
        Screens.chatLogin();
        Friend friend = new Friend();
        friend.ub_id = (int) friendId;
        chat = Screens.open(MagicWandChat.class, new Intent().putExtra("friend", friend));
    }

    @After
    public void close() throws Exception {
        phone.disconnect();
        XmppConnectionManager.getInstance().disconnect();
    }

    @Test
    public void aTypedMessageArrivesIsMarkedSentOnItsReceiptAndAReplyShowsWhileOpen() throws Exception {
        // Sending with an empty field must only raise the warning toast, so at that point nothing
        // has been sent.
        Screens.tap(chat, R.id.magicwand_chat_send);
        Screens.idleUntil(() -> "消息内容不能为空!".equals(ShadowToast.getTextOfLatestToast()));
        Screens.type(chat, R.id.magicwand_chat_text, "hello");
        // an emoticon from the first page of the picker
        Screens.tap(chat, R.id.magicwand_chat_voice);
        // Child 0 of the pager is the picker's first page, and its grid's item 0 is the emoticon
        // chosen.
        GridView emoticons = (GridView) ((ViewPager) chat.findViewById(R.id.magicwand_chat_viewpager)).getChildAt(0).findViewById(R.id.magicwand_chat_gridview);
        emoticons.performItemClick(null, 0, 0);
        Screens.tap(chat, R.id.magicwand_chat_send);
        Screens.idleUntil(() -> received.size() > 0);
        // The sent body is JSON whose "body" is the typed text followed by that emoticon's id, for
        // example "hello" plus the id.
        assertEquals("hello" + ((MagicWandChat.xmlData) emoticons.getItemAtPosition(0)).getId(), new JSONObject(received.get(0)).getString("body"));
        DrabenoDBHelper<Chat> chats = new DrabenoDBHelper<Chat>(Chat.class);
        // Exactly one row to the friend must reach status=1 once the phone's receipt comes back.
        Screens.idleUntil(() -> chats.query("toUid=" + friendId + " and status=1", 0, "").size() == 1);

        // The reply is addressed to the app user's full address, id@domain/resource, built from
        // Configuration.
        Message reply = new Message(me + "@" + Configuration.domain + "/" + Configuration.resource, Message.Type.chat);
        // The reply uses the same JSON shape the app sends: msgtype 0 here, while the photo and
        // voice tests expect 1 and 2.
        reply.setBody(new JSONObject().put("body", "hi").put("msgtype", 0).toString());
        phone.sendPacket(reply);
        // At least two rows means the sent message plus the reply.
        Screens.idleUntil(() -> list().getAdapter().getCount() >= 2);
        // No message from the friend may be stored with isRead=1.
        assertEquals(0, chats.query("fromUid=" + friendId + " and isRead=1", 0, "").size());
    }

    @Test
    public void aPhotoTakenIsUploadedAndSentAsTheUrlThatServesIt() throws Exception {
        Screens.tap(chat, R.id.magicwand_chat_phiz);
        // The dialog's camera option starts an activity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.vip_user_details_image_dialog_paizhao).performClick();
        // the camera saves its picture where the app asked
        new File(PicCallBackUtils.ImageName).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(PicCallBackUtils.ImageName)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result comes back with no data Intent, so the picture can only be found through
        // ImageName.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Screens.idleUntil(() -> received.size() > 0);
        JSONObject sent = new JSONObject(received.get(0));
        assertEquals(1, sent.getInt("msgtype"));
        // The body is a URL, and fetching it must return a non-empty file.
        try (InputStream in = new URL(sent.getString("body")).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void aPictureThatTheGalleryStreamsIsSent() throws Exception {
        File picture = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri chosen = Uri.parse("content://gallery/picked");
        // through a pipe, as some galleries hand a picture: nothing is available before it is read
        shadowOf(chat.getContentResolver()).registerInputStream(chosen, new FileInputStream(picture) {
            @Override
            public int available() {
                return 0;
            }
        });
        Screens.tap(chat, R.id.magicwand_chat_phiz);
        // The dialog's gallery option is chosen here, and the result below carries the registered
        // uri.
        ShadowDialog.getLatestDialog().findViewById(R.id.vip_user_details_image_dialog_xiangji).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(chosen));
        Screens.idleUntil(() -> received.size() > 0);
        try (InputStream in = new URL(new JSONObject(received.get(0)).getString("body")).openStream()) {
            byte[] sent = in.readAllBytes();
            // A decoded width of 40 shows that the whole image arrived even though available()
            // always returned 0.
            assertEquals(40, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        }
    }

    @Test
    public void aVoiceRecordedIsUploadedAndSentWithItsLength() throws Exception {
        Screens.tap(chat, R.id.magicwand_chat_yiyin);
        View voice = chat.findViewById(R.id.voice_box);
        // a press on the talk button, in the middle of the screen's bottom 160dp
        DisplayMetrics dm = chat.getResources().getDisplayMetrics();
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dm.widthPixels / 2, 80 * dm.density, 0));
        // the microphone fills the file the recorder was given
        Field file = MagicWandChat.class.getDeclaredField("file");
        file.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream(MagicWandApi.TAPE + "/" + file.get(chat) + ".amr")) {
            // Only the AMR header is written, so the downloaded file can be compared byte for
            // byte.
            out.write("#!AMR\n".getBytes());
        }
        // Holding for 1100 ms, with the up event at time 1100, makes the length at least 1000.
        Thread.sleep(1100);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, dm.widthPixels / 2, 80 * dm.density, 0));
        Screens.idleUntil(() -> received.size() > 0);
        JSONObject sent = new JSONObject(received.get(0));
        assertEquals(2, sent.getInt("msgtype"));
        // The voice body is JSON stored as a string with escaped quotes; replacing \" with " gives
        // a parseable object with audiolength and audiourl.
        JSONObject voiceBody = new JSONObject(sent.getString("body").replace("\\\"", "\""));
        assertTrue(voiceBody.getInt("audiolength") >= 1000);
        try (InputStream in = new URL(voiceBody.getString("audiourl")).openStream()) {
            assertEquals("#!AMR\n", new String(in.readAllBytes()));
        }
    }

    @Test
    public void pullingPagesOlderMessagesInFifteenAtATime() throws Exception {
        // Twenty sent rows with ctime 1 to 20 and status 1 are more than one page.
        for (int i = 1; i <= 20; i++) {
            store(me, friendId, i, 1, "p" + i);
        }
        pull();
        // The first pull loads 15 rows, and the second adds the other 5 for 20.
        assertEquals(15, list().getAdapter().getCount());
        pull();
        assertEquals(20, list().getAdapter().getCount());
    }

    @Test
    public void aFailedMessageIsResentAndMarkedSentOnItsReceipt() throws Exception {
        // A row with status 2 and the current time, so it is the newest, stands for a message that
        // failed to send.
        store(me, friendId, System.currentTimeMillis(), 2, "failed1");
        pull();
        // Row 0 is built fresh from the adapter, and clicking its send-status view resends the
        // message whose stored body is "again".
        list().getAdapter().getView(0, null, list()).findViewById(R.id.pb_chat_send_status).performClick();
        Screens.idleUntil(() -> received.size() > 0);
        assertEquals("again", new JSONObject(received.get(0)).getString("body"));
        DrabenoDBHelper<Chat> chats = new DrabenoDBHelper<Chat>(Chat.class);
        // The existing row with packetId failed1 is updated to status 1 rather than a new row
        // being added.
        Screens.idleUntil(() -> chats.query("packetId='failed1' and status=1", 0, "").size() == 1);
    }

    @Test
    public void theAddFriendBarShowsForAStrangerAndOpensTheRequest() throws Exception {
        View bar = chat.findViewById(R.id.rl_is_friend);
        // The friend account was never added, so the add-friend bar must become visible.
        Screens.idleUntil(() -> bar.getVisibility() == View.VISIBLE);
        Screens.tap(chat, R.id.bt_addfriend);
        // The next activity gets the friend's id as the int extra "fid"; 0 is only the default
        // when it is missing.
        assertEquals(friendId, Screens.next().getIntent().getIntExtra("fid", 0));
    }

    /**
     * Inserts a Chat row straight into the local table; its body is always "again".
     */
    private void store(long from, long to, long ctime, int status, String packetId) {
        Chat row = new Chat();
        row.fromUid = from;
        row.toUid = to;
        row.ctime = ctime;
        row.status = status;
        row.packetId = packetId;
        row.body = "again";
        new DrabenoDBHelper<Chat>(Chat.class).insert(row);
    }

    private ListView list() {
        // The adapter that holds the messages belongs to the inner ListView, not to the
        // pull-to-refresh wrapper.
        return ((PullToRefreshListView) chat.findViewById(R.id.magicwand_chat_listview)).getRefreshableView();
    }

    /** Pulls the chat down from its top, as a finger does, and waits for the page it loads. */
    private void pull() throws Exception {
        View view = chat.findViewById(R.id.magicwand_chat_listview);
        // The wrapper is measured and laid out at 480x800 so the touch events fall inside its
        // bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        long t = 0;
        // A DOWN at y=10 is followed by MOVEs to 40, 200, 400 and 600, 50 ms apart, and then the
        // UP at 600, a 590-pixel downward drag.
        for (float y : new float[] {10, 40, 200, 400, 600}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, t, t == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
            t += 50;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 100, 600, 0));
        PullToRefreshListView pulled = (PullToRefreshListView) view;
        Screens.idleUntil(() -> !pulled.isRefreshing());
    }
}
