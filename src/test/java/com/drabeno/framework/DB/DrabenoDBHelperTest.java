package com.drabeno.framework.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrabenoDBHelperTest {

    private static Chat chat(String body, long ctime) {
        Chat chat = new Chat();
        chat.body = body;
        chat.ctime = ctime;
        chat.fromUid = 1001;
        chat.toUid = 1002;
        chat.packetId = "id-" + ctime;
        return chat;
    }

    @Test
    public void aFreshInstallCreatesTheTablesAndTheFirstHelperKeepsWorking() {
        DrabenoDBHelper<Chat> helper = new DrabenoDBHelper<>(Chat.class);
        assertTrue(helper.insert(chat("first", 1)) > 0);
        assertTrue(helper.insert(chat("second", 2)) > 0);
        assertEquals(2, helper.query("", 0, "ctime").size());
        assertEquals(0, new DrabenoDBHelper<>(Friend.class).query("", 0, null).size());
        assertEquals(0, new DrabenoDBHelper<>(Bar.class).query("", 0, null).size());
    }

    @Test
    public void insertsQueriesUpdatesAndDeletes() {
        DrabenoDBHelper<Chat> helper = new DrabenoDBHelper<>(Chat.class);
        helper.insert(chat("a", 1));
        helper.insert(chat("b", 2));

        ArrayList<Chat> rows = helper.query("select * from chat where body=?", "b");
        assertEquals(1, rows.size());
        Chat b = rows.get(0);
        assertEquals(2, b.ctime);
        assertEquals("id-2", b.packetId);

        b.status = 1;
        assertEquals(1, helper.update(b));
        assertEquals(1, helper.query("status=1", 0, null).size());

        helper.update("update chat set isRead=? where packetId=?", "1", "id-1");
        assertEquals(1, helper.query("isRead=1 and body='a'", 0, null).size());

        helper.delete("body='a'");
        ArrayList<Chat> left = helper.query("", 10, "ctime desc");
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).body);
    }
}
