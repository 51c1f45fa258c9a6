/*
 * Makes one account a coach and gives a second account VIP on the API replacement, then starts the
 * app session from the second account's login and opens the home screen's coach tab. A message
 * sent over an XMPP connection made from the coach's login must raise the coach row's isRead field
 * to 1. Tapping the row above it opens MagicWandSelfMotion, and tapping the coach row opens
 * MagicWandChat and sets the first contact's isRead back to 0.
 */
package com.fendato.magicwand_X.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.drabeno.framework.xmpp.XmppConnectionManager;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.Configuration;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.activity.MagicWandChat;
import com.fendato.magicwand_X.activity.MagicWandHomeMain;
import com.fendato.magicwand_X.activity.MagicWandSelfMotion;
import com.fendato.magicwand_X.activity.start.MagicWandLanding;
import com.fendato.magicwand_X.http.AccountTest;
import com.fendato.magicwand_X.http.ChatManage;
import com.fendato.magicwand_X.server.ChatArea;
import com.fendato.magicwand_X.server.MagicWandApiServer;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoachTest {

    /** A VIP user's coach tab: the auto Q&A row, then the coach, with the count of a message unread. */
    @Test
    public void theCoachTabListsCoachesWithUnreadCountsAfterTheAutoAnswerRow() throws Exception {
        JSONObject coach = AccountTest.login(AccountTest.register("secret1"), "secret1");
        MagicWandApiServer.start().area(ChatArea.class).coach(Screens.id(coach));
        String name = AccountTest.register("secret1");
        long me = Screens.id(AccountTest.login(name, "secret1"));
        MagicWandApiServer.start().grantVip(me, 30);
        // The login is made after the VIP grant, so initClass receives a reply taken after it.
        MagicWandLanding.initClass(MagicWandApplication.getContext(), AccountTest.login(name, "secret1"), MagicWandApplication.sp);
        Screens.chatLogin();
        MagicWandHomeMain home = Screens.open(MagicWandHomeMain.class, new Intent());
        Screens.tap(home, R.id.radiobutton_coach);
        Screens.idleUntil(() -> home.findViewById(R.id.magicwand_coach_listview) != null);
        ListView list = (ListView) home.findViewById(R.id.magicwand_coach_listview);
        // The list needs at least two rows past the headers, the auto Q&A row and the coach; with
        // one header view the adapter count must reach 3.
        Screens.idleUntil(() -> list.getAdapter().getCount() >= list.getHeaderViewsCount() + 2);

        XMPPTCPConnection phone = Screens.phone(coach);
        // The message is addressed to the user's full JID, id@domain/resource, as a chat-type
        // message; its body is JSON with the text and msgtype 0.
        Message message = new Message(me + "@" + Configuration.domain + "/" + Configuration.resource, Message.Type.chat);
        message.setBody(new JSONObject().put("body", "hello").put("msgtype", 0).toString());
        phone.sendPacket(message);
        // This is the second row after the headers, the first being the auto Q&A row; with one
        // header, row is 2.
        int row = list.getHeaderViewsCount() + 1;
        Screens.idleUntil(() -> ((Friend) list.getItemAtPosition(row)).isRead == 1);
        assertEquals(Screens.id(coach), ((Friend) list.getItemAtPosition(row)).ub_id);

        list.performItemClick(null, row - 1, row - 1);
        assertEquals(MagicWandSelfMotion.class, Screens.next().getClass());
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // the home screen opens screens of its own too
        Screens.idleUntil(() -> {
            Intent opened = shadowOf(home).getNextStartedActivity();
            return opened != null && MagicWandChat.class.getName().equals(opened.getComponent().getClassName());
        });
        // Opening the chat sets the unread value of the contact list's first entry back to 0.
        assertEquals(0, ChatManage.getInstance().getContactList(1).get(0).isRead);
        // Both chat connections are closed so that neither stays open for later tests.
        phone.disconnect();
        XmppConnectionManager.getInstance().disconnect();
    }
}
