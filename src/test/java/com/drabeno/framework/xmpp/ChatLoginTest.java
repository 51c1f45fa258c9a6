package com.drabeno.framework.xmpp;

import static org.junit.Assert.assertEquals;

import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.http.Configuration;
import com.drabeno.http.LocalReplyServer;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.activity.start.MagicWandLanding;
import com.fendato.magicwand_X.http.AccountTest;
import com.fendato.magicwand_X.service.DrabenoService;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatLoginTest {

    @Test
    public void afterLoginTheChatLoginSucceedsAndMessagesGoBothWays() throws Exception {
        JSONObject a = AccountTest.login(AccountTest.register("secret1"), "secret1");
        JSONObject b = AccountTest.login(AccountTest.register("secret1"), "secret1");
        final long aId = a.getJSONObject("data").getJSONObject("user_info").getLong("ub_id");
        final long bId = b.getJSONObject("data").getJSONObject("user_info").getLong("ub_id");
        MagicWandLanding.initClass(MagicWandApplication.getContext(), a, MagicWandApplication.sp);
        XMPPTCPConnection other = Screens.phone(b);
        final String[] received = new String[1];
        other.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                received[0] = ((Message) packet).getBody();
            }
        }, new MessageTypeFilter(Message.Type.chat));
        Screens.chatLogin();

        DrabenoService.sendMessage(aId, bId, 0, "hello", null);
        LocalReplyServer.idleUntil(() -> received[0] != null);
        assertEquals("hello", new JSONObject(received[0]).getString("body"));

        Message reply = new Message(aId + "@" + Configuration.domain + "/" + Configuration.resource, Message.Type.chat);
        reply.setBody(new JSONObject().put("body", "hi").put("msgtype", 0).toString());
        other.sendPacket(reply);
        final DrabenoDBHelper<Chat> chats = new DrabenoDBHelper<Chat>(Chat.class);
        LocalReplyServer.idleUntil(() -> chats.query("fromUid=" + bId, 0, "").size() > 0);
        assertEquals("hi", chats.query("fromUid=" + bId, 0, "").get(0).body);
        other.disconnect();
        XmppConnectionManager.getInstance().disconnect();
    }
}
