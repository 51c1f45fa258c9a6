package com.drabeno.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;

import com.drabeno.framework.xmpp.entity.Chat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrabenoEntityTest {

    @Test
    public void fillsFieldsFromJsonWhetherNumbersComeAsTextOrNot() throws Exception {
        Chat chat = new Chat(new JSONObject("{\"body\":\"hi\",\"ctime\":\"1700000000000\",\"msgtype\":2,\"other\":1}"));
        assertEquals("hi", chat.body);
        assertEquals(1700000000000L, chat.ctime);
        assertEquals(2, chat.msgtype);
        assertNull(chat.packetId);
    }

    @Test
    public void fillsFieldsFromACursorAndLeavesAbsentColumns() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "body", "fromUid", "status"});
        cursor.addRow(new Object[] {7, "hello", 1001L, 1});
        cursor.moveToFirst();
        Chat chat = new Chat();
        chat.packetId = "p1";
        chat.init(cursor);
        assertEquals(7, chat._id);
        assertEquals("hello", chat.body);
        assertEquals(1001L, chat.fromUid);
        assertEquals(1, chat.status);
        assertEquals("p1", chat.packetId);
        cursor.close();
        assertFalse(chat.init(cursor));
    }
}
