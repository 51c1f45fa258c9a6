/*
 * A chat message record in the chat table, with sender and receiver IDs, body, time, read flag,
 * packet ID, status and a message type whose codes are listed at msgtype.
 */
package com.drabeno.framework.xmpp.entity;

import com.drabeno.entity.DrabenoEntity;

import org.json.JSONObject;

@DrabenoEntity.TableInfo(tableName = "chat")
public class Chat extends DrabenoEntity {

    private static final long serialVersionUID = 1L;

    @FieldInfo
    public String body;
    @FieldInfo
    public long ctime;
    @FieldInfo
    public long fromUid;
    @FieldInfo
    public int isRead;
    @FieldInfo
    public String packetId;
    @FieldInfo
    public int status;
    //消息类型 0文字消息 1加群申请 2发表发表
    @FieldInfo
    public int msgtype;
    @FieldInfo
    public long toUid;


    public Chat(JSONObject obj) {
        super(obj);
    }

    public Chat() {
    }
}
