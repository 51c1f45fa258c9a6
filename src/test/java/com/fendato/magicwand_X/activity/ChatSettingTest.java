package com.fendato.magicwand_X.activity;

import android.content.Intent;

import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.Friend;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.http.AccountTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingTest {

    /** Clearing the history clears it on the server, then the messages with that friend on the phone. */
    @Test
    public void clearingTheHistoryDeletesTheMessagesWithThatFriend() throws Exception {
        long friendId = Screens.id(AccountTest.login(AccountTest.register("secret1"), "secret1"));
        long me = Screens.id(Screens.loggedIn());
        DrabenoDBHelper<Chat> chats = new DrabenoDBHelper<Chat>(Chat.class);
        Chat chat = new Chat();
        chat.fromUid = friendId;
        chat.toUid = me;
        chat.body = "hello";
        chats.insert(chat);
        Friend friend = new Friend();
        friend.ub_id = (int) friendId;

        MagicWandChatSetting screen = Screens.open(MagicWandChatSetting.class, new Intent().putExtra("friend", friend));
        Screens.tap(screen, R.id.user_chat_clear_log);
        Screens.idleUntil(() -> chats.query("fromUid=" + friendId, 0, "").isEmpty());
    }
}
