/*
 * A chat message record in the chatBody table, filled from JSON or left empty.
 */
package com.drabeno.framework.xmpp.entity;

import com.drabeno.entity.DrabenoEntity;

import org.json.JSONObject;

@DrabenoEntity.TableInfo(tableName = "chatBody")
public class ChatBody extends DrabenoEntity {

    private static final long serialVersionUID = 1L;

    @FieldInfo
    public String content;
    @FieldInfo
    public int type;
    @FieldInfo
    public int sender;
    @FieldInfo
    public int receiver;
    /**
     * The only field here whose FieldInfo names a different JSON key, message_uniqueid.
     */
    @FieldInfo(jsonName = "message_uniqueid")
    public String packetId;
    @FieldInfo
    public String createdate;

    public ChatBody(JSONObject obj) {
        super(obj);
    }

    public ChatBody() {
    }
}
