/*
 * Tests of the chat-settings screen, run under Robolectric against the live server through the
 * Screens and AccountTest helpers. Each test registers a second account, opens
 * MagicWandChatSetting with a Friend extra, and taps views. It then waits with Screens.idleUntil
 * until the local database, a toast or the server shows the change. The info helper turns the
 * asynchronous getUserInfo callback into a blocking call by waiting on a one-element array.
 */
package com.fendato.magicwand_X.activity;

import android.content.Intent;

import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.Friend;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.http.AccountTest;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.http.Configuration;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.http.UserManage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingTest {

    /** Clearing the history clears it on the server, then the messages with that friend on the phone. */
    @Test
    public void clearingTheHistoryDeletesTheMessagesWithThatFriend() throws Exception {
        // The stored row goes from the friend to the logged-in user, so the check below filters on
        // fromUid rather than toUid.
        long friendId = Screens.id(AccountTest.login(AccountTest.register("secret1"), "secret1"));
        long me = Screens.id(Screens.loggedIn());
        DrabenoDBHelper<Chat> chats = new DrabenoDBHelper<Chat>(Chat.class);
        Chat chat = new Chat();
        chat.fromUid = friendId;
        chat.toUid = me;
        chat.body = "hello";
        chats.insert(chat);
        Friend friend = new Friend();
        // Only ub_id is filled in, narrowed to int because the field takes an int, so the screen
        // gets a bare Friend with no server data.
        friend.ub_id = (int) friendId;

        MagicWandChatSetting screen = Screens.open(MagicWandChatSetting.class, new Intent().putExtra("friend", friend));
        Screens.tap(screen, R.id.user_chat_clear_log);
        // The test completes once no Chat row from friendId is left in the local table.
        Screens.idleUntil(() -> chats.query("fromUid=" + friendId, 0, "").isEmpty());
    }

    /** The user's info as the server now gives it. */
    private static Friend info(long fid) throws Exception {
        // A one-element array lets the anonymous callback hand its result back, because it can
        // only capture effectively final locals.
        Friend[] found = new Friend[1];
        UserManage.getInstance().getUserInfo(fid, new DrabenoManager_I.OnAsynGetOneListener() {
            @Override
            public void OnGetOneDone(DrabenoEntity_I entity) {
                found[0] = (Friend) entity;
            }

            // A failed request leaves found[0] null, so the wait below never sees its condition
            // become true.
            @Override
            public void OnAsynRequestFail(String errorCode, String errorMsg) {
            }
        });
        Screens.idleUntil(() -> found[0] != null);
        return found[0];
    }

    /** A remark and do-not-disturb are kept by the server, and deleting the friend ends the friendship. */
    @Test
    public void theRemarkAndDoNotDisturbAreKeptAndTheFriendIsDeleted() throws Exception {
        JSONObject other = AccountTest.login(AccountTest.register("secret1"), "secret1");
        JSONObject me = Screens.loggedIn();
        // Friendship is set up over raw HTTP: the logged-in user sends a request to the other
        // account, which then accepts it with fr_state=1.
        MagicWandHttpClient.get(Configuration.apiUrl + "friend/addFriendRequest?fid=" + Screens.id(other) + "&oauth_token=" + AccountTest.token(me));
        // The fr_id comes from entry 0 of the other account's request list, which assumes the new
        // account has this one request first.
        MagicWandHttpClient.get(Configuration.apiUrl + "friend/setFriendRequestState?fr_state=1&oauth_token=" + AccountTest.token(other) + "&fr_id="
                + MagicWandHttpClient.get(Configuration.apiUrl + "friend/getFriendRequestList?oauth_token=" + AccountTest.token(other))
                        .getJSONObject("data").getJSONArray("myFriendRequestList").getJSONObject(0).getInt("fr_id"));
        long fid = Screens.id(other);

        // The server's own Friend record is passed in, so the screen opens on an existing
        // friendship rather than a bare id.
        MagicWandChatSetting screen = Screens.open(MagicWandChatSetting.class, new Intent().putExtra("friend", info(fid)));
        Screens.type(screen, R.id.tv_notes, "小二");
        Screens.tap(screen, R.id.bt_notes_confirm);
        Screens.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The do-not-disturb switch is reached through a child view with a fixed numeric id inside
        // user_chat_close_msg and is clicked directly.
        screen.findViewById(R.id.user_chat_close_msg).findViewById(1005).performClick();
        // The test waits for the local Friend row to carry uc_isdisturb=1 before asking the
        // server, so the later assertions read settled state.
        Screens.idleUntil(() -> new DrabenoDBHelper<Friend>(Friend.class).query("ub_id=" + fid + " and uc_isdisturb=1", 0, "").size() == 1);
        Friend kept = info(fid);
        assertEquals("小二", kept.uc_notes);
        assertEquals(1, kept.uc_isdisturb);
        assertEquals(1, kept.isFriend);

        Screens.tap(screen, R.id.bt_delete);
        // Deleting closes the screen, and the server is only queried after the activity reports it
        // is finishing.
        Screens.idleUntil(screen::isFinishing);
        assertEquals(0, info(fid).isFriend);
    }
}
