package com.drabeno.framework.xmpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.http.Configuration;
import com.drabeno.http.LocalReplyServer;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.activity.start.MagicWandLanding;
import com.fendato.magicwand_X.http.AccountTest;
import com.fendato.magicwand_X.service.DrabenoService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChatLoginTest {

    @Test
    public void afterLoginTheChatLoginSucceedsAndMessagesGoBothWays() throws Exception {
        JSONObject a = AccountTest.login(AccountTest.register("secret1"), "secret1");
        JSONObject b = AccountTest.login(AccountTest.register("secret1"), "secret1");
        final long aId = a.getJSONObject("data").getJSONObject("user_info").getLong("ub_id");
        final long bId = b.getJSONObject("data").getJSONObject("user_info").getLong("ub_id");
        MagicWandLanding.initClass(MagicWandApplication.getContext(), a, MagicWandApplication.sp);
        // no ring on arrival: Robolectric has no ringtone
        MagicWandApplication.sp.edit().putInt("voice", 0).commit();

        // the other user's phone
        ConnectionConfiguration configuration = new ConnectionConfiguration(Configuration.host, Configuration.port, Configuration.domian);
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection other = new XMPPTCPConnection(configuration);
        other.connect();
        other.login(String.valueOf(bId), AccountTest.token(b), Configuration.resouce);
        final String[] received = new String[1];
        other.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                received[0] = ((Message) packet).getBody();
            }
        }, new MessageTypeFilter(Message.Type.chat));

        // bindService with BIND_AUTO_CREATE creates the service, as a device does
        Application app = RuntimeEnvironment.getApplication();
        final ServiceController<IMChatService> service = Robolectric.buildService(IMChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMChatService.class), service.get().onBind(null));
        final boolean[] loggedIn = new boolean[1];
        XmppConnectionManager.getInstance().login(new LoginTask.OnLoginTaskListener() {
            @Override
            public void onLoginTask() {
                service.create();
                loggedIn[0] = true;
            }
        });
        LocalReplyServer.idleUntil(() -> loggedIn[0]);

        DrabenoService.sendMessage(aId, bId, 0, "hello", null);
        LocalReplyServer.idleUntil(() -> received[0] != null);
        assertEquals("hello", new JSONObject(received[0]).getString("body"));

        Message reply = new Message(aId + "@" + Configuration.domian + "/" + Configuration.resouce, Message.Type.chat);
        reply.setBody(new JSONObject().put("body", "hi").put("msgtype", 0).toString());
        other.sendPacket(reply);
        final DrabenoDBHelper<Chat> chats = new DrabenoDBHelper<Chat>(Chat.class);
        LocalReplyServer.idleUntil(() -> chats.query("fromUid=" + bId, 0, "").size() > 0);
        assertEquals("hi", chats.query("fromUid=" + bId, 0, "").get(0).body);
        other.disconnect();
        XmppConnectionManager.getInstance().disconnect();
    }
}
